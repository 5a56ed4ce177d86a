/*
 * Persists one Realm record that pairs two illustration identifiers, A and B, with per-side voice,
 * sleep-talk and sleep-breath numbers, plus a name, a count and five spare text slots. Callers
 * create it with the no-argument constructor, which fills every field with 0 or an empty string.
 * They then change values through the write* methods and query them through the read* methods.
 * Both families only forward to the plain set* and get* accessors, so the private fields are the
 * single shared state. patternId is assigned only by the constructor and setPatternId.
 */
package jp.dranonex.gridmanalarm.model;

import io.realm.RealmObject;

/**
 * 待受絵と音声ファイルの組み合わせテーブル
 */
public class SoinePattern extends RealmObject {

    /**
     * Not annotated as a Realm primary key, so Realm does not stop two saved patterns from sharing
     * the same id; any uniqueness depends on whoever calls setPatternId.
     */
    private int patternId; //取り扱い用ID


    private String patternName; //登録用名称

    /**
     * A plain int with no range check; zero, negatives and any other value are stored exactly as
     * written.
     */
    private int howMany;

    /**
     * Held as a String rather than an int, so an identifier keeps leading zeros or non-digit
     * characters; a new object holds an empty string here, not null.
     */
    private String illustNoA; //待受絵番号

    private String illustNoB;

    /**
     * The voice, sleep-talk and sleep-breath fields come in A/B pairs and are independent ints;
     * nothing in this class checks them against each other or against the illustration fields.
     */
    private int voiceA; //音声パターンA

    private int voiceB; //音声パターンB

    private int sleepTalkA; //A寝言

    private int sleepTalkB; //B寝言

    private int sleepBreathA; //A寝息

    private int sleepBreathB; //B寝息

    /* 予備 */

    private String extra1;
    private String extra2;
    private String extra3;
    private String extra4;
    private String extra5;


    /**
     * Realm needs a public no-argument constructor to build instances. This one also gives each
     * String an empty value, so a new, unsaved object returns empty text instead of null. A later
     * setter call with null still stores null, because no setter checks its argument.
     */
    public SoinePattern() {
        /* 初期値 */
        this.setPatternId(0);
        this.setPatternName("");
        this.setHowMany(0);
        this.setIllustNoA("");
        this.setIllustNoB("");
        this.setVoiceA(0);
        this.setVoiceB(0);
        this.setSleepTalkA(0);
        this.setSleepTalkB(0);
        this.setSleepBreathA(0);
        this.setSleepBreathB(0);
        this.setExtra1("");
        this.setExtra2("");
        this.setExtra3("");
        this.setExtra4("");
        this.setExtra5("");
    }


