/*
 * Inflates every layout file in the app's own res/layout folder under AppTheme and fails, naming
 * the layout, if any inflation returns null. The folder path is relative, so the test must run
 * with the module folder as its working directory.
 */
package jp.dranonex.gridmanalarm;

import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsInflateTest {
    @Test
    public void everyLayoutInflatesUnderTheAppTheme() throws Exception {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        FrameLayout parent = new FrameLayout(context);
        // R.layout also holds the support libraries' layouts: only the app's own are inflated
        for (String file : new File("src/main/res/layout").list()) {
            // The file name without .xml must match an R.layout field. A file with no such field
            // makes getField throw, which fails the test.
            String name = file.replace(".xml", "");
            // Inflating against a FrameLayout with attachToRoot false gives the root its layout
            // params without adding the view to the parent.
            assertNotNull(name, inflater.inflate(R.layout.class.getField(name).getInt(null), parent, false));
        }
    }
}
