/*
 * Decides whether a DefaultEvent may be sent. isValidEvent first requires events named "purchase"
 * or "reservation" to carry currency info and at least one item. It then runs every parameter
 * through three per-key checks. The first limits the length of the currency code and of the listed
 * string fields. The second caps "items" at 10 entries. The third bounds each item's id length and
 * requires price and quantity to be finite and non-negative. The nested classes hold the
 * predicates and key lists that these checks look up, and all of them are static and shared by
 * every call.
 */
package jp.co.weltalin.android.mobileinsight.eventpost;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.mobileinsight.Currency;
import jp.co.weltalin.android.mobileinsight.event.DefaultEvent;
import jp.co.weltalin.android.mobileinsight.event.DefaultEvent.Params;
import jp.co.weltalin.android.mobileinsight.event2.Item;
import jp.co.weltalin.android.mobileinsight.util.Logger;
import jp.co.weltalin.android.mobileinsight.util.TextUtil;

/**
 * Checks DefaultEvent parameters before sending. It logs the first failing reason and returns
 * false.
 */
public class EventValidator {

    /**
     * Groups the single-value predicates (Checks) with the key lists (ParamKeys) that decide which
     * predicate applies to a given parameter.
     */
    public static class Rules {

        public static class Checks {

            public static boolean isNull(String val) {
                return val == null;
            }

            /**
             * Expects a non-null string. Callers cast the parameter value to String before
             * calling, so a value of another type under a checked key raises ClassCastException
             * instead of returning false.
             */
            public static boolean isTooLong(String val, int maxLength) {
                return val.length() > maxLength;
            }

            public static boolean isListTooLong(Params.Items val, int maxLength) {
                return val.size() > maxLength;
            }

            /**
             * A currency counts as invalid when the object itself or its code is missing.
             */
            public static boolean isInvalidRecord(Currency val) {
                return val == null || val.getCode() == null;
            }

            public static boolean isNullRef(Item val) {
                return val == null;
            }

            public static boolean isNaN(double val) {
                return Double.isNaN(val);
            }

            public static boolean isNegativeDouble(double val) {
                // Double.compare orders -0.0 below 0.0, so -0.0 counts as negative here. NaN
                // compares above every number, so it is never reported as negative.
                return Double.compare(val, 0) < 0;
            }

            public static boolean isInfinite(double val) {
                return Double.isInfinite(val);
            }

            public static boolean isNegativeInt(int val) {
                return val < 0;
            }

        }

        public static class ParamKeys {

            /**
             * Double-brace initialization builds an anonymous ArrayList subclass. The list stays
             * mutable, so adding a key changes validation for every later event.
             */
            public static final List<String> currencyKeys = new ArrayList<String>(){{
                add("currency");
            }};

            public static final List<String> idKeys = new ArrayList<String>(){{
                add("id");
            }};

            /**
             * String values under these keys are held to TextUtil.STRING_MAX_LENGTH. "content_id"
             * is the only key also accepted as an Integer, which skips the length check.
             */
            public static final List<String> eventKeys = new ArrayList<String>(){{
                add("id");
                add("query");
                add("method");
                add("content_name");
                add("content_type");
                add("content_id");
                add("status");
                add("event");
                add("deeplink_uri");
                add("key1");
                add("key2");
                add("key3");
                add("key4");
            }};

            /**
             * For these item fields, an Integer must be non-negative and a Double must also be
             * finite and not NaN. A value of any other type passes unchecked.
             */
            public static final List<String> itemKeys = new ArrayList<String>(){{
                add("price");
                add("quantity");
            }};

        }

    }

    /**
     * Event names that must carry currency info and a non-empty "items" list.
     */
    public static class ReservedEvents {
        public static final List<String> purchaseEventNames = new ArrayList<String>(){{
            add("purchase");
            add("reservation");
        }};
    }

