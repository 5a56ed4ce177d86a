/*
 * Stores one Realm record for a timer: an end instant, a remaining-time value, three voice
 * numbers, a random-voice flag, an on/off flag and five spare text slots. A new instance is
 * switched off, with zero times and voice numbers. Values go in through write* methods and come
 * out through read* methods, which only forward to setters and getters, so the class does no
 * timing itself. Nothing here computes leftTime from endUnixTime or the reverse, so callers must
 * keep the two consistent.
 */
package jp.dranonex.gridmanalarm.model;

import io.realm.RealmObject;

/**
 * タイマー設定
 */
public class TimerSetting extends RealmObject {

    /**
     * 各プロパティ
     */
    private int id;

    /**
     * Date.getTime() gives milliseconds since the Unix epoch, so a timer ending 30 minutes after
     * an instant t is stored as t plus 1,800,000. The starting value 0 is the epoch itself.
     */
    private long endUnixTime; //終了時刻 Date.getTime()

    /**
     * A long like endUnixTime, but its unit is not enforced here, so writers and readers must
     * agree on it.
     */
    private long leftTime; //残り時間

    /**
     * The three voice numbers are independent ints, and none is checked against any list of voices
     * here.
     */
    private int timerVoice1No;

    private int timerVoice2No;

    private int timerVoice3No;

    /**
     * Starts as false. It is stored apart from the three voice numbers, which keep their values
     * whether the flag is true or false.
     */
    private boolean randomVoice; //ランダムボイスフラグ

    /**
     * The is-prefixed field is reached through getOnOff and setOnOff, and through readOnOff and
     * writeOnOff.
     */
    private boolean isOnOff; //OnOffフラグ

    /* 予備 */

    private String extra1;
    private String extra2;
    private String extra3;
    private String extra4;
    private String extra5;

    /**
     * Realm needs this no-argument constructor. The 0L literals match the long time fields, and
     * the timer starts switched off with random voice disabled.
     */
    public TimerSetting() {
        /* 初期値 */
        this.setId(0);
        this.setEndUnixTime(0L);
        this.setLeftTime(0L);
        this.setTimerVoice1No(0);
        this.setTimerVoice2No(0);
        this.setTimerVoice3No(0);
        this.setRandomVoice(false);
        this.setOnOff(false);
        this.setExtra1("");
        this.setExtra2("");
        this.setExtra3("");
        this.setExtra4("");
        this.setExtra5("");
    }

    /**
     * Each extra label is followed by a space, so a fresh object prints as TimerSetting{id=0,
     * endUnixTime=0, leftTime=0, ..., randomVoice=false, isOnOff=false, extra1= , ...}.
     */
    @Override
    public String toString() {
        return "TimerSetting{" +
            "id=" + getId() +
            ", endUnixTime=" + getEndUnixTime() +
            ", leftTime=" + getLeftTime() +
            ", timerVoice1No=" + getTimerVoice1No() +
            ", timerVoice2No=" + getTimerVoice2No() +
            ", timerVoice3No=" + getTimerVoice3No() +
            ", randomVoice=" + getRandomVoice() +
            ", isOnOff=" + getOnOff() +
            ", extra1= " + getExtra1() +
            ", extra2= " + getExtra2() +
            ", extra3= " + getExtra3() +
            ", extra4= " + getExtra4() +
            ", extra5= " + getExtra5() +
            '}';
    }

    public int getId() {
        return id;
    }

    public long getEndUnixTime() {
        return endUnixTime;
    }

    public long getLeftTime() {
        return leftTime;
    }

    public int getTimerVoice1No() {
        return timerVoice1No;
    }

    public int getTimerVoice2No() {
        return timerVoice2No;
    }

    public int getTimerVoice3No() {
        return timerVoice3No;
    }

    public boolean getOnOff() {
        return isOnOff;
    }

    public boolean getRandomVoice() {
        return randomVoice;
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

    public void setEndUnixTime(long endUnixTime) {
        this.endUnixTime = endUnixTime;
    }

    public void setLeftTime(long leftTime) {
        this.leftTime = leftTime;
    }

    public void setTimerVoice1No(int timerVoice1No) {
        this.timerVoice1No = timerVoice1No;
    }

    public void setTimerVoice2No(int timerVoice2No) {
        this.timerVoice2No = timerVoice2No;
    }

    public void setTimerVoice3No(int timerVoice3No) {
        this.timerVoice3No = timerVoice3No;
    }

    public void setOnOff(boolean onOff) {
        isOnOff = onOff;
    }

    public void setRandomVoice(boolean randomVoice) {
        this.randomVoice = randomVoice;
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

    /**
     * 外部からのアクセス専用メソッド
     */

    public void writeExtra1(String extra) {
        // Each writer forwards its value to the matching setter unchanged.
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
     * The time is stored as passed, with no comparison to the current clock, so an instant already
     * in the past is accepted.
     */
    public void writeEndUnixTime(long time) {
        setEndUnixTime(time);
    }

    /**
     * Stored as given, with no link to endUnixTime; writing 0 here does not clear the end instant.
     */
    public void writeLeftTime(long time) {
        setLeftTime(time);
    }

    public void writeTimerVoice1No(int voice1No) {
        setTimerVoice1No(voice1No);
    }

    public void writeTimerVoice2No(int voice2No) {
        setTimerVoice2No(voice2No);
    }

    public void writeTimerVoice3No(int voice3No) {
        setTimerVoice3No(voice3No);
    }

    public void writeOnOff(boolean onOff) {
        setOnOff(onOff);
    }

    public void writeRandomVoice(boolean setting) {
        setRandomVoice(setting);
    }

    /**
     * 外部からのアクセス専用メソッドここまで
     */


    /**
     * 外部からの読出し専用メソッド
     */

    public long readEndUnixTime() {
        // Each read* method returns the matching getter's value unchanged.
        return getEndUnixTime();
    }

    public long readLeftTime() {
        return getLeftTime();
    }

    public int readTimerVoice1No() {
        return getTimerVoice1No();
    }

    public int readTimerVoice2No() {
        return getTimerVoice2No();
    }

    public int readTimerVoice3No() {
        return getTimerVoice3No();
    }

    public boolean readRandomVoice() {
        return getRandomVoice();
    }

    public boolean readOnOff() {
        return getOnOff();
    }

    /**
     * ↑ 外部からの読出し専用メソッドここまで ↑
     */
}
