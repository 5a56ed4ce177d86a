/*
 * Persists one alarm as a Realm object keyed by the integer id. It holds hour and minute, snooze,
 * seven day flags (isMonday to isSunday), three voice numbers with a random flag, volume,
 * vibration, an illustration number, an on/off state, a one-shot time, a group and five spare
 * strings. Each public getter and setter passes straight through a realmGet$/realmSet$ pair that
 * reads or writes the matching private field. The constructor fills every field, so a freshly
 * built instance holds no null string. toString reads the same accessors and prints every stored
 * field.
 */
package jp.dranonex.gridmanalarm.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Alarm stored in Realm. The public getters and setters delegate to the Realm accessors at the
 * bottom.
 */
public class AlarmSetting extends RealmObject {

	/**
	 * UNSET is -1 and ZERO to FOUR equal 0 to 4. They are public and not final, so any assignment
	 * elsewhere changes them for every reader, including the constructor's defaults for
	 * voiceRandomFlag and alarmGroup.
	 */
	public static int UNSET=-1;
	public static int ZERO=0;
	public static int ONE=1;
	public static int TWO=2;
	public static int THREE=3;
	public static int FOUR=4;


    /**
     * As the Realm primary key, no two stored alarms can share an id. The constructor sets it to 0
     * and there is no public setter, so a new id must go in through realmSet$id.
     */
    @PrimaryKey
    private int id;
    private String name;
    /**
     * Hour and minute are stored exactly as given; the setters do no range check, so setHour(25)
     * keeps 25.
     */
    private int hour;
    private int minute;
    private int snooze;
    /**
     * Each day flag is independent of the others, and all seven default to false.
     */
    private boolean isMonday;
    private boolean isTuesday;
    private boolean isWednesday;
    private boolean isThursday;
    private boolean isFriday;
    private boolean isSaturday;
    private boolean isSunday;
    private int voice1No;
    private int voice2No;
    private int voice3No;
    /**
     * Defaults to UNSET (-1) rather than 0, so a stored 0 is a different value from the untouched
     * default.
     */
    private int voiceRandomFlag;
    /**
     * Defaults to 1.0f. Nothing clamps it, so values above 1 or below 0 are stored as passed.
     */
    private float volume;
    private boolean vibration;
    private int illustNo;
    private boolean alarmOn;
    /**
     * The only long field. It defaults to 0 and, like every field here, is saved unchanged, with
     * no conversion to or from hour and minute.
     */
    private long onceAlarmTime;
	/**
	 * Defaults to UNSET (-1), the same as voiceRandomFlag.
	 */
	private int alarmGroup;
    /**
     * The five extra strings default to "". They have public setters but no public getters, so
     * reading one takes realmGet$extraN.
     */
    private String extra1;
    private String extra2;
    private String extra3;
    private String extra4;
    private String extra5;




    /**
     * Sets every field explicitly, even those equal to Java's defaults, so the non-zero defaults
     * stand out: volume 1.0f, and UNSET (-1) for voiceRandomFlag and alarmGroup. The id is written
     * through realmSet$id because there is no setId.
     */
    public AlarmSetting(){
        realmSet$id(0);
        setName("");
        setHour(0);
        setMinute(0);
        setSnooze(0);
	    setIsMonday(false);
	    setIsTuesday(false);
	    setIsWednesday(false);
	    setIsThursday(false);
	    setIsFriday(false);
	    setIsSaturday(false);
	    setIsSunday(false);
	    setVoice1No(0);
	    setVoice2No(0);
	    setVoice3No(0);
	    setVoiceRandomFlag(UNSET);
	    setVolume(1.0f);
	    setVibration(false);
	    setIllustNo(0);
	    setAlarmOn(false);

	    setOnceAlarmTime(0);
	    setAlarmGroup(UNSET);

	    setExtra1("");
	    setExtra2("");
	    setExtra3("");
	    setExtra4("");
	    setExtra5("");
    }

