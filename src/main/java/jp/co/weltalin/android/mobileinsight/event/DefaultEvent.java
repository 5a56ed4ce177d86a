/*
 * Builds a "default" event whose details live in a Params map stored in the event's own map under
 * "default_event_params". The constructor sets the id and the "first" flag. Callers then fill the
 * Params through its setters, which skip invalid input silently instead of throwing. Nested map
 * and list types give "items", "custom" and the currency keys their shape. "items" and "custom"
 * are created lazily on the first add.
 */
package jp.co.weltalin.android.mobileinsight.event;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.weltalin.android.mobileinsight.Currency;
import jp.co.weltalin.android.mobileinsight.event2.Item;
import jp.co.weltalin.android.mobileinsight.eventpost.EventValidator;
import jp.co.weltalin.android.mobileinsight.util.IntFlag;

/**
 * デフォルトイベントを表す {@link BaseEvent} のサブクラス.
 * 
 * 
 */
public final class DefaultEvent extends BaseEvent {

    /**
     * デフォルトイベントの詳細を保持する.
     * 
     * @see #loadParams()
     */
    Params params;

    /**
     * コンストラクタ.
     * 
     * @param defaultEventId デフォルトイベントID
     * @param defaultEventType デフォルトイベントタイプ
     */
    public DefaultEvent(int defaultEventId, String defaultEventType) {
        super("default", defaultEventType);
        // initParams sets default_event_id to 0, so the put below must follow it to keep the
        // caller's id.
        initParams();
        put("default_event_id", defaultEventId);
        // Every DefaultEvent starts with "first" set to false; nothing in this class sets it to
        // true.
        put("first", false);
    }

    /**
     * イベントのデフォルト値をセットする.
     */
    private void initParams() {
        put("default_event_id", 0);
        // The field and the "default_event_params" entry hold the same Params object, so changes
        // made through getParams show in the map.
        this.params = loadParams();
    }

    /**
     * デフォルトイベントの詳細を取得し、なければ作成して保持するメソッド.
     * 
     * @return デフォルトイベントの詳細
     */
    private Params loadParams() {
        // The cast throws ClassCastException if a value other than Params was stored under this
        // key.
        Params params = (Params) get("default_event_params");

        // An entry that already exists is reused as is, so calling this again never resets values
        // already set on the Params.
        if (params != null) {
            return params;
        }

        params = new Params();
        put("default_event_params", params);
        return params;
    }

    /**
     * デフォルトイベントIDを取得するメソッド.
     * 
     * @return デフォルトイベントID
     */
    public int getDefaultEventId() {
        // Unboxing throws NullPointerException if the key was removed.
        return (Integer) get("default_event_id");
    }

    /**
     * @return デフォルトイベントの詳細
     */
    public Params getParams() {
        // Never null after construction, because the constructor always runs initParams. It is the
        // same object that sits in the map, not a copy.
        return params;
    }

    /**
     * デフォルトイベントの詳細を保持する {@link EventParams} のサブクラス.
     * 
     * コンストラクタは非公開で、{@link DefaultEvent} の内部でのみ生成される
     * 
     * 
     */
    public static final class Params extends EventParams {
        /**
         * Null until setCurrency accepts a currency. It holds the same two values that setCurrency
         * copies into this map.
         */
        private CurrencyInfo currencyInfo;

        /**
         * Private, so only DefaultEvent, through loadParams, can create a Params.
         */
        private Params() {};

        /**
         * "items" and "custom" are created on first use, so a purchase without any has no such key
         * at all.
         */
        private Items getOrCreateItems() {
            Items items = (Items) get("items");

            if (items == null) {
                items = new Items();
                put("items", items);
            }

            return items;
        }

        private Custom getOrCreateCustom() {
            Custom custom = (Custom) get("custom");

            if (custom == null) {
                custom = new Custom();
                put("custom", custom);
            }

            return custom;
        }

        /**
         * @return 通貨情報
         */
        public CurrencyInfo getCurrencyInfo() {
            return currencyInfo;
        }


