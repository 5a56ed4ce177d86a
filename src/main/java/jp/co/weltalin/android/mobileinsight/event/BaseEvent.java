package jp.co.weltalin.android.mobileinsight.event;

import java.util.HashMap;

/**
 * 収集した「イベント」を表す基底クラス.
 * 
 * 現在のところ以下二種類のサブクラスが存在する
 * 
 * <ul>
 * <li>{@link DefaultEvent デフォルトイベント}
 * <li>{@link SystemEvent システムイベント}
 * </ul>
 * 
 * 
 * 具体的に何のイベントであるかは {@link #getEvent()} メソッドで文字列によって得ることができる。
 * 
 * このクラスの実体は連想配列 ({@link HashMap} を継承) である
 * 
 * 
 */
public abstract class BaseEvent extends HashMap<String, Object> {

    /**
     * コンストラクタ.
     * 
     * {@link #initDefaults initDefaults} を呼び出す
     * 
     * @param type イベントのタイプ
     * @param event イベントの種類
     */
    protected BaseEvent(String type, String event) {
        // Defaults go in first, so the type and event passed in overwrite the empty strings set
        // there.
        initDefaults();
        put("type", type);
        put("event", event);
    }

    /**
     * イベントのデフォルト値をセットするメソッド.
     */
    private void initDefaults() {
        // id and time start as Long zero and the setters also store Long, so both keys can always
        // be cast to Long.
        put("id", 0L);
        put("time", 0L);
        put("type", "");
        put("event", "");
    }

    /**
     * イベントのタイプを取得します.
     * 
     * @return イベントのタイプ
     */
    public String getType() {
        // Throws ClassCastException if something other than a String was put under "type".
        return (String) get("type");
    }

    /**
     * イベントIDをセットします.
     * 
     * @param id イベントID
     */
    public void setId(long id) {
        put("id", id);
    }

    /**
     * イベント毎の詳細パラメタを連想配列の形で保持する.
     */
    public static abstract class EventParams extends HashMap<String, Object> {
        // sub class holder
        protected EventParams() {};
    }

    /**
     * イベントの種類の取得.
     * 
     * @return 内部で保持しているイベントの種類
     */
    public String getEvent() {
        return (String) get("event");
    }

    /**
     * イベント時間のセット.
     * 
     * @param time イベント時間
     */
    public void setTime(long time) {
        put("time", time);
    }

}
