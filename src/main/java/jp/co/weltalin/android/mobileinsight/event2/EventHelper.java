package jp.co.weltalin.android.mobileinsight.event2;

import jp.co.weltalin.android.mobileinsight.event.DefaultEvent;

/**
 * Event object helper class.
 */
public class EventHelper {
    /**
     * Get event data.
     *
     * @param event Event object.
     * @return Event data.
     */
    public static DefaultEvent getParams(Event event) {
        // Lets code in other packages read the package-private event data.
        return event.getParams();
    }
}
