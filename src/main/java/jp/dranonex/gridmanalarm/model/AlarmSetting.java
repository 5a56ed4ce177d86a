package jp.dranonex.gridmanalarm.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Alarm stored in Realm. The public getters and setters delegate to the short accessors at the
 * bottom, which decide which field each one touches.
 */
public class AlarmSetting extends RealmObject {

	/**
	 * UNSET (-1) is the default for voiceRandomFlag and alarmGroup. These constants are not final,
	 * so assigning to one changes the defaults of every instance created afterwards.
	 */
	public static int UNSET=-1;
	public static int ZERO=0;
	public static int ONE=1;
	public static int TWO=2;
	public static int THREE=3;
	public static int FOUR=4;


    /**
     * The constructor sets the primary key to 0. A second new object still at 0 collides with the
     * first when both are stored.
     */
    @PrimaryKey
    private int id;
    private String name;
    private int hour;
    private int minute;
    private int snooze;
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
    private int voiceRandomFlag;
    private float volume;
    private boolean vibration;
    private int illustNo;
    private boolean alarmOn;
    private long onceAlarmTime;
	private int alarmGroup;
    private String extra1;
    private String extra2;
    private String extra3;
    private String extra4;
    private String extra5;




    public AlarmSetting(){
        a(0);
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
	    // UNSET (-1) is used here instead of 0, so a stored 0 stays distinguishable from a value
	    // that was never set.
	    setVoiceRandomFlag(UNSET);
	    // Volume starts at full, 1.0f. All weekday flags start off, so a new alarm repeats on no
	    // day.
	    setVolume(1.0f);
	    setVibration(false);
	    setIllustNo(0);
	    setAlarmOn(false);

	    setOnceAlarmTime(0);
	    setAlarmGroup(UNSET);

	    // Strings start empty rather than null.
	    setExtra1("");
	    setExtra2("");
	    setExtra3("");
	    setExtra4("");
	    setExtra5("");
    }

    // *****Getterメソッド*****

    public String getName(){
        return this.e();
    }

    public int getHour(){
        return this.f();
    }

    public int getMinute(){
        return this.g();
    }

    public int getSnooze(){
        return this.h();
    }

    public boolean getIsMonday(){
        return this.i();
    }

    public boolean getIsTuesday(){
        return this.j();
    }

    public boolean getIsWednesday(){
        return this.k();
    }

    public boolean getIsThursday(){
        return this.l();
    }

    public boolean getIsFriday(){
        return this.m();
    }

    public boolean getIsSaturday(){
        return this.n();
    }

    public boolean getIsSunday(){
        return this.o();
    }

    public int getVoice1No(){
        return this.p();
    }

    public int getVoice2No(){
        return this.q();
    }

    public int getVoice3No(){
        return this.r();
    }

    public int getVoiceRandomFlag(){
        return this.s();
    }

    public float getVolume(){
        return this.t();
    }

    public boolean getVibration(){
        return this.u();
    }

    public int getIllustNo(){
	    return v();
    }

    public boolean getAlarmOn(){
        return this.w();
    }

    public long getOnceAlarmTime(){
        return this.x();
    }

    public int getAlarmGroup() {
        return this.y();
    }

	public int getId(){
        return this.a();
    }

    // *****Setterメソッド*****

    public void setName(String name){
        // Overloads of a() choose the field by parameter type: a(String) writes name, a(boolean)
        // isMonday, a(float) volume, a(long) onceAlarmTime and a(int) id. Changing an argument's
        // type silently changes which field is written.
        this.a(name);
    }

    public void setHour(int hour){
        this.b(hour);
    }

    public void setMinute(int minute){
        this.c(minute);
    }

    public void setSnooze(int snooze){
        this.d(snooze);
    }

    public void setIsMonday(boolean isMonday){
        this.a(isMonday);
    }

    public void setIsTuesday(boolean isTuesday){
        this.b(isTuesday);
    }

    public void setIsWednesday(boolean isWednesday){
        this.c(isWednesday);
    }

    public void setIsThursday(boolean isThursday){
        this.d(isThursday);
    }

    public void setIsFriday(boolean isFriday){
        this.e(isFriday);
    }

    public void setIsSaturday(boolean isSaturday){
        this.f(isSaturday);
    }

    public void setIsSunday(boolean isSunday){
        this.g(isSunday);
    }

    public void setVoice1No(int voice1No){
        // e(int) writes voice1No, while e(boolean) writes isFriday and e(String) writes extra4.
        // The same pattern applies to f, g and h.
        this.e(voice1No);
    }

    public void setVoice2No(int voice2No){
        this.f(voice2No);
    }

    public void setVoice3No(int voice3No){
        this.g(voice3No);
    }

    public void setVoiceRandomFlag(int voiceRandomFlag){
        this.h(voiceRandomFlag);
    }

    public void setVolume(float volume){
        this.a(volume);
    }

    public void setVibration(boolean vibration){
        this.h(vibration);
    }

    public void setIllustNo(int illustNo){
	    // i(int) writes illustNo, while i(boolean) writes alarmOn.
	    this.i(illustNo);
    }

    public void setAlarmOn(boolean alarmOn){
        this.i(alarmOn);
    }

    public void setOnceAlarmTime(long onceAlarmTime){
        this.a(onceAlarmTime);
    }

    public void setAlarmGroup(int alarmGroup) {
        this.j(alarmGroup);
    }

