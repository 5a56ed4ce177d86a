/*
 * Builds a system-type event and adds fields read from EventStorage through the SDK context's
 * application. The first, start_time and p_session_end defaults are set right after the base
 * constructor. They are then overwritten while the app-first-start flag is set, or for session_end
 * or session_start events.
 */
package jp.co.weltalin.android.mobileinsight.event;

import jp.co.weltalin.android.mobileinsight.sdk.SdkContext;
import jp.co.weltalin.android.mobileinsight.eventpost.EventStorage;
import jp.co.weltalin.android.mobileinsight.util.Logger;

/**
 * システムイベントを表す {@link BaseEvent} のサブクラス.
 * 
 * 
 */
public final class SystemEvent extends BaseEvent {

    /**
     * コンストラクタ.
     * 
     * @param event システムイベント名
     */
    public SystemEvent(String event) {
        super("system", event);
        // Calls this class's own private initDefaults, since BaseEvent's private one has already
        // run in super.
        initDefaults();

        if (isFirstEvent()) {
            Logger.info("This event is First Event.");
            put("first", true);
            // Clearing the flag here means only the first SystemEvent built while it is set gets
            // first = true.
            EventStorage.clearAppFirstStart(SdkContext.getInstance().getContext());
        }
        
        // event must not be null, since equals is called on it.
        if (getEvent().equals("session_end")) {
            put("start_time", EventStorage.getLastSessionStartTime(SdkContext
                    .getInstance().getContext()));
        }

        if (getEvent().equals("session_start")) {
            put("p_session_end", EventStorage.getLastSessionEndTime(SdkContext
                    .getInstance().getContext()));
        }
    }

    /**
     * デフォルト値の設定.
     */
    private void initDefaults() {
        put("first", false);
        put("start_time", 0L);
        put("p_session_end", 0L);
    }

    /**
     * @return 初回イベントか
     */
    private boolean isFirstEvent() {
        return EventStorage.isAppFirstStart(SdkContext.getInstance().getContext());
    }

}
