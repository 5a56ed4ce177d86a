package jp.co.weltalin.android.mobileinsight.event2;

import jp.co.weltalin.android.mobileinsight.Currency;
import jp.co.weltalin.android.mobileinsight.event.DefaultEvent;
import jp.co.weltalin.android.mobileinsight.util.Logger;
import jp.co.weltalin.android.mobileinsight.util.ValidationUtil;

/**
 * Base class for all Events.
 *
 * @param <T> Event subclass type
 */
public abstract class Event<T extends Event> {
    /**
     * Holds the event type, name and parameters. Every setter writes into this one object.
     */
    DefaultEvent eventData;

    /**
     * Each subclass constructor fixes the event type code and the event name.
     */
    Event(int eventType, String event) {
        eventData = new DefaultEvent(eventType, event);
    }

    DefaultEvent getParams() {
        return eventData;
    }

    /**
     * Set a identifier for the conversion (or another arbitrary name).
     */
    T setId(String id) {
        // Failures in the parameter object are logged with the event name and swallowed, so
        // chained calls keep going.
        try {
            eventData.getParams().setId(id);
        } catch (Exception e) {
            Logger.error(String.format("Error occurred at setId. %s", eventData.getEvent()), e);
        }
        // This unchecked cast is correct only while each subclass passes itself as T.
        return (T) this;
    }

    /**
     * Set custom parameters. Invalid arguments are ignored with a warning.
     */
    public T setCustomParam(String key, String value) {
        // An invalid key or value is dropped with a warning, and the event is returned unchanged.
        if (ValidationUtil.isInvalidParam(key, value)) {
            Logger.warn("setCustomParam method argument is invalid");
            return (T) this;
        }
        eventData.getParams().addCustom(key, value);
        return (T) this;
    }

    /**
     * Parameter setting for currency.
     */
    T setCurrency(Currency currency) {
        try {
            eventData.getParams().setCurrency(currency);
        } catch (Exception e) {
            Logger.error(String.format("Error occurred at setCurrency. %s", eventData.getEvent()), e);
        }
        return (T) this;
    }

    /**
     * Item setting for conversion object
     */
    T addItem(Item item) {
        try {
            eventData.getParams().addItem(item);
        } catch (Exception e) {
            Logger.error(String.format("Error occurred at addItem. %s", eventData.getEvent()), e);
        }
        return (T) this;
    }

    /**
     * Set the values of pages you entered from.
     */
    T setIn(String in) {
        try {
            eventData.getParams().setIn(in);
        } catch (Exception e) {
            Logger.error(String.format("Error occurred at setIn. %s", eventData.getEvent()), e);
        }
        return (T) this;
    }

    /**
     * Set the values of pages you exited from.
     */
    T setOut(String out) {
        try {
            eventData.getParams().setOut(out);
        } catch (Exception e) {
            Logger.error(String.format("Error occurred at setOut. %s", eventData.getEvent()), e);
        }
        return (T) this;
    }
}
