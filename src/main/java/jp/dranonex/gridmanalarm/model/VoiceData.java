/*
 * Holds one voice record as a Realm-persisted object: each non-static field becomes a stored
 * column, and the plain getters and setters read and write it. Most fields are flags, counters,
 * and int values keyed by time band, day of week and a five-by-six illustration grid, none of
 * which this class interprets. The only logic is isLocked, which picks an unlock slot from
 * categoryID and hands it to VariableClass.isRecheckCompleted, and toString, which dumps every
 * field through the getters. On a managed instance, setters must run inside a Realm write
 * transaction, or Realm throws.
 */
package jp.dranonex.gridmanalarm.model;

import android.content.Context;

import io.realm.RealmObject;

import jp.dranonex.gridmanalarm.etc.VariableClass;

/**
 * ボイス用のオブジェクトです
 */
public class VoiceData extends RealmObject {
    /**
     * Plain int with no Realm annotation here, so Realm enforces no uniqueness on it; it is read
     * by getId and printed first in toString.
     */
    private int id;

    /**
     * The boolean flags from here through obbFlag are independent of each other; a new object
     * holds false in each, and nothing in this class ties one flag to another.
     */
    private boolean homeTapFlag;

    private boolean wakeupFlag;

    private boolean soineFlag;

    private boolean soineTalkFlag;

    private boolean soineBreath;

    private boolean systemFlag;

    private boolean timerFlag;

    private boolean albumFlag;

    private boolean obbFlag;

    /**
     * The only field isLocked reads to make its decision; for example, categoryID 3001 sends slot
     * 1 to the recheck, while the default 0 skips the check entirely.
     */
    private int categoryID;

    private boolean unlocked;

    /**
     * String columns start as empty strings, so the getters on a new object return an empty string
     * rather than null until a setter stores something else; setters store whatever they receive,
     * null included.
     */
    private String name = "";

    private String script = "";

    private int time;

    private String directory = "";

    private int alarmCount;

    private int albumCount;

    private int timerCount;

    private String fileName = "";

    private boolean wakeupRandomFlag;

    private boolean timerRandomFlag;

    /**
     * The five time-band values and the nine day values that follow from weekMon are ints with no
     * range enforced here; a new object holds 0 in each.
     */
    private int timeMorning;

    private int timeDaytime;

    private int timeNight;

    private int timeMidnight;

    private int timeExtra;

    private int weekMon;

    private int weekTue;

    private int weekWed;

    private int weekThu;

    private int weekFri;

    private int weekSat;

    private int weekSun;

    private int weekHol;

    private int weekExtra;

    /**
     * Thirty ints named by a row letter A to E and a column letter A to F, followed by illustAll;
     * the class only stores and returns them, so their meaning comes from the callers.
     */
    private int illustAA;

    private int illustAB;

    private int illustAC;

    private int illustAD;

    private int illustAE;

    private int illustAF;

    private int illustBA;

    private int illustBB;

    private int illustBC;

    private int illustBD;

    private int illustBE;

    private int illustBF;

    private int illustCA;

    private int illustCB;

    private int illustCC;

    private int illustCD;

    private int illustCE;

    private int illustCF;

    private int illustDA;

    private int illustDB;

    private int illustDC;

    private int illustDD;

    private int illustDE;

    private int illustDF;

    private int illustEA;

    private int illustEB;

    private int illustEC;

    private int illustED;

    private int illustEE;

    private int illustEF;

    private int illustAll;

    /**
     * An int with no uniqueness enforced here, so two records can hold the same sort number.
     */
    private int albumSortNo;

    /**
     * Five spare string columns, each defaulting to an empty string like the other string fields.
     */
    private String extra1 = "";

    private String extra2 = "";

    private String extra3 = "";

    private String extra4 = "";

    private String extra5 = "";

    /**
     * Static, so Realm keeps no column for it; it is public and not final, so any code can
     * reassign the one shared value for every caller. Nothing in this class reads it.
     */
    public static int DEFAULT_LIMIT = 1000;

    // ---------- GETTER ----------
    public int getId(){return id;}

    /**
     * Reads no field and returns true for every record, whatever its flags or category.
     */
    public boolean isAvailable(){return true;}

    public boolean isHomeTapFlag(){return homeTapFlag;}

    public boolean isWakeupFlag(){return wakeupFlag;}

    public boolean isSoineFlag(){return soineFlag;}

    public boolean isSoineTalkFlag(){return soineTalkFlag;}

    public boolean isSoineBreath(){return soineBreath;}

    public boolean isSystemFlag(){return systemFlag;}

    public boolean isTimerFlag(){return timerFlag;}

    public boolean isAlbumFlag(){return albumFlag;}

    public boolean isObbFlag(){return obbFlag;}

