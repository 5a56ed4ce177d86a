/*
 * Persists app-wide settings as a Realm object: home illustration number, a random top-wallpaper
 * flag, system voice, tutorial state, install and last-startup dates, and five tag strings. The
 * wallpaper flag works differently from the rest. Its setter writes both the stored field and a
 * static pendingWallpaperFlag, and its getter returns the static whenever it isn't -1. So a value
 * set on one instance shows through every instance until -1 is set again or the process ends. All
 * other getters and setters pass straight through realmGet$/realmSet$ accessors.
 */
package jp.dranonex.gridmanalarm.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class MainSetting extends RealmObject {

	/**
	 * UNSET is -1 and ZERO to FOUR equal 0 to 4; they are public statics and not final.
	 */
	public static int UNSET=-1;
	public static int ZERO=0;
	public static int ONE=1;
	public static int TWO=2;
	public static int THREE=3;
	public static int FOUR=4;

	/**
	 * The three final groups reuse the same numbers. NONE, VOICE_OFF and RANDOM_FLAG_OFF are all
	 * -1, and CHARA1, VOICE_CHARA1 and ROLE_TYPE_1 are all 1, so a stored int alone doesn't show
	 * which group it came from. The ROLE_TYPE group has no 0.
	 */
	public static final int NONE=-1, RANDOM=0, CHARA1=1, CHARA2=2, CHARA3=3, CHARA4=4;
	public static final int VOICE_OFF=-1, VOICE_ALL=0, VOICE_CHARA1=1, VOICE_CHARA2=2, VOICE_CHARA3=3, VOICE_CHARA4=4;
	public static final int RANDOM_FLAG_OFF=-1, ROLE_TYPE_1=1, ROLE_TYPE_2=2, ROLE_TYPE_3=3, ROLE_TYPE_4=4;

    /**
     * The constructor doesn't set id and there is no public setter, so it stays 0 unless
     * realmSet$id is called.
     */
    @PrimaryKey
    private int id;
    private int homeIllustNo;
    private int randomTopWallpaperFlag;
    private int systemVoice;
    private boolean doneTutorial;
    /**
     * The two dates have setters but no public getters, and the constructor doesn't set them, so
     * each stays null until its setter is called.
     */
    private Date installDate;
    private Date lastStartupDate;
    /**
     * The five tags default to "" and have no public getters; toString doesn't print them.
     */
    private String primaryTag;
    private String secondaryTag;
    private String tertiaryTag;
    private String quaternaryTag;
    private String quinaryTag;

    /**
     * homeIllustNo defaults to 1, while systemVoice defaults to 0.
     */
    public MainSetting(){

        setHomeIllustNo(1);
        // Calls realmSet$randomTopWallpaperFlag directly rather than the setter, so creating an
        // instance leaves the static pendingWallpaperFlag unchanged.
        realmSet$randomTopWallpaperFlag(UNSET);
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
        return realmGet$homeIllustNo();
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

        return realmGet$randomTopWallpaperFlag();
    }

    public int getSystemVoice(){
        return realmGet$systemVoice();
    }

    public boolean getDoneTutorial(){
        return realmGet$doneTutorial();
    }

    // *****Setterメソッド*****


    public void setHomeIllustNo(int homeIllustNo) {
	    realmSet$homeIllustNo(homeIllustNo);
    }

	public void setSystemVoice(int systemVoice){
        realmSet$systemVoice(systemVoice);
    }

    public void setDoneTutorial(boolean doneTutorial){
        realmSet$doneTutorial(doneTutorial);
    }

    public void setInstallDate(Date installDate){
        realmSet$installDate(installDate);
    }

    public void setLastStartupDate(Date lastStartupDate){
        realmSet$lastStartupDate(lastStartupDate);
    }

    /**
     * Package-private and shared by every instance. A value of -1, which equals UNSET and
     * RANDOM_FLAG_OFF, means nothing is pending. It lives only in memory, so after a process
     * restart the getters return each instance's stored field again.
     */
    static int pendingWallpaperFlag = -1;
	public void setRandomTopWallpaperFlag(int randomTopWallpaperFlag){
		realmSet$randomTopWallpaperFlag(randomTopWallpaperFlag);
		// Passing -1 clears the override: after setRandomTopWallpaperFlag(-1) on any instance,
		// each instance's getter returns its own stored value again.
		pendingWallpaperFlag = randomTopWallpaperFlag;
	}

    public void setPrimaryTag(String primaryTag){
        realmSet$primaryTag(primaryTag);
    }

    public void setSecondaryTag(String secondaryTag){
        realmSet$secondaryTag(secondaryTag);
    }

    public void setTertiaryTag(String tertiaryTag){
        realmSet$tertiaryTag(tertiaryTag);
    }

    public void setQuaternaryTag(String quaternaryTag){
        realmSet$quaternaryTag(quaternaryTag);
    }

    public void setQuinaryTag(String quinaryTag){
        realmSet$quinaryTag(quinaryTag);
    }

////////////Realm accessor implementations
	public int realmGet$id() {
		return id;
	}

	public void realmSet$id(int id) {
		this.id = id;
	}

	public int realmGet$homeIllustNo() {
		return homeIllustNo;
	}

	public void realmSet$homeIllustNo(int homeIllustNo) {
		this.homeIllustNo = homeIllustNo;
	}

	public int realmGet$randomTopWallpaperFlag() {
		return randomTopWallpaperFlag;
	}

	public void realmSet$randomTopWallpaperFlag(int randomTopWallpaperFlag) {
		this.randomTopWallpaperFlag = randomTopWallpaperFlag;
	}

	public int realmGet$systemVoice() {
		return systemVoice;
	}

	public void realmSet$systemVoice(int systemVoice) {
		this.systemVoice = systemVoice;
	}

	public boolean realmGet$doneTutorial() {
		return doneTutorial;
	}

	public void realmSet$doneTutorial(boolean doneTutorial) {
		this.doneTutorial = doneTutorial;
	}

	public Date realmGet$installDate() {
		return installDate;
	}

	public void realmSet$installDate(Date installDate) {
		this.installDate = installDate;
	}

	public Date realmGet$lastStartupDate() {
		return lastStartupDate;
	}

	public void realmSet$lastStartupDate(Date lastStartupDate) {
		this.lastStartupDate = lastStartupDate;
	}

	public String realmGet$primaryTag() {
		return primaryTag;
	}

	public void realmSet$primaryTag(String primaryTag) {
		this.primaryTag = primaryTag;
	}

	public String realmGet$secondaryTag() {
		return secondaryTag;
	}

	public void realmSet$secondaryTag(String secondaryTag) {
		this.secondaryTag = secondaryTag;
	}

	public String realmGet$tertiaryTag() {
		return tertiaryTag;
	}

	public void realmSet$tertiaryTag(String tertiaryTag) {
		this.tertiaryTag = tertiaryTag;
	}

	public String realmGet$quaternaryTag() {
		return quaternaryTag;
	}

	public void realmSet$quaternaryTag(String quaternaryTag) {
		this.quaternaryTag = quaternaryTag;
	}

	public String realmGet$quinaryTag() {
		return quinaryTag;
	}

	public void realmSet$quinaryTag(String quinaryTag) {
		this.quinaryTag = quinaryTag;
	}

	@Override
    public String toString() {
        return "MainSetting{" +
                "id=" + realmGet$id() +
                ", homeIllustNo=" + realmGet$homeIllustNo() +
                ", randomTopWallpaperFlag=" + realmGet$randomTopWallpaperFlag() +
                ", systemVoice=" + realmGet$systemVoice() +
                ", doneTutorial=" + realmGet$doneTutorial() +
                ", installDate=" + realmGet$installDate() +
                ", lastStartupDate=" + realmGet$lastStartupDate() +
                '}';
    }
}
