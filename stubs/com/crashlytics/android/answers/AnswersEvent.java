// Stands in for Answers' AnswersEvent: an event name and its attributes.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AnswersEvent<T extends AnswersEvent> {
    private final String name;
    private final Map<String, Object> attributes = new LinkedHashMap<>();

    AnswersEvent(String name) {
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    T put(String key, Object value) {
        // Stored unchecked; Answers limits attribute count and length.
        attributes.put(key, value);
        return (T) this;
    }

    @Override
    public String toString() {
        return name + attributes;
    }
}