    public int getCategoryID(){return categoryID;}

    /**
     * Reports only the persisted column; no category check runs here.
     */
    public boolean isUnlocked(){return unlocked;}

    public String getName(){return name;}

    public String getScript(){return script;}

    public int getTime(){return time;}

    public int getAlarmCount(){return alarmCount;}

    public int getAlbumCount(){return albumCount;}

    public int getTimerCount(){return timerCount;}

    /**
     * Returned exactly as stored; no path joining or separator handling happens in this class.
     */
    public String getDirectory(){return directory;}

    public String getFileName(){return fileName;}

    public boolean isWakeupRandomFlag(){return wakeupRandomFlag;}

    public boolean isTimerRandomFlag(){return timerRandomFlag;}

    public int getTimeMorning(){return timeMorning;}

    public int getTimeDaytime(){return timeDaytime;}

    public int getTimeNight(){return timeNight;}

    public int getTimeMidnight(){return timeMidnight;}

    public int getTimeExtra(){return timeExtra;}

    public int getWeekMon(){return weekMon;}

    public int getWeekTue(){return weekTue;}

    public int getWeekWed(){return weekWed;}

    public int getWeekThu(){return weekThu;}

    public int getWeekFri(){return weekFri;}

    public int getWeekSat(){return weekSat;}

    public int getWeekSun(){return weekSun;}

    public int getWeekHol(){return weekHol;}

    public int getWeekExtra(){return weekExtra;}

    public int getIllustAA(){return illustAA;}

    public int getIllustAB(){return illustAB;}

    public int getIllustAC(){return illustAC;}

    public int getIllustAD(){return illustAD;}

    public int getIllustAE(){return illustAE;}

    public int getIllustAF(){return illustAF;}

    public int getIllustBA(){return illustBA;}

    public int getIllustBB(){return illustBB;}

    public int getIllustBC(){return illustBC;}

    public int getIllustBD(){return illustBD;}

    public int getIllustBE(){return illustBE;}

    public int getIllustBF(){return illustBF;}

    public int getIllustCA(){return illustCA;}

    public int getIllustCB(){return illustCB;}

    public int getIllustCC(){return illustCC;}

    public int getIllustCD(){return illustCD;}

    public int getIllustCE(){return illustCE;}

    public int getIllustCF(){return illustCF;}

    public int getIllustDA(){return illustDA;}

    public int getIllustDB(){return illustDB;}

    public int getIllustDC(){return illustDC;}

    public int getIllustDD(){return illustDD;}

    public int getIllustDE(){return illustDE;}

    public int getIllustDF(){return illustDF;}

    public int getIllustEA(){return illustEA;}

    public int getIllustEB(){return illustEB;}

    public int getIllustEC(){return illustEC;}

    public int getIllustED(){return illustED;}

    public int getIllustEE(){return illustEE;}

    public int getIllustEF(){return illustEF;}

    public int getIllustAll(){return illustAll;}

    public int getAlbumSortNo(){return albumSortNo;}

    public String getExtra1(){return extra1;}

    public String getExtra2(){return extra2;}

    public String getExtra3(){return extra3;}

    public String getExtra4(){return extra4;}

    public String getExtra5(){return extra5;}


    // ---------- SETTER ----------
    public void setHomeTapFlag(boolean homeTapFlag){this.homeTapFlag = homeTapFlag;}

    public void setWakeupFlag(boolean wakeupFlag){this.wakeupFlag = wakeupFlag;}

    public void setSoineFlag(boolean soineFlag){this.soineFlag = soineFlag;}

    public void setSoineTalkFlag(boolean soineTalkFlag){this.soineTalkFlag = soineTalkFlag;}

    public void setSoineBreath(boolean soineBreath){this.soineBreath = soineBreath;}

    public void setSystemFlag(boolean systemFlag){this.systemFlag = systemFlag;}

    public void setTimerFlag(boolean timerFlag){this.timerFlag = timerFlag;}

    public void setAlbumFlag(boolean albumFlag){this.albumFlag = albumFlag;}

    public void setObbFlag(boolean obbFlag){this.obbFlag = obbFlag;}

    /**
     * Changing this alters the next isLocked answer, since isLocked rereads categoryID on each
     * call and caches nothing.
     */
    public void setCategoryID(int categoryID){this.categoryID = categoryID;}

    public void setUnlocked(boolean unlocked){this.unlocked = unlocked;}

    /**
     * Stores the argument as given; passing null replaces the empty-string default, and toString
     * then prints null between the quotes.
     */
    public void setName(String name){this.name = name;}

    public void setScript(String script){this.script = script;}

    /**
     * Setters here assign without validation or range checks, so any int, negatives included, is
     * stored as given.
     */
    public void setTime(int time){this.time = time;}