    /**
     * Builds a one-line debug string from the getters; only patternName is wrapped in quotes. A
     * freshly constructed object prints as SoinePattern{patternID=0, patternName='', howMany= 0,
     * illustNoA=, illustNoB=, voiceA=0, ...}.
     */
    @Override
    public String toString() {
        return "SoinePattern{" +
            "patternID=" + getPatternId() +
            ", patternName='" + getPatternName() + '\'' +
            ", howMany= " + getHowMany() +
            ", illustNoA=" + getIllustNoA() +
            ", illustNoB=" + getIllustNoB() +
            ", voiceA=" + getVoiceA() +
            ", voiceB=" + getVoiceB() +
            ", sleepTalkA=" + getSleepTalkA() +
            ", sleepTalkB=" + getSleepTalkB() +
            ", sleepBreathA=" + getSleepBreathA() +
            ", sleepBreathB=" + getSleepBreathB() +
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

    public String getPatternName() {
        return patternName;
    }

    public int getHowMany() {
        return howMany;
    }

    public String getIllustNoA() {
        return illustNoA;
    }

    public String getIllustNoB() {
        return illustNoB;
    }

    public int getVoiceA() {
        return voiceA;
    }

    public int getVoiceB() {
        return voiceB;
    }

    public int getSleepTalkA() {
        return sleepTalkA;
    }

    public int getSleepTalkB() {
        return sleepTalkB;
    }

    public int getSleepBreathA() {
        return sleepBreathA;
    }

    public int getSleepBreathB() {
        return sleepBreathB;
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

    public void setPatternName(String patternName) {
        this.patternName = patternName;
    }

    public void setHowMany(int howMany) {
        this.howMany = howMany;
    }

    public void setIllustNoA(String illustNoA) {
        this.illustNoA = illustNoA;
    }

    public void setVoiceA(int voiceA) {
        this.voiceA = voiceA;
    }

    public void setIllustNoB(String illustNoB) {
        this.illustNoB = illustNoB;
    }

    public void setVoiceB(int voiceB) {
        this.voiceB = voiceB;
    }

    public void setExtra1(String extra1) {
        this.extra1 = extra1;
    }

    public void setSleepTalkA(int sleepTalkA){
        this.sleepTalkA=sleepTalkA;
    }

    public void setExtra2(String extra2) {
        this.extra2 = extra2;
    }

    public void setSleepTalkB(int sleepTalkB){
        this.sleepTalkB=sleepTalkB;
    }

    public void setExtra3(String extra3) {
        this.extra3 = extra3;
    }

    public void setSleepBreathA(int sleepBreathA){
        this.sleepBreathA=sleepBreathA;
    }

    public void setExtra4(String extra4) {
        this.extra4 = extra4;
    }

    public void setSleepBreathB(int sleepBreathB){
        this.sleepBreathB=sleepBreathB;
    }

    public void setExtra5(String extra5) {
        this.extra5 = extra5;
    }

    /** 外部からのアクセス専用メソッド */

    public void writeExtra1(String extra){
        // Each write* method passes its argument unchanged to the matching set* method and adds no
        // validation, so writing and setting have the same effect on the stored field.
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


    /**
     * An empty or null name is stored as given; nothing here trims or rejects it.
     */
    public void writePatternName(String patternName) {
        setPatternName(patternName);
    }

    public void writeHowMany(int howMany){
        setHowMany(howMany);
    }

    public void writeIllustNoA(String illustNoA) {
        setIllustNoA(illustNoA);
    }

    public void writeVoiceA(int voiceA){
        setVoiceA(voiceA);
    }

    public void writeIllustNoB(String illustNoB) {
        setIllustNoB(illustNoB);
    }

    public void writeVoiceB(int voiceB){
        setVoiceB(voiceB);
    }

    public void writeSleepTalkA(int stA){
        setSleepTalkA(stA);
    }

    public void writeSleepTalkB(int stB){
        setSleepTalkB(stB);
    }

    public void writeSleepBreathA(int sbA){
        setSleepBreathA(sbA);
    }

    public void writeSleepBreathB(int sbB){
        setSleepBreathB(sbB);
    }


    /** 外部からのアクセス専用メソッドここまで */


    /** 外部からの読出し専用メソッド */

    public int readPatternId() {
        // Each read* method returns the matching get* result with no conversion, so reading after
        // writeVoiceA(7) returns 7.
        return getPatternId();
    }

    public int readHowMany() {
        return getHowMany();
    }

    public String readIllustNoA() {
        return getIllustNoA();
    }

    public String readIllustNoB() {
        return getIllustNoB();
    }

    public int readVoiceA() {
        return getVoiceA();
    }

    public int readVoiceB() {
        return getVoiceB();
    }

    public int readSleepTalkA(){return getSleepTalkA();}

    public int readSleepTalkB(){return getSleepTalkB();}

    public int readSleepBreathA(){return getSleepBreathA();}

    public int readSleepBreathB(){return getSleepBreathB();}

    public String readPatternName(){return getPatternName();}
    /** ↑ 外部からの読出し専用メソッドここまで ↑ */
}
