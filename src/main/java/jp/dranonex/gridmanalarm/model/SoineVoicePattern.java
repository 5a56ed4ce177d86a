/*
 * Stores one Realm record for a named voice pattern whose body is kept as a single content string,
 * along with an id and five spare text slots. The constructor sets the id to 0 and every String to
 * empty. Callers then set the name and body through writeVoicePatternName and writeContent, which
 * forward to the setters, and read the body back with readContent.
 */
package jp.dranonex.gridmanalarm.model;

import io.realm.RealmObject;

/**
 * SOineの呟きパターン
 */
public class SoineVoicePattern extends RealmObject {

    /**
     * Assigned only by the constructor and setPatternId; it is not a Realm primary key, so
     * duplicate ids are not rejected.
     */
    private int patternId; //取り扱い用ID
    private String voicePatternName; //取り扱い用名称
    /**
     * Kept whole as one String; nothing in this class splits, parses or validates it.
     */
    private String content; //パターン内容

    /* 予備 */

    private String extra1;
    private String extra2;
    private String extra3;
    private String extra4;
    private String extra5;


    /**
     * Realm needs this public no-argument constructor. The empty strings mean every getter on a
     * new, unsaved object returns empty text rather than null.
     */
    public SoineVoicePattern() {
        /* 初期値 */
        this.setPatternId(0);
        this.setVoicePatternName("");
        this.setContent("");
        this.setExtra1("");
        this.setExtra2("");
        this.setExtra3("");
        this.setExtra4("");
        this.setExtra5("");
    }

    /**
     * The name and content are quoted in the output and the extras are not; a new object prints as
     * SoineVoicePattern{patternID=0, voicePatternName='', content='', extra1=, ...}.
     */
    @Override
    public String toString() {
        return "SoineVoicePattern{" +
            "patternID=" + getPatternId() +
            ", voicePatternName='" + getVoicePatternName() + '\'' +
            ", content='" + getContent() + '\'' +
            ", extra1=" + getExtra1() +
            ", extra2=" + getExtra2() +
            ", extra3=" + getExtra3() +
            ", extra4=" + getExtra4() +
            ", extra5=" + getExtra5() +
            '}';
    }

    public int getPatternId() {
        return patternId;
    }

    public String getVoicePatternName() {
        return voicePatternName;
    }

    public String getContent() {
        return content;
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

    public void setPatternId(int patternId) {
        this.patternId = patternId;
    }

    public void setVoicePatternName(String voicePatternName) {
        this.voicePatternName = voicePatternName;
    }

    public void setContent(String content) {
        this.content = content;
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

    public void writeExtra1(String extra){
        // Writers forward to the matching setter without checking or copying anything themselves.
        setExtra1(extra);
    }
    public void writeExtra2(String extra){
        setExtra2(extra);
    }
    public void writeExtra3(String extra){
        setExtra3(extra);
    }
    public void writeExtra4(String extra){
        setExtra4(extra);
    }
    public void writeExtra5(String extra){
        setExtra5(extra);
    }


    public void writeVoicePatternName(String name){
        setVoicePatternName(name);
    }

    public void writeContent(String content){
        setContent(content);
    }

    /** 外部からのアクセス専用メソッドここまで */


    /** 外部からの読出し専用メソッド */
    public String readContent(){
        // Returns whatever getContent holds, including null if null was written.
        return getContent();
    }
    /** ↑ 外部からの読出し専用メソッドここまで ↑ */
}
