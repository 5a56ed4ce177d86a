package jp.dranonex.gridmanalarm.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/**
 * App-wide settings stored in Realm. The fields are read through accessors, as in the other
 * models.
 */
public class MainSetting extends RealmObject {

	/**
	 * These constants are not final, so assigning to UNSET changes the default that later
	 * constructors store.
	 */
	public static int UNSET=-1;
	public static int ZERO=0;
	public static int ONE=1;
	public static int TWO=2;
	public static int THREE=3;
	public static int FOUR=4;

	public static final int NONE=-1, RANDOM=0, CHARA1=1, CHARA2=2, CHARA3=3, CHARA4=4;
	public static final int VOICE_OFF=-1, VOICE_ALL=0, VOICE_CHARA1=1, VOICE_CHARA2=2, VOICE_CHARA3=3, VOICE_CHARA4=4;
	public static final int RANDOM_FLAG_OFF=-1, ROLE_TYPE_1=1, ROLE_TYPE_2=2, ROLE_TYPE_3=3, ROLE_TYPE_4=4;

    @PrimaryKey
    private int id;
    private int homeIllustNo;
    private int randomTopWallpaperFlag;
    private int systemVoice;
    private boolean doneTutorial;
    private Date installDate;
    private Date lastStartupDate;
    private String primaryTag;
    private String secondaryTag;
    private String tertiaryTag;
    private String quaternaryTag;
    private String quinaryTag;

    /**
     * id stays at 0 and installDate and lastStartupDate stay null until they are set. homeIllustNo
     * starts at 1.
     */
    public MainSetting(){

        setHomeIllustNo(1);
        // Calls c() directly rather than the setter, so creating an instance leaves the static
        // pendingWallpaperFlag unchanged.
        c(UNSET);
        setSystemVoice(0);
        setDoneTutorial(false);
        setPrimaryTag("");
        setSecondaryTag("");
        setTertiaryTag("");
        setQuaternaryTag("");
        setQuinaryTag("");
    }

    // *****Getterメソッド*****


	public int getHomeIllustNo(){
        return e();
    }

    /**
     * Once any instance has been set, this returns the process-wide pendingWallpaperFlag for every
     * instance, whatever each one stores. For example, after setting 5 on one object, another
     * object storing 2 still returns 5.
     */
    public int getRandomTopWallpaperFlag(){
        // 直近に設定された値があればそちらを優先する
        if(pendingWallpaperFlag != -1)
	        return pendingWallpaperFlag;

        return f();
    }

    public int getSystemVoice(){
        return g();
    }

    public boolean getDoneTutorial(){
        return h();
    }

    // *****Setterメソッド*****


    public void setHomeIllustNo(int homeIllustNo) {
	    b(homeIllustNo);
    }

	public void setSystemVoice(int systemVoice){
        d(systemVoice);
    }

    public void setDoneTutorial(boolean doneTutorial){
        a(doneTutorial);
    }

    public void setInstallDate(Date installDate){
        a(installDate);
    }

    public void setLastStartupDate(Date lastStartupDate){
        b(lastStartupDate);
    }

    /**
     * Static, so it is shared by all instances and lost when the process restarts, after which the
     * stored value is read again. Setting -1 makes reads fall back to the stored field.
     */
    static int pendingWallpaperFlag = -1;
	public void setRandomTopWallpaperFlag(int randomTopWallpaperFlag){
		// The Realm field is written first. If that write throws, for example outside a write
		// transaction, the cached value stays unchanged.
		c(randomTopWallpaperFlag);
		pendingWallpaperFlag = randomTopWallpaperFlag;
	}

    public void setPrimaryTag(String primaryTag){
        a(primaryTag);
    }

    public void setSecondaryTag(String secondaryTag){
        // b(String) writes secondaryTag, while b(int) writes homeIllustNo and b(Date) writes
        // lastStartupDate. Likewise c(String) writes tertiaryTag and c(int) writes
        // randomTopWallpaperFlag.
        b(secondaryTag);
    }

    public void setTertiaryTag(String tertiaryTag){
        c(tertiaryTag);
    }

    public void setQuaternaryTag(String quaternaryTag){
        d(quaternaryTag);
    }

    public void setQuinaryTag(String quinaryTag){
        e(quinaryTag);
    }

////////////Realm accessor implementations
	public int a() {
		return id;
	}

	public void a(int id) {
		this.id = id;
	}

	public int e() {
		return homeIllustNo;
	}

	public void b(int homeIllustNo) {
		this.homeIllustNo = homeIllustNo;
	}

	public int f() {
		return randomTopWallpaperFlag;
	}

	public void c(int randomTopWallpaperFlag) {
		this.randomTopWallpaperFlag = randomTopWallpaperFlag;
	}

	public int g() {
		return systemVoice;
	}

	public void d(int systemVoice) {
		this.systemVoice = systemVoice;
	}

	public boolean h() {
		return doneTutorial;
	}

	public void a(boolean doneTutorial) {
		this.doneTutorial = doneTutorial;
	}

	public Date i() {
		return installDate;
	}

	public void a(Date installDate) {
		this.installDate = installDate;
	}

	public Date j() {
		return lastStartupDate;
	}

	public void b(Date lastStartupDate) {
		this.lastStartupDate = lastStartupDate;
	}

	public String k() {
		return primaryTag;
	}

	public void a(String primaryTag) {
		this.primaryTag = primaryTag;
	}

	public String l() {
		return secondaryTag;
	}

	public void b(String secondaryTag) {
		this.secondaryTag = secondaryTag;
	}

	public String m() {
		return tertiaryTag;
	}

	public void c(String tertiaryTag) {
		this.tertiaryTag = tertiaryTag;
	}

	public String n() {
		return quaternaryTag;
	}

	public void d(String quaternaryTag) {
		this.quaternaryTag = quaternaryTag;
	}

	public String o() {
		return quinaryTag;
	}

	public void e(String quinaryTag) {
		this.quinaryTag = quinaryTag;
	}

	@Override
    public String toString() {
        return "MainSetting{" +
                "id=" + a() +
                ", homeIllustNo=" + e() +
                ", randomTopWallpaperFlag=" + f() +
                ", systemVoice=" + g() +
                ", doneTutorial=" + h() +
                ", installDate=" + i() +
                ", lastStartupDate=" + j() +
                '}';
    }
}
