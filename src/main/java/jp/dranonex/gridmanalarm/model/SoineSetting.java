/*
 * Holds one Realm record of playback settings: a voice pattern number, on/off flags for sides A
 * and B, a loop flag and five spare text slots. A new instance starts with both side flags true
 * and looping false, so a caller that only constructs and saves it gets those values. The write*
 * and read* methods forward to the set* and get* accessors and work on the same fields.
 */
package jp.dranonex.gridmanalarm.model;

import io.realm.RealmObject;

/**
 * SOine設定
 */
public class SoineSetting extends RealmObject {

    /**
     * Starts at 0 and changes only through setId; no write* or read* method touches it.
     */
    private int id;

    /**
     * Stored as a plain int, not as a Realm link, and not range-checked here.
     */
    private int voicePattern;

    /**
     * The is-prefixed boolean fields are reached through accessors without the prefix, such as
     * getNegotoA and setNegotoA.
     */
    private boolean isNegotoA;

    private boolean isNegotoB;

    private boolean isLoop;

    /* 予備 */

    private String extra1;
    private String extra2;
    private String extra3;
    private String extra4;
    private String extra5;


    /**
     * Unlike the numeric and text fields, both side flags start as true here, so both stay enabled
     * until a caller writes false.
     */
    public SoineSetting() {
        /* 初期値 */
        this.setId(0);
        this.setVoicePattern(0);
        this.setNegotoA(true);
        this.setNegotoB(true);
        this.setLoop(false);
        this.setExtra1("");
        this.setExtra2("");
        this.setExtra3("");
        this.setExtra4("");
        this.setExtra5("");
    }

    /**
     * A new object prints as SoineSetting{id=0, voicePattern=0, isNegotoA= true, isNegotoB= true,
     * isLoop = false, extra1=, ...}; the labels carry uneven spacing around the equals signs.
     */
    @Override
    public String toString() {
        return "SoineSetting{" +
            "id=" + getId() +
            ", voicePattern=" + getVoicePattern() +
            ", isNegotoA= " + getNegotoA() +
            ", isNegotoB= " + getNegotoB() +
            ", isLoop = " + getLoop() +
            ", extra1=" + getExtra1() +
            ", extra2=" + getExtra2() +
            ", extra3=" + getExtra3() +
            ", extra4=" + getExtra4() +
            ", extra5=" + getExtra5() +
            '}';
    }

    public int getId() {
        return id;
    }

    public int getVoicePattern() {
        return voicePattern;
    }

    public boolean getNegotoA() {
        return isNegotoA;
    }

    public boolean getNegotoB() {
        return isNegotoB;
    }

    public boolean getLoop() {
        return isLoop;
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

    public void setId(int id) {
        this.id = id;
    }

    public void setVoicePattern(int voicePattern) {
        this.voicePattern = voicePattern;
    }

    public void setNegotoA(boolean negotoA) {
        isNegotoA = negotoA;
    }

    public void setNegotoB(boolean negotoB) {
        isNegotoB = negotoB;
    }

    public void setLoop(boolean loop) {
        isLoop = loop;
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
        // Each writer forwards its value straight to the matching setter, with no checks.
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

    public void writeVoicePattern(int voicePattern){
        setVoicePattern(voicePattern);
    }

    public void writeNegotoA(boolean setting){
        setNegotoA(setting);
    }

    public void writeNegotoB(boolean setting){
        setNegotoB(setting);
    }

    public void writeLoop(boolean loop){
        setLoop(loop);
    }

    /** 外部からのアクセス専用メソッドここまで */

    /** 外部からの読出し専用メソッド */

    public int readVoicePattern(){return getVoicePattern();}

    public boolean readNegotoA(){return getNegotoA();}

    public boolean readNegotoB(){return getNegotoB();}

    public boolean readLoop(){return getLoop();}

    /** ↑ 外部からの読出し専用メソッドここまで ↑ */
}