    // *****Getterメソッド*****

    public String getName(){
        return this.realmGet$name();
    }

    public int getHour(){
        return this.realmGet$hour();
    }

    public int getMinute(){
        return this.realmGet$minute();
    }

    public int getSnooze(){
        return this.realmGet$snooze();
    }

    public boolean getIsMonday(){
        return this.realmGet$isMonday();
    }

    public boolean getIsTuesday(){
        return this.realmGet$isTuesday();
    }

    public boolean getIsWednesday(){
        return this.realmGet$isWednesday();
    }

    public boolean getIsThursday(){
        return this.realmGet$isThursday();
    }

    public boolean getIsFriday(){
        return this.realmGet$isFriday();
    }

    public boolean getIsSaturday(){
        return this.realmGet$isSaturday();
    }

    public boolean getIsSunday(){
        return this.realmGet$isSunday();
    }

    public int getVoice1No(){
        return this.realmGet$voice1No();
    }

    public int getVoice2No(){
        return this.realmGet$voice2No();
    }

    public int getVoice3No(){
        return this.realmGet$voice3No();
    }

    /**
     * Returns -1 (UNSET) unless a value was set after construction.
     */
    public int getVoiceRandomFlag(){
        return this.realmGet$voiceRandomFlag();
    }

    public float getVolume(){
        return this.realmGet$volume();
    }

    public boolean getVibration(){
        return this.realmGet$vibration();
    }

    public int getIllustNo(){
	    return realmGet$illustNo();
    }

    public boolean getAlarmOn(){
        return this.realmGet$alarmOn();
    }

    /**
     * Returns 0 unless setOnceAlarmTime stored another value.
     */
    public long getOnceAlarmTime(){
        return this.realmGet$onceAlarmTime();
    }

    /**
     * Returns -1 (UNSET) until setAlarmGroup stores something else.
     */
    public int getAlarmGroup() {
        return this.realmGet$alarmGroup();
    }

	public int getId(){
        return this.realmGet$id();
    }

    // *****Setterメソッド*****

    public void setName(String name){
        this.realmSet$name(name);
    }

    public void setHour(int hour){
        this.realmSet$hour(hour);
    }

    public void setMinute(int minute){
        this.realmSet$minute(minute);
    }

    public void setSnooze(int snooze){
        this.realmSet$snooze(snooze);
    }

    public void setIsMonday(boolean isMonday){
        this.realmSet$isMonday(isMonday);
    }

    public void setIsTuesday(boolean isTuesday){
        this.realmSet$isTuesday(isTuesday);
    }

    public void setIsWednesday(boolean isWednesday){
        this.realmSet$isWednesday(isWednesday);
    }

    public void setIsThursday(boolean isThursday){
        this.realmSet$isThursday(isThursday);
    }

    public void setIsFriday(boolean isFriday){
        this.realmSet$isFriday(isFriday);
    }

    public void setIsSaturday(boolean isSaturday){
        this.realmSet$isSaturday(isSaturday);
    }

    public void setIsSunday(boolean isSunday){
        this.realmSet$isSunday(isSunday);
    }

    public void setVoice1No(int voice1No){
        this.realmSet$voice1No(voice1No);
    }

    public void setVoice2No(int voice2No){
        this.realmSet$voice2No(voice2No);
    }

    public void setVoice3No(int voice3No){
        this.realmSet$voice3No(voice3No);
    }

    public void setVoiceRandomFlag(int voiceRandomFlag){
        this.realmSet$voiceRandomFlag(voiceRandomFlag);
    }

    public void setVolume(float volume){
        this.realmSet$volume(volume);
    }

    public void setVibration(boolean vibration){
        this.realmSet$vibration(vibration);
    }

    public void setIllustNo(int illustNo){
	    this.realmSet$illustNo(illustNo);
    }

