/*
 * Holds one Realm record for a voice category: a number, a name, a character string and five spare
 * text slots. The constructor starts the number at 0 and every String as empty. The name,
 * character and extras are then changed through write* methods that only forward to setters, while
 * the number is assigned only through setCategoryNo. All values are read back through the get*
 * accessors.
 */
package jp.dranonex.gridmanalarm.model;

import io.realm.RealmObject;

/**
 * ボイスカテゴリ
 */
public class VoiceCategory extends RealmObject {

    /**
     * Not a Realm primary key, so Realm does not stop two categories from sharing a number.
     */
    private int categoryNo; //取り扱い用ID
    private String categoryName; //取り扱い用名称
    /**
     * Stored as free text, not as a link to another Realm object.
     */
    private String character; //キャラ

    /* 予備 */

    private String extra1;
    private String extra2;
    private String extra3;
    private String extra4;
    private String extra5;


    /**
     * The public no-argument constructor that Realm requires; the empty strings keep a new
     * category's getters from returning null.
     */
    public VoiceCategory() {
        /* 初期値 */
        this.setCategoryNo(0);
        this.setCategoryName("");
        this.setCharacter("");
        this.setExtra1("");
        this.setExtra2("");
        this.setExtra3("");
        this.setExtra4("");
        this.setExtra5("");
    }


    /**
     * Every String is quoted in the output, and character is labelled chara, so a new object
     * prints as VoiceCategory{categoryNo=0, categoryName='', chara='', extra1='', ...}.
     */
    @Override
    public String toString() {
        return "VoiceCategory{" +
            "categoryNo=" + getCategoryNo() +
            ", categoryName='" + getCategoryName() + '\'' +
            ", chara='" + getCharacter() + '\'' +
            ", extra1='" + getExtra1() + '\'' +
            ", extra2='" + getExtra2() + '\'' +
            ", extra3='" + getExtra3() + '\'' +
            ", extra4='" + getExtra4() + '\'' +
            ", extra5='" + getExtra5() + '\'' +
            '}';
    }

    public int getCategoryNo() {
        return categoryNo;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCharacter() {
        return character;
    }

    public String getExtra1() {
        return extra1;
    }

    public String getExtra2() {
        return extra2;
    }

    public String getExtra3() {
        return extra3;
    }

    public String getExtra4() {
        return extra4;
    }

    public String getExtra5() {
        return extra5;
    }

    public void setCategoryNo(int categoryNo) {
        this.categoryNo = categoryNo;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCharacter(String character) {
        this.character = character;
    }

    public void setExtra1(String extra1) {
        this.extra1 = extra1;
    }

    public void setExtra2(String extra2) {
        this.extra2 = extra2;
    }

    public void setExtra3(String extra3) {
        this.extra3 = extra3;
    }

    public void setExtra4(String extra4) {
        this.extra4 = extra4;
    }

    public void setExtra5(String extra5) {
        this.extra5 = extra5;
    }

    /** 外部からのアクセス専用メソッド */

    public void writeExtra1(String extra) {
        // Each writer forwards straight to the matching setter with no checks.
        setExtra1(extra);
    }

    public void writeExtra2(String extra) {
        setExtra2(extra);
    }

    public void writeExtra3(String extra) {
        setExtra3(extra);
    }

    public void writeExtra4(String extra) {
        setExtra4(extra);
    }

    public void writeExtra5(String extra) {
        setExtra5(extra);
    }


    /**
     * An empty or null name is stored as given; nothing here trims or rejects it.
     */
    public void writeCategoryName(String name) {
        setCategoryName(name);
    }

    public void writeCharacter(String chara) {
        setCharacter(chara);
    }

    /** 外部からのアクセス専用メソッドここまで */

}