    /**
     * Keys that are not in eventKeys always pass. Example: a "query" one character longer than
     * STRING_MAX_LENGTH fails, while "content_id" = 42 passes.
     */
    private static boolean checkParamLength(String key, Object value) {
        if (Rules.ParamKeys.eventKeys.contains(key)) {
            if (key.equals("content_id") && value instanceof Integer) {
                return true;
            } else if (Rules.Checks.isTooLong((String)value, TextUtil.STRING_MAX_LENGTH)) {
                Logger.error(String.format("[%s] is too long.", key));
                return false;
            }
        }
        return true;
    }

    /**
     * Only the "currency" key is length-checked here; every other key passes.
     */
    private static boolean checkStringLength(String key, Object value) {
        if (Rules.ParamKeys.currencyKeys.contains(key)) {
            if (Rules.Checks.isTooLong((String)value, TextUtil.STRING_MAX_LENGTH)) {
                Logger.error(String.format("[%s] is too long.", key));
                return false;
            }
        }
        return true;
    }

    /**
     * The count check comes first, so 11 entries fail even when each one is valid. Inside an
     * entry, "id" gets the length check, "price" and "quantity" get the numeric checks, and other
     * keys pass.
     */
    private static boolean checkItems(String key, Object value) {
        if ("items".equals(key)) {
            Params.Items items = (Params.Items)value;
            if (Rules.Checks.isListTooLong(items, 10)) {
                Logger.error(String.format("[%s] list count is over.", key));
                return false;
            }

            for(Params.ItemEntry item : items) {
                for (String k : item.keySet()) {

                    if (Rules.ParamKeys.idKeys.contains(k)) {
                        if (Rules.Checks.isTooLong((String)item.get(k), TextUtil.STRING_MAX_LENGTH)) {
                            Logger.error(String.format("[%s.%s] is too long.", key, k));
                            return false;
                        }
                    } else if (Rules.ParamKeys.itemKeys.contains(k)) {
                        Object itemValue = item.get(k);
                        if (itemValue instanceof Integer) {
                            if (Rules.Checks.isNegativeInt((Integer)itemValue)) {
                                Logger.error(String.format("[%s.%s] is negative number.", key, k));
                                return false;
                            }
                        } else if (itemValue instanceof Double) {
                            double n = (Double)itemValue;
                            // NaN is tested first because Double.compare ranks NaN above zero, so
                            // the negative check alone would let it through.
                            if (Rules.Checks.isNaN(n)) {
                                Logger.error(String.format("[%s.%s] is NaN.", key, k));
                                return false;
                            } else if (Rules.Checks.isInfinite(n)) {
                                Logger.error(String.format("[%s.%s] is infinite.", key, k));
                                return false;
                            } else if (Rules.Checks.isNegativeDouble(n)) {
                                Logger.error(String.format("[%s.%s] is negative number.", key, k));
                                return false;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Here key is the event name, not a parameter key. The currency check runs first, so an event
     * missing both currency and items reports only the missing currency.
     */
    private static boolean checkRequiredFields(String key, DefaultEvent.Params builder) {
        if (ReservedEvents.purchaseEventNames.contains(key)) {
            if (builder.getCurrencyInfo() == null) {
                Logger.error(String.format("Currency is required [%s].", key));
                return false;
            } else {
                Params.Items items = (Params.Items)builder.get("items");
                if (items == null || items.size() < 1) {
                    Logger.error(String.format("Item is required [%s].", key));
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isValidEvent(DefaultEvent event) {
        DefaultEvent.Params builder = event.getParams();
        if (checkRequiredFields(event.getEvent(), builder)) {
            for (String key: builder.keySet()) {
                Object value = builder.get(key);
                // The && chain stops at the first failing check, so an invalid key logs its
                // specific reason and then the generic "Invalid event" line. Validation ends at
                // the first invalid key in the map's iteration order.
                if (checkStringLength(key, value) && checkParamLength(key, value) && checkItems(key, value)) {
                    continue;
                } else {
                    Logger.error(String.format("Invalid event [%s].", event.getEvent()));
                    return false;
                }
            }
        } else {
            Logger.error(String.format("Invalid event [%s].", event.getEvent()));
            return false;
        }
        return true;
    }

}
