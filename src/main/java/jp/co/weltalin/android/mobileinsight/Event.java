/*
 * Value holding optional event attributes that only same-package code such as EventBuilder can
 * construct and fill, while public getters expose them; equals and hashCode both work over all six
 * fields.
 */
package jp.co.weltalin.android.mobileinsight;

import jp.co.weltalin.android.mobileinsight.util.ObjectUtil;

public final class Event {

    /**
     * Fields are boxed, so null means the attribute was never set.
     */
    private Integer count;
    private Integer duration;
    private Integer level;
    private String label;
    private String message;
    private String tag;

    /**
     * Package-private, so code outside this package obtains instances through EventBuilder.build.
     */
    Event() {
    }

    public Integer getCount() {
        return count;
    }

    public Integer getDuration() {
        return duration;
    }

    public Integer getLevel() {
        return level;
    }

    public String getLabel() {
        return label;
    }

    public String getMessage() {
        return message;
    }

    public String getTag() {
        return tag;
    }

    void setCount(Integer count) {
        this.count = count;
    }

    void setDuration(Integer duration) {
        this.duration = duration;
    }

    void setLevel(Integer level) {
        this.level = level;
    }

    void setLabel(String label) {
        this.label = label;
    }

    void setMessage(String message) {
        this.message = message;
    }

    void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Event)) {
            return false;
        }
        Event event = (Event) obj;
        // Compares field by field through ObjectUtil.equalsSafe; the instanceof check also rejects
        // null.
        return ObjectUtil.equalsSafe(count, event.getCount())
                && ObjectUtil.equalsSafe(label, event.getLabel())
                && ObjectUtil.equalsSafe(level, event.getLevel())
                && ObjectUtil.equalsSafe(tag, event.getTag())
                && ObjectUtil.equalsSafe(duration, event.getDuration())
                && ObjectUtil.equalsSafe(message, event.getMessage());
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares.
        return ObjectUtil.hash(count, label, level, tag, duration, message);
    }
}
