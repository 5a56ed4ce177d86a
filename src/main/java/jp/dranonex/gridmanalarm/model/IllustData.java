/*
 * Persists one illustration as a Realm object keyed by illustNo. It holds a name, two category
 * numbers, unlock, album, favourite, hidden and asset flags, four path or name strings, an unlock
 * level, five spare strings and a checked flag. Public getters and setters delegate to
 * single-letter accessors that each read or write one field. Because the setters pick an overload
 * by parameter type, a(int), a(String) and a(boolean) write three different fields. Only some
 * fields have public getters; the others are read through the letter accessors, while checked is
 * read and written directly.
 */
package jp.dranonex.gridmanalarm.model;

import android.content.Context;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class IllustData extends RealmObject {

    @PrimaryKey
    private int illustNo;
    private String name;
    private int category;
    private int illustCategory;
    private boolean unlockFlag;
    private boolean albumFlag;
    private boolean favoriteFlag;
    private boolean hiddenFlag;
    private boolean assetFlag;
    private String thumbnailPath;
    private String assetName;
    private String illustPath;
    private String previewPath;
    private int unlockLevel;
    private String extra1;
    private String extra2;
    private String extra3;
    private String extra4;
    private String extra5;
    /** VariableClass.allItemsChecked の確認済みフラグ (解放状態とは別). */
    private boolean checked;


    /**
     * Gives every string field "" and every number and flag 0 or false. checked is not set here
     * and keeps Java's default, false. illustNo is written through a(0) because there is no
     * setIllustNo.
     */
    public IllustData(){
        a(0);
        setName("");
        setCategory(0);
	    setIllustCategory(0);
        setUnlockFlag(false);
        setAlbumFlag(false);
        setFavoriteFlag(false);
        setHiddenFlag(false);
	    setAssetFlag(false);
        setPreviewPath("");
        setThumbnailPath("");
        setAssetName("");
        setIllustPath("");
        setUnlockLevel(0);
        setExtra1("");
        setExtra2("");
        setExtra3("");
        setExtra4("");
        setExtra5("");
    }

    // *****Getterメソッド*****
	public int getIllustNo() {
		return this.a();
	}

	public String getName(){
        return this.e();
    }

    public int getIllustCategory(){
	    return this.g();
    }

    /**
     * Returns checked as last passed to setChecked, or false if it was never set.
     */
    public boolean isChecked(Context context){
        return checked;
    }

    public void setChecked(boolean checked){
        this.checked = checked;
    }

    /**
     * Returns unlockFlag through h(), the value last given to setUnlockFlag.
     */
    public boolean unLockFlagIsEnabled(Context context){
        return h();
    }

    public boolean getAssetFlag(){
        return l();
    }

    public String getPreviewPath(){
        return m();
    }

	public String getThumbnailPath(){
        return n();
    }

	public String getAssetName() {
		return o();
	}

	public String getIllustPath(){
		return p();
	}

	public int getUnlockLevel(){
        return q();
    }


    // *****Setterメソッド*****
    public void setName(String name){
        // The overload decides the field: a String argument writes name, while the int in the
        // constructor's a(0) writes illustNo. For example, "5" sets name and 5 sets illustNo.
        this.a(name);
    }

    public void setCategory(int category){
        this.b(category);
    }

    public void setIllustCategory(int illustCategory) {
        this.c(illustCategory);
    }

    /**
     * d(int) writes unlockLevel, whereas d(boolean) writes hiddenFlag and d(String) writes
     * assetName.
     */
    public void setUnlockLevel(int unlockLevel){
        this.d(unlockLevel);
    }

    /**
     * The boolean overloads a, b, c, d and e write unlockFlag, albumFlag, favoriteFlag, hiddenFlag
     * and assetFlag, in that order.
     */
    public void setUnlockFlag(boolean unlockFlag){
        this.a(unlockFlag);
    }

    public void setAlbumFlag(boolean albumFlag){
        this.b(albumFlag);
    }

    public void setFavoriteFlag(boolean favoriteFlag){
        this.c(favoriteFlag);
    }

    public void setHiddenFlag(boolean hiddenFlag) {
        this.d(hiddenFlag);
    }

    public void setAssetFlag(boolean assetFlag) {
        this.e(assetFlag);
    }

    /**
     * The String overloads b, c, d and e write previewPath, thumbnailPath, assetName and
     * illustPath, and f to j write extra1 to extra5.
     */
    public void setPreviewPath(String previewPath){
        this.b(previewPath);
    }

    public void setThumbnailPath(String thumbnailPath){
        this.c(thumbnailPath);
    }

    public void setAssetName(String assetName) {
        this.d(assetName);
    }

    public void setIllustPath(String illustPath) {
        this.e(illustPath);
    }

    public void setExtra1(String extra1){
        this.f(extra1);
    }

    public void setExtra2(String extra2){
        this.g(extra2);
    }

    public void setExtra3(String extra3){
        this.h(extra3);
    }

    public void setExtra4(String extra4){
        this.i(extra4);
    }

    public void setExtra5(String extra5){
        this.j(extra5);
    }

    @Override
    public String toString() {
        // Omits favoriteFlag, hiddenFlag, previewPath, assetName, unlockLevel and checked. For a
        // fresh instance it starts IllustData{illustNo=0, name='', category=0, illustCategory= 0.
        return "IllustData{" +
                "illustNo=" + a() +
                ", name='" + e() + '\'' +
                ", category=" + f() +
		        ", illustCategory= " + g() +
                ", unlockFlag=" + h() +
                ", albumFlag=" + i() +
		        ", assetFlag=" + l() +
                ", thumbnailPath='" + n() + '\'' +
                ", illustPath='" + p() + '\'' +
                ", extra1=" + r() +
                ", extra2=" + s() +
                ", extra3=" + t() +
                ", extra4=" + u() +
                ", extra5=" + v() +
                '}';
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Realm accessor implementations

    public int a() {
	    // Readers by letter: a illustNo, e name, f category, g illustCategory, h unlockFlag, i
	    // albumFlag, j favoriteFlag, l assetFlag, m previewPath, n thumbnailPath, o assetName, p
	    // illustPath, q unlockLevel, r to v extra1 to extra5, and k hiddenFlag. category and
	    // favoriteFlag have no public getter, so f() and j() are their only readers.
	    return illustNo;
    }

    public void a(int illustNo) {
	    this.illustNo = illustNo;
    }

    public String e() {
	    return name;
    }

    public void a(String name) {
	    this.name = name;
    }

    public int f() {
	    return category;
    }

    public void b(int category) {
	    this.category = category;
    }

    public int g() {
	    return illustCategory;
    }

	public void c(int illustCategory) {
		this.illustCategory = illustCategory;
	}

    public boolean h() {
	    return unlockFlag;
    }

    public void a(boolean unlockFlag) {
	    this.unlockFlag = unlockFlag;
    }

    public boolean i() {
	    return albumFlag;
    }

    public void b(boolean albumFlag) {
	    this.albumFlag = albumFlag;
    }

    public boolean j() {
	    return favoriteFlag;
    }

    public void c(boolean favoriteFlag) {
	    this.favoriteFlag = favoriteFlag;
    }

    public boolean l() {
        return assetFlag;
    }

    public void e(boolean assetFlag) {
		this.assetFlag = assetFlag;
	}

    public String m() {
        return previewPath;
    }

    public void b(String previewPath) {
        this.previewPath = previewPath;
    }

    public String n() {
	    return thumbnailPath;
    }

    public void c(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String o() {
        return assetName;
    }

    public void d(String assetName) {
        this.assetName = assetName;
    }

    public String p() {
	    return illustPath;
    }

    public void e(String illustPath) {
        this.illustPath = illustPath;
    }

    public int q() {
        return unlockLevel;
    }

    public void d(int unlockLevel) {
        this.unlockLevel = unlockLevel;
    }

    public String r() {
	    return extra1;
    }

    public void f(String extra1) {
	    this.extra1 = extra1;
    }

    public String s() {
	    return extra2;
    }

    public void g(String extra2) {
	    this.extra2 = extra2;
    }

    public String t() {
	    return extra3;
    }

    public void h(String extra3) {
	    this.extra3 = extra3;
    }

    public String u() {
	    return extra4;
    }

    public void i(String extra4) {
	    this.extra4 = extra4;
    }

    public String v() {
	    return extra5;
    }

    public void j(String extra5) {
	    this.extra5 = extra5;
    }

    public boolean k() {
	    // The only reader of hiddenFlag; no public getter returns it.
	    return hiddenFlag;
    }

    public void d(boolean hiddenFlag) {
	    this.hiddenFlag = hiddenFlag;
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
}