    public void setAlarmOn(boolean alarmOn){
        this.realmSet$alarmOn(alarmOn);
    }

    public void setOnceAlarmTime(long onceAlarmTime){
        this.realmSet$onceAlarmTime(onceAlarmTime);
    }

    public void setAlarmGroup(int alarmGroup) {
        this.realmSet$alarmGroup(alarmGroup);
    }

    public void setExtra1(String extra1){
        this.realmSet$extra1(extra1);
    }

    public void setExtra2(String extra2){
        this.realmSet$extra2(extra2);
    }

    public void setExtra3(String extra3){
        this.realmSet$extra3(extra3);
    }

    public void setExtra4(String extra4){
        this.realmSet$extra4(extra4);
    }

    public void setExtra5(String extra5){
        this.realmSet$extra5(extra5);
    }

    @Override
    public String toString() {
        // For a fresh instance, the output starts AlarmSetting{id=0, name='', hour=0, minute=0,
        // snooze=0 and shows voiceRandomFlag=-1, volume=1.0 and alarmGroup=-1. The alarmOn field
        // prints under the label isAlarmON. Extras print without quotes, so an empty one appears
        // as extra1=.
        return "AlarmSetting{" +
    	        "id=" + realmGet$id() +
    	        ", name='" + realmGet$name() + '\'' +
    	        ", hour=" + realmGet$hour() +
    	        ", minute=" + realmGet$minute() +
    	        ", snooze=" + realmGet$snooze() +
    	        ", isMonday=" + realmGet$isMonday() +
    	        ", isTuesday=" + realmGet$isTuesday() +
    	        ", isWednesday=" + realmGet$isWednesday() +
    	        ", isThursday=" + realmGet$isThursday() +
    	        ", isFriday=" + realmGet$isFriday() +
    	        ", isSaturday=" + realmGet$isSaturday() +
    	        ", isSunday=" + realmGet$isSunday() +
    	        ", voice1No=" + realmGet$voice1No() +
    	        ", voice2No=" + realmGet$voice2No() +
    	        ", voice3No=" + realmGet$voice3No() +
    	        ", voiceRandomFlag=" + realmGet$voiceRandomFlag() +
    	        ", volume=" + realmGet$volume() +
    	        ", vibration=" + realmGet$vibration() +
    	        ", illustNo=" + realmGet$illustNo() +
    	        ", isAlarmON=" + realmGet$alarmOn() +
    	        ", onceAlarmTime=" + realmGet$onceAlarmTime() +
    	        ", alarmGroup=" + realmGet$alarmGroup() +
    	        ", extra1=" + realmGet$extra1() +
		        ", extra2=" + realmGet$extra2() +
		        ", extra3=" + realmGet$extra3() +
		        ", extra4=" + realmGet$extra4() +
		        ", extra5=" + realmGet$extra5() +
		        '}';
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Realm accessor implementations

    public int realmGet$id() {
	    // Each realmGet$/realmSet$ pair below reads or writes one field directly, with no checks.
	    // The public getters and setters add nothing on top, so changing how a field behaves means
	    // changing its accessor here.
	    return id;
    }

    public void realmSet$id(int id) {
	    this.id = id;
    }

    public String realmGet$name() {
	    return name;
    }

    public void realmSet$name(String name) {
	    // A null passed to setName is stored as null; only the constructor guarantees "".
	    this.name = name;
    }

    public int realmGet$hour() {
	    return hour;
    }

    public void realmSet$hour(int hour) {
	    this.hour = hour;
    }

    public int realmGet$minute() {
	    return minute;
    }

    public void realmSet$minute(int minute) {
	    this.minute = minute;
    }

    public int realmGet$snooze() {
	    return snooze;
    }

    public void realmSet$snooze(int snooze) {
	    this.snooze = snooze;
    }

    public boolean realmGet$isMonday() {
	    return isMonday;
    }

    public void realmSet$isMonday(boolean isMonday) {
	    this.isMonday = isMonday;
    }

    public boolean realmGet$isTuesday() {
	    return isTuesday;
    }

    public void realmSet$isTuesday(boolean isTuesday) {
	    this.isTuesday = isTuesday;
    }

    public boolean realmGet$isWednesday() {
	    return isWednesday;
    }

    public void realmSet$isWednesday(boolean isWednesday) {
	    this.isWednesday = isWednesday;
    }

    public boolean realmGet$isThursday() {
	    return isThursday;
    }

    public void realmSet$isThursday(boolean isThursday) {
	    this.isThursday = isThursday;
    }

    public boolean realmGet$isFriday() {
	    return isFriday;
    }

    public void realmSet$isFriday(boolean isFriday) {
	    this.isFriday = isFriday;
    }

    public boolean realmGet$isSaturday() {
	    return isSaturday;
    }

    public void realmSet$isSaturday(boolean isSaturday) {
	    this.isSaturday = isSaturday;
    }

    public boolean realmGet$isSunday() {
	    return isSunday;
    }

    public void realmSet$isSunday(boolean isSunday) {
	    this.isSunday = isSunday;
    }

    public int realmGet$voice1No() {
	    return voice1No;
    }

    public void realmSet$voice1No(int voice1No) {
	    this.voice1No = voice1No;
    }

    public int realmGet$voice2No() {
	    return voice2No;
    }

    public void realmSet$voice2No(int voice2No) {
	    this.voice2No = voice2No;
    }

    public int realmGet$voice3No() {
	    return voice3No;
    }

    public void realmSet$voice3No(int voice3No) {
	    this.voice3No = voice3No;
    }

    public int realmGet$voiceRandomFlag() {
	    return voiceRandomFlag;
    }

    public void realmSet$voiceRandomFlag(int voiceRandomFlag) {
	    this.voiceRandomFlag = voiceRandomFlag;
    }

    public float realmGet$volume() {
	    return volume;
    }

    public void realmSet$volume(float volume) {
	    this.volume = volume;
    }

    public boolean realmGet$vibration() {
	    return vibration;
    }

    public void realmSet$vibration(boolean vibration) {
	    this.vibration = vibration;
    }

    public int realmGet$illustNo() {
	    return illustNo;
    }

    public void realmSet$illustNo(int illustNo) {
	    this.illustNo = illustNo;
    }

    public boolean realmGet$alarmOn() {
	    return alarmOn;
    }

    public void realmSet$alarmOn(boolean alarmOn) {
	    this.alarmOn = alarmOn;
    }

    public long realmGet$onceAlarmTime() {
	    return onceAlarmTime;
    }

    public void realmSet$onceAlarmTime(long onceAlarmTime) {
	    this.onceAlarmTime = onceAlarmTime;
    }

    public int realmGet$alarmGroup() {
	    return alarmGroup;
    }

    public void realmSet$alarmGroup(int alarmGroup) {
	    this.alarmGroup = alarmGroup;
    }

    public String realmGet$extra1() {
	    return extra1;
    }

    public void realmSet$extra1(String extra1) {
	    // Written by setExtra1 and read only through this pair and toString, since there is no
	    // getExtra1.
	    this.extra1 = extra1;
    }

    public String realmGet$extra2() {
	    return extra2;
    }

    public void realmSet$extra2(String extra2) {
	    this.extra2 = extra2;
    }

    public String realmGet$extra3() {
	    return extra3;
    }

    public void realmSet$extra3(String extra3) {
	    this.extra3 = extra3;
    }

    public String realmGet$extra4() {
	    return extra4;
    }

    public void realmSet$extra4(String extra4) {
	    this.extra4 = extra4;
    }

    public String realmGet$extra5() {
	    return extra5;
    }

    public void realmSet$extra5(String extra5) {
	    this.extra5 = extra5;
    }
}