    public void setExtra1(String extra1){
        this.b(extra1);
    }

    public void setExtra2(String extra2){
        this.c(extra2);
    }

    public void setExtra3(String extra3){
        this.d(extra3);
    }

    public void setExtra4(String extra4){
        this.e(extra4);
    }

    public void setExtra5(String extra5){
        this.f(extra5);
    }

    @Override
    public String toString() {
        // This goes through the accessors rather than the fields, so it also prints correct values
        // for a managed object.
        return "AlarmSetting{" +
    	        "id=" + a() +
    	        ", name='" + e() + '\'' +
    	        ", hour=" + f() +
    	        ", minute=" + g() +
    	        ", snooze=" + h() +
    	        ", isMonday=" + i() +
    	        ", isTuesday=" + j() +
    	        ", isWednesday=" + k() +
    	        ", isThursday=" + l() +
    	        ", isFriday=" + m() +
    	        ", isSaturday=" + n() +
    	        ", isSunday=" + o() +
    	        ", voice1No=" + p() +
    	        ", voice2No=" + q() +
    	        ", voice3No=" + r() +
    	        ", voiceRandomFlag=" + s() +
    	        ", volume=" + t() +
    	        ", vibration=" + u() +
    	        ", illustNo=" + v() +
    	        ", isAlarmON=" + w() +
    	        ", onceAlarmTime=" + x() +
    	        ", alarmGroup=" + y() +
    	        ", extra1=" + z() +
		        ", extra2=" + A() +
		        ", extra3=" + B() +
		        ", extra4=" + C() +
		        ", extra5=" + D() +
		        '}';
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Realm accessor implementations

    public int a() {
	    return id;
    }

    /**
     * Realm rejects changing the primary key of a managed object, so set this before the object is
     * stored.
     */
    public void a(int id) {
	    this.id = id;
    }

    public String e() {
	    return name;
    }

    public void a(String name) {
	    this.name = name;
    }

    public int f() {
	    return hour;
    }

    public void b(int hour) {
	    this.hour = hour;
    }

    public int g() {
	    return minute;
    }

    public void c(int minute) {
	    this.minute = minute;
    }

    public int h() {
	    return snooze;
    }

    public void d(int snooze) {
	    this.snooze = snooze;
    }

    public boolean i() {
	    return isMonday;
    }

    public void a(boolean isMonday) {
	    this.isMonday = isMonday;
    }

    public boolean j() {
	    return isTuesday;
    }

    public void b(boolean isTuesday) {
	    this.isTuesday = isTuesday;
    }

    public boolean k() {
	    return isWednesday;
    }

    public void c(boolean isWednesday) {
	    this.isWednesday = isWednesday;
    }

    public boolean l() {
	    return isThursday;
    }

    public void d(boolean isThursday) {
	    this.isThursday = isThursday;
    }

    public boolean m() {
	    return isFriday;
    }

    public void e(boolean isFriday) {
	    this.isFriday = isFriday;
    }

    public boolean n() {
	    return isSaturday;
    }

    public void f(boolean isSaturday) {
	    this.isSaturday = isSaturday;
    }

    public boolean o() {
	    return isSunday;
    }

    public void g(boolean isSunday) {
	    this.isSunday = isSunday;
    }

    public int p() {
	    return voice1No;
    }

    public void e(int voice1No) {
	    this.voice1No = voice1No;
    }

    public int q() {
	    return voice2No;
    }

    public void f(int voice2No) {
	    this.voice2No = voice2No;
    }

    public int r() {
	    return voice3No;
    }

    public void g(int voice3No) {
	    this.voice3No = voice3No;
    }

    public int s() {
	    return voiceRandomFlag;
    }

    public void h(int voiceRandomFlag) {
	    this.voiceRandomFlag = voiceRandomFlag;
    }

    public float t() {
	    return volume;
    }

    public void a(float volume) {
	    this.volume = volume;
    }

    public boolean u() {
	    return vibration;
    }

    public void h(boolean vibration) {
	    this.vibration = vibration;
    }

    public int v() {
	    return illustNo;
    }

    /**
     * The parameter named imgId is stored in illustNo.
     */
    public void i(int imgId) {
	    this.illustNo = imgId;
    }

    public boolean w() {
	    return alarmOn;
    }

    public void i(boolean alarmOn) {
	    this.alarmOn = alarmOn;
    }

    public long x() {
	    return onceAlarmTime;
    }

    public void a(long onceAlarmTime) {
	    this.onceAlarmTime = onceAlarmTime;
    }

    public int y() {
	    return alarmGroup;
    }

    public void j(int alarmGroup) {
	    this.alarmGroup = alarmGroup;
    }

    /**
     * z() through D() return extra1 through extra5. Their setters are b(String) through f(String).
     */
    public String z() {
	    return extra1;
    }

    public void b(String extra1) {
	    this.extra1 = extra1;
    }

    public String A() {
	    return extra2;
    }

    public void c(String extra2) {
	    this.extra2 = extra2;
    }

    public String B() {
	    return extra3;
    }

    public void d(String extra3) {
	    this.extra3 = extra3;
    }

    public String C() {
	    return extra4;
    }

    public void e(String extra4) {
	    this.extra4 = extra4;
    }

    public String D() {
	    return extra5;
    }

    public void f(String extra5) {
	    this.extra5 = extra5;
    }
}
