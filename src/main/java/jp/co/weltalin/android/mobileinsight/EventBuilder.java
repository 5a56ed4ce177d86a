/*
 * Collects event attributes and copies them into a new Event on every build, so one builder can
 * produce several events and later setter calls do not change events already built.
 */
package jp.co.weltalin.android.mobileinsight;

public class EventBuilder {
    private Integer count;
    private Integer duration;
    private Integer level;
    private String label;
    private String message;
    private String tag;

    public final Event build() {
        Event event = new Event();
        event.setCount(count);
        event.setLabel(label);
        event.setLevel(level);
        event.setTag(tag);
        event.setDuration(duration);
        event.setMessage(message);
        return event;
    }

    public EventBuilder setLevel(Integer level) {
        // Values of 0 or below are ignored and the previous value kept: setLevel(0) on a fresh
        // builder leaves level null.
        if (level > 0) {
            this.level = level;
        }
        return this;
    }

    public EventBuilder setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public EventBuilder setCount(Integer count) {
        // Zero is accepted here, unlike level and duration: setCount(0) stores 0, while
        // setCount(-1) keeps the old value.
        if (count >= 0) {
            this.count = count;
        }
        return this;
    }

    public EventBuilder setLabel(String label) {
        this.label = label;
        return this;
    }

    public EventBuilder setDuration(Integer duration) {
        if (duration > 0) {
            this.duration = duration;
        }
        return this;
    }

    public EventBuilder setMessage(String message) {
        this.message = message;
        return this;
    }
}