    public void setDirectory(String directory){this.directory = directory;}

    public void setFileName(String fileName){this.fileName = fileName;}

    public void setWakeupRandomFlag(boolean wakeupRandomFlag){this.wakeupRandomFlag = wakeupRandomFlag;}

    public void setTimerRandomFlag(boolean timerRandomFlag){this.timerRandomFlag = timerRandomFlag;}

    public void setTimeMorning(int timeMorning){this.timeMorning = timeMorning;}

    public void setTimeDaytime(int timeDaytime){this.timeDaytime = timeDaytime;}

    public void setTimeNight(int timeNight){this.timeNight = timeNight;}

    public void setTimeMidnight(int timeMidnight){this.timeMidnight = timeMidnight;}

    public void setTimeExtra(int timeExtra){this.timeExtra = timeExtra;}

    public void setWeekMon(int weekMon){this.weekMon = weekMon;}

    public void setWeekTue(int weekTue){this.weekTue = weekTue;}

    public void setWeekWed(int weekWed){this.weekWed = weekWed;}

    public void setWeekThu(int weekThu){this.weekThu = weekThu;}

    public void setWeekFri(int weekFri){this.weekFri = weekFri;}

    public void setWeekSat(int weekSat){this.weekSat = weekSat;}

    public void setWeekSun(int weekSun){this.weekSun = weekSun;}

    public void setWeekExtra(int weekExtra){this.weekExtra = weekExtra;}

    public void setIllustAA(int illustAA){this.illustAA = illustAA;}

    public void setIllustAB(int illustAB){this.illustAB = illustAB;}

    public void setIllustAC(int illustAC){this.illustAC = illustAC;}

    public void setIllustAD(int illustAD){this.illustAD = illustAD;}

    public void setIllustAE(int illustAE){this.illustAE = illustAE;}

    public void setIllustAF(int illustAF){this.illustAF = illustAF;}

    public void setIllustBA(int illustBA){this.illustBA = illustBA;}

    public void setIllustBB(int illustBB){this.illustBB = illustBB;}

    public void setIllustBC(int illustBC){this.illustBC = illustBC;}

    public void setIllustBD(int illustBD){this.illustBD = illustBD;}

    public void setIllustBE(int illustBE){this.illustBE = illustBE;}

    public void setIllustBF(int illustBF){this.illustBF = illustBF;}

    public void setIllustCA(int illustCA){this.illustCA = illustCA;}

    public void setIllustCB(int illustCB){this.illustCB = illustCB;}

    public void setIllustCC(int illustCC){this.illustCC = illustCC;}

    public void setIllustCD(int illustCD){this.illustCD = illustCD;}

    public void setIllustCE(int illustCE){this.illustCE = illustCE;}

    public void setIllustCF(int illustCF){this.illustCF = illustCF;}

    public void setIllustDA(int illustDA){this.illustDA = illustDA;}

    public void setIllustDB(int illustDB){this.illustDB = illustDB;}

    public void setIllustDC(int illustDC){this.illustDC = illustDC;}

    public void setIllustDD(int illustDD){this.illustDD = illustDD;}

    public void setIllustDE(int illustDE){this.illustDE = illustDE;}

    public void setIllustDF(int illustDF){this.illustDF = illustDF;}

    public void setIllustEA(int illustEA){this.illustEA = illustEA;}

    public void setIllustEB(int illustEB){this.illustEB = illustEB;}

    public void setIllustEC(int illustEC){this.illustEC = illustEC;}

    public void setIllustED(int illustED){this.illustED = illustED;}

    public void setIllustEE(int illustEE){this.illustEE = illustEE;}

    public void setIllustEF(int illustEF){this.illustEF = illustEF;}

    /**
     * Stored independently of the thirty grid values; nothing here recomputes it from them.
     */
    public void setIllustAll(int illustAll){this.illustAll = illustAll;}

    public void setAlbumSortNo(int albumSortNo){this.albumSortNo = albumSortNo;}

    public void setExtra1(String extra1){this.extra1 = extra1;}

    public void setExtra2(String extra2){this.extra2 = extra2;}

    public void setExtra3(String extra3){this.extra3 = extra3;}

    public void setExtra4(String extra4){this.extra4 = extra4;}

    public void setExtra5(String extra5){this.extra5 = extra5;}

