/*
 * Holds the user profile fields the host app sets: gender code, birth year, a custom attribute
 * map, customer id, extra info and a deprecated single attribute. The setters normalise gender and
 * birth year and cap the attribute map. reset restores every field to its empty default.
 */
package jp.co.weltalin.android.mobileinsight.event;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.weltalin.android.mobileinsight.util.Logger;
import jp.co.weltalin.android.mobileinsight.util.TextUtil;

public class UserInfo {

    /** 性別コード */
    private int gender;

    /** 生年 */
    private int birthYear;

    /**
     * SDKを使用しているアプリの任意カテゴリ.
     */
    private String attribute;

    /** カスタムユーザ情報 */
    private Map<String, String> attributes;
    
    /** アプリにログインしたユーザIDを示す。*/
    private String customerId;

    /** ユーザ情報 */
    private String extraInfo;

    public UserInfo() {
        reset();
    }

    /**
     * 性別コードに対応する性別文字列を返すメソッド.
     * 
     * @param genderCode 性別コード
     * @return 性別文字列
     */
    private String genderName(int genderCode) {
        switch (genderCode) {
        case 0:
            return "MALE";
        case 1:
            return "FEMALE";
        case 2:
            return "UNKNOWN";
        default:
            return "ERROR";
        }
    }

    private String formatBirthYear(int value) {
        // Years below 1 mean unset and give an empty string.
        if (value < 1) {
            return "";
        }

        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Month 1 is February in Calendar, but only the year is formatted, so the chosen day has
        // no effect. For example, year 5 becomes 0005 under the yyyy pattern.
        calendar.set(value, 1, 1);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        return sdf.format(calendar.getTime());
    }

    public void reset() {
        customerId = "";
        gender = 2;
        birthYear = 0;
        attribute = "";
        // A new map replaces the old one, so maps returned earlier by getAttributes keep the old
        // entries. ConcurrentHashMap rejects null keys and values, which is why addAttribute
        // checks for null before putting.
        attributes = new ConcurrentHashMap<String, String>();
        extraInfo = "";
    }

    public void setGender(int gender) {
        // Anything other than 0 or 1 is stored as 2. For example, 7 becomes 2 and logs UNKNOWN, so
        // genderName's ERROR branch is not reached through this setter.
        this.gender = (gender == 1 || gender == 0) ? gender : 2;
        Logger.debug("Set gender: [" + genderName(this.gender) + "]");
    }

    public void setCustomerId(String id) {
        customerId = id;
        Logger.debug("Set customerId: [" + customerId + "]");
    }

    public void addAttribute(String key, String value) {
        // The capacity check runs before the null check and applies even when the key already
        // exists, so no value can be replaced once the map is full.
        if (TextUtil.isLongEnough(attributes.size())) {
            Logger.warn("User attributes is full.");
            return;
        }

        if (key == null || value == null) {
            Logger.warn("key or value is null on User attributes.");
            return;
        }

        // Keys are compared after truncation, so two long keys with the same leading part
        // overwrite each other.
        key = TextUtil.truncateToDefaultLength(key);
        value = TextUtil.truncateToMaxLength(value);
        attributes.put(key, value);

        Logger.debug("Add attributes: [" + attributes + "]");
    }

    public String getCustomerId() {
        return customerId;
    }

    /**
     * @return 生年を "yyyy" 形式で返す (未設定なら空文字)
     */
    public String getFormattedBirth() {
        return formatBirthYear(birthYear);
    }

    public void setBirthYear(int value) {
        birthYear = (value < 1) ? 0 : value;
        Logger.debug("Set birth: [" + birthYear + "]");
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public int getGender() {
        return gender;
    }

    @Deprecated
    public void setAttribute(String attribute) {
        this.attribute = attribute;
        Logger.debug("Set attribute: [" + attribute + "]");
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    @Deprecated
    public String getAttribute() {
        return this.attribute;
    }

}
