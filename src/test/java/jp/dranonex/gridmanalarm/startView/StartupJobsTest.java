package jp.dranonex.gridmanalarm.startView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;
import jp.dranonex.gridmanalarm.etc.VariableClass;
import jp.dranonex.gridmanalarm.model.IllustData;
import jp.dranonex.gridmanalarm.model.MainSetting;
import jp.dranonex.gridmanalarm.model.VoiceData;

@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedInstall() {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature(new byte[]{1})};
    }

    @Test
    public void firstStartSeedsTheCatalogueOnce() {
        Robolectric.buildActivity(AllInitilizedActivity.class).setup();
        Realm realm = VariableClass.getRealm(app);
        int voices = realm.where(VoiceData.class).findAll().size();
        assertNotNull(realm.where(VoiceData.class).equalTo("id", app.getResources().getInteger(jp.dranonex.gridmanalarm.R.integer.system_get_stamp_illust_chara2)).findFirst());
        Robolectric.buildActivity(AllInitilizedActivity.class).setup();
        assertEquals(voices, realm.where(VoiceData.class).findAll().size());
        assertEquals(1, realm.where(MainSetting.class).findAll().size());
        assertEquals(14, realm.where(IllustData.class).findAll().size());
    }
}
