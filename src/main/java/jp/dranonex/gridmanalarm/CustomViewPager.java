/*
 * ViewPager whose swiping can be switched off: with flickAllowed false it neither intercepts nor
 * consumes touch events, so pages change only from code such as setCurrentItem.
 */
package jp.dranonex.gridmanalarm;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
    private boolean                     flickAllowed = true;

    public CustomViewPager (Context context, AttributeSet set) {
        super (context, set);
        flickAllowed = true;
    }

    @Override
    public boolean onInterceptTouchEvent (MotionEvent event) {
        if (flickAllowed) {
            return super.onInterceptTouchEvent(event);
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent (MotionEvent event) {
        if (flickAllowed) {
            return super.onTouchEvent(event);
        } else {
            return false;
        }
    }

    /**
     * setCanFlickFlag and setPagingEnabled set the same flag, which starts true.
     */
    public void setCanFlickFlag (boolean isCanFlick) {
        flickAllowed = isCanFlick;
    }

    public void setPagingEnabled (boolean allowed) {
        flickAllowed = allowed;
    }
}