        /**
         * 「in」の値を設定します.
         * 
         * @param in 「in」の値
         */
        public void setIn(String in) {
            // A rejected value returns early, so an earlier "in" stays in place rather than being
            // cleared.
            if (EventValidator.Rules.Checks.isNull(in)) {
                return;
            }

            put("in", in);
        }

        /**
         * カスタムパラメタをセットします。.
         * 
         * @param key カスタムパラメタキー
         * @param value カスタムパラメタ値
         */
        public void addCustom(String key, String value) {
            // A null key or value is dropped without notice. A repeated key replaces the earlier
            // value.
            if (key == null || value == null) {
                return;
            }

            getOrCreateCustom().put(key, value);
        }

        /**
         * 通貨を設定します。.
         * 
         * @param currency 通貨
         */
        public void setCurrency(Currency currency) {
            // A currency the validator rejects leaves currencyInfo and the earlier "currency" and
            // "is_soft_currency" entries unchanged.
            if (EventValidator.Rules.Checks.isInvalidRecord(currency)) {
                return;
            }

            currencyInfo =
                    new CurrencyInfo(currency.getCode(), currency.isWholeUnit());

            // Copies "currency" and "is_soft_currency" into this map directly, not under a nested
            // key. A later call overwrites both.
            putAll(currencyInfo);
        }

        /**
         * 購入アイテム情報を登録します。.
         * 
         * @param item アイテム情報
         */
        public void addItem(Item item) {
            // A null item is ignored. Every other item adds a new entry, even one equal to an item
            // already added, so adding the same Item twice gives two entries.
            if (EventValidator.Rules.Checks.isNullRef(item)) {
                return;
            }

            ItemEntry entry;
            // A named item stores its name under "id". An unnamed one has no "id" key.
            if (item.getName() != null) {
                entry = new ItemEntry(item.getName(), item.getPrice(), item
                        .getQuantity());
            } else {
                entry = new ItemEntry(item.getPrice(), item.getQuantity());
            }

            // Items are kept in the order added. This method puts no limit on their number.
            getOrCreateItems().add(entry);
        }

        /**
         * 「out」の値を設定します.
         * 
         * @param out 「out」の値
         */
        public void setOut(String out) {
            if (EventValidator.Rules.Checks.isNull(out)) {
                return;
            }

            // Same rule as setIn: rejected values leave any earlier "out" in place.
            put("out", out);
        }

        /**
         * IDを設定します.
         * 
         * @param id ID
         */
        public void setId(String id) {
            if (EventValidator.Rules.Checks.isNull(id)) {
                return;
            }

            // This "id" is a String in the Params map, separate from the Long "id" of the event
            // itself.
            put("id", id);
        }

        /**
         * 通貨に関する情報を保持します。.
         * 
         */
        public static class CurrencyInfo extends HashMap<String, Object> {
            private CurrencyInfo(String currencyCode, boolean isWholeUnit) {
                put("currency", currencyCode);
                // The boolean is not stored directly. What goes in the map is whatever
                // IntFlag.getValue returns for it.
                put("is_soft_currency", new IntFlag(isWholeUnit).getValue());
            }
        }

        /**
         * 購入アイテムの情報を保持します。.
         * 
         */
        public static class ItemEntry extends HashMap<String, Object> {
            /**
             * The price is boxed as a Double and the quantity as an Integer. Neither is
             * range-checked here, so a negative price is stored as given.
             */
            private ItemEntry(double price, int quantity) {
                put("price", price);
                put("quantity", quantity);
            }

            private ItemEntry(String id, double price, int quantity) {
                put("id", id);
                put("price", price);
                put("quantity", quantity);
            }
        }

        /**
         * カスタムパラメタを格納する連想配列です。.
         */
        public static class Custom extends HashMap<String, Object> {
            private Custom() {};
        };

        /**
         * 購入アイテムを格納する配列です。.
         * 
         * 内容的にはItemEntryです。
         */
        public static class Items extends ArrayList<ItemEntry> {
            /**
             * Private constructor, so this list is only created through getOrCreateItems.
             */
            private Items() {};
        };

    }

}
