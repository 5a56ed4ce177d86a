/*
 * Runs in two steps: it initializes the user agent with the stored context on the calling thread,
 * then passes the stored callback to ThreadUtil.runInBackground.
 */
package jp.co.weltalin.android.mobileinsight.eventpost;

import android.content.Context;

import jp.co.weltalin.android.mobileinsight.util.ThreadUtil;
import jp.co.weltalin.android.mobileinsight.util.UserAgentUtil;

public final class DeferredRunnable implements Runnable {

    private Context context;
    private Runnable callback;

    public DeferredRunnable(Context context, Runnable callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        UserAgentUtil.initUserAgent(this.context);
        ThreadUtil.runInBackground(this.callback);
    }

}