    /**
     * ロックされていない場合はアンロック済みとみなしtrueを返す
     */
    public boolean isLocked(Context context){
        // Categories 2001 and 2002 defer to unlock slot 0, and categories 3001 and 3002 defer to
        // slot 1. The result is whatever VariableClass.isRecheckCompleted reports for that slot, so true
        // here means the slot counts as unlocked. The stored unlocked field is never read by this
        // method.
        if (getCategoryID() == 2001 || getCategoryID() == 2002) {
            // The context is passed on only in these two branches; the fall-through return never
            // uses it.
            return VariableClass.isRecheckCompleted(context, 0);
        } else if (getCategoryID() == 3001 || getCategoryID() == 3002) {
            // Tested after the 2001 and 2002 check, so the branches never overlap; for example,
            // 3002 reaches here and asks about slot 1.
            return VariableClass.isRecheckCompleted(context, 1);
        }
        // Every other category, including 0 on a new object, is treated as unlocked without
        // consulting any stored state or the context.
        return true;
    }

    /**
     * Builds the string by calling each getter, so on a managed object every field is read through
     * Realm; if that object has been deleted or its Realm closed, the first getter call throws.
     */
    @Override
    public String toString() {
        // Keys switch from camelCase to snake_case from time_morning onward, and only name, script
        // and fileName are wrapped in single quotes; anything that parses this text depends on
        // that exact format.
        return "VoiceData{" +
                "id=" + getId() +
                ", homeTapFlag=" + isHomeTapFlag() +
                ", wakeupFlag=" + isWakeupFlag() +
                ", soineFlag=" + isSoineFlag() +
                ", soineTalkFlag=" + isSoineTalkFlag() +
                ", soineBreath=" + isSoineBreath() +
                ", systemFlag=" + isSystemFlag() +
                ", timerFlag=" + isTimerFlag() +
                ", albumFlag=" + isAlbumFlag() +
                ", obbFlag=" + isObbFlag() +
                ", categoryID=" + getCategoryID() +
                ", unlocked=" + isUnlocked() +
                ", name='" + getName() + '\'' +
                ", script='" + getScript() + '\'' +
                ", time=" + getTime() +
                ", directory=" + getDirectory() +
                ", alarmCount=" + getAlarmCount() +
                ", albumCount=" + getAlbumCount() +
                ", timerCount=" + getTimerCount() +
                ", fileName='" + getFileName() + '\'' +
                ", wakeupRandomFlag=" + isWakeupRandomFlag() +
                ", timerRandomFlag=" + isTimerRandomFlag() +
                ", time_morning=" + getTimeMorning() +
                ", time_daytime=" + getTimeDaytime() +
                ", time_night=" + getTimeNight() +
                ", time_midnight=" + getTimeMidnight() +
                ", time_extra=" + getTimeExtra() +
                ", week_mon=" + getWeekMon() +
                ", week_tue=" + getWeekTue() +
                ", week_wed=" + getWeekWed() +
                ", week_thu=" + getWeekThu() +
                ", week_fri=" + getWeekFri() +
                ", week_sat=" + getWeekSat() +
                ", week_sun=" + getWeekSun() +
                ", week_hol=" + getWeekHol() +
                ", week_extra=" + getWeekExtra() +
                ", illust_a_a=" + getIllustAA() +
                ", illust_a_b=" + getIllustAB() +
                ", illust_a_c=" + getIllustAC() +
                ", illust_a_d=" + getIllustAD() +
                ", illust_a_e=" + getIllustAE() +
                ", illust_a_f=" + getIllustAF() +
                ", illust_b_a=" + getIllustBA() +
                ", illust_b_b=" + getIllustBB() +
                ", illust_b_c=" + getIllustBC() +
                ", illust_b_d=" + getIllustBD() +
                ", illust_b_e=" + getIllustBE() +
                ", illust_b_f=" + getIllustBF() +
                ", illust_c_a=" + getIllustCA() +
                ", illust_c_b=" + getIllustCB() +
                ", illust_c_c=" + getIllustCC() +
                ", illust_c_d=" + getIllustCD() +
                ", illust_c_e=" + getIllustCE() +
                ", illust_c_f=" + getIllustCF() +
                ", illust_d_a=" + getIllustDA() +
                ", illust_d_b=" + getIllustDB() +
                ", illust_d_c=" + getIllustDC() +
                ", illust_d_d=" + getIllustDD() +
                ", illust_d_e=" + getIllustDE() +
                ", illust_d_f=" + getIllustDF() +
                ", illust_e_a=" + getIllustEA() +
                ", illust_e_b=" + getIllustEB() +
                ", illust_e_c=" + getIllustEC() +
                ", illust_e_d=" + getIllustED() +
                ", illust_e_e=" + getIllustEE() +
                ", illust_e_f=" + getIllustEF() +
                ", illust_all=" + getIllustAll() +
                ", album_sortNo=" + getAlbumSortNo() +
                ", extra1=" + getExtra1() +
                ", extra2=" + getExtra2() +
                ", extra3=" + getExtra3() +
                ", extra4=" + getExtra4() +
                ", extra5=" + getExtra5() +
                '}';
    }
}
