/*
 * Keeps one Realm record of a stamp: its unlock progress, an achievement count and six integer
 * reward slots, plus five spare text slots. The constructor zeroes every int and empties every
 * String. After that, progress, count and rewards are changed through write* methods and read
 * through read* methods, each of which only calls the matching setter or getter. The id is
 * reachable only through setId and getId.
 */
package jp.dranonex.gridmanalarm.model;

import io.realm.RealmObject;

/**
 * スタンプ用モデル
 */
public class StampData extends RealmObject {

    /** 各プロパティ */
    private int id;
    /**
     * No bounds are applied; any int, including a negative one, is stored as given.
     */
    private int progress; //解禁状況
    /**
     * A plain int counter; no method here increments it, so counting up is left to callers.
     */
    private int archivementCount; //解放回数
    /**
     * reward1 to reward6 are separate fields rather than an array. Adding a slot therefore means a
     * new field, setter, getter, write/read pair, constructor line and toString entry.
     */
    private int reward1;
    private int reward2;
    private int reward3;
    private int reward4;
    private int reward5;
    private int reward6;
    /* 予備 */

    private String extra1;
    private String extra2;
    private String extra3;
    private String extra4;
    private String extra5;


    /**
     * The no-argument constructor that Realm requires; assigning 0 and empty strings here leaves a
     * freshly built stamp fully initialised before it is saved.
     */
    public StampData(){
        this.setId(0);
        this.setProgress(0);
        this.setArchivementCount(0);
        this.setReward1(0);
        this.setReward2(0);
        this.setReward3(0);
        this.setReward4(0);
        this.setReward5(0);
        this.setReward6(0);
        this.setExtra1("");
        this.setExtra2("");
        this.setExtra3("");
        this.setExtra4("");
        this.setExtra5("");

    }


    /**
     * No value is quoted; a new instance prints as StampData{id=0, progress=0, archivementCount=0,
     * reward1=0, ..., extra5=}.
     */
    @Override
    public String toString() {
        return "StampData{" +
            "id=" + getId() +
            ", progress=" + getProgress() +
            ", archivementCount=" + getArchivementCount() +
            ", reward1=" + getReward1() +
            ", reward2=" + getReward2() +
            ", reward3=" + getReward3() +
            ", reward4=" + getReward4() +
            ", reward5=" + getReward5() +
            ", reward6=" + getReward6() +
            ", extra1=" + getExtra1() +
            ", extra2=" + getExtra2() +
            ", extra3=" + getExtra3() +
            ", extra4=" + getExtra4() +
            ", extra5=" + getExtra5() +
            '}';
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }

    public void setArchivementCount(int archivementCount) {
        this.archivementCount = archivementCount;
    }

    public int getArchivementCount() {
        return archivementCount;
    }

    public void setReward1(int reward1) {
        this.reward1 = reward1;
    }

    public int getReward1() {
        return reward1;
    }

    public void setReward2(int reward2) {
        this.reward2 = reward2;
    }

    public int getReward2() {
        return reward2;
    }

    public void setReward3(int reward3) {
        this.reward3 = reward3;
    }

    public int getReward3() {
        return reward3;
    }

    public void setReward4(int reward4) {
        this.reward4 = reward4;
    }

    public int getReward4() {
        return reward4;
    }

    public void setReward5(int reward5) {
        this.reward5 = reward5;
    }

    public int getReward5() {
        return reward5;
    }

    public void setReward6(int reward6) {
        this.reward6 = reward6;
    }

    public int getReward6() {
        return reward6;
    }

    public void setExtra1(String extra1) {
        this.extra1 = extra1;
    }

    public String getExtra1() {
        return extra1;
    }

    public void setExtra2(String extra2) {
        this.extra2 = extra2;
    }

    public String getExtra2() {
        return extra2;
    }

    public void setExtra3(String extra3) {
        this.extra3 = extra3;
    }

    public String getExtra3() {
        return extra3;
    }

    public void setExtra4(String extra4) {
        this.extra4 = extra4;
    }

    public String getExtra4() {
        return extra4;
    }

    public void setExtra5(String extra5) {
        this.extra5 = extra5;
    }

    public String getExtra5() {
        return extra5;
    }

    /** 書き込み */

    public void writeExtra1(String extra){
        // Each writer forwards directly to the matching setter without checks.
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
     * Overwrites rather than accumulates: calling writeProgress(5) and then writeProgress(3)
     * leaves 3.
     */
    public void writeProgress(int progress){
        setProgress(progress);
    }

    /**
     * Also a plain overwrite. To add one, a caller must read the current count, add one and write
     * the sum back, for example 4 becomes 5.
     */
    public void writeArchivementCount(int archivementCount){
        setArchivementCount(archivementCount);
    }

    public void writeReward1(int reward1){
        setReward1(reward1);
    }

    public void writeReward2(int reward2){
        setReward2(reward2);
    }

    public void writeReward3(int reward3){
        setReward3(reward3);
    }

    public void writeReward4(int reward4){
        setReward4(reward4);
    }

    public void writeReward5(int reward5){
        setReward5(reward5);
    }

    public void writeReward6(int reward6){
        setReward6(reward6);
    }


    /** 読み出し */

    public int readProgress(){
        // Each read* method returns the matching getter's value unchanged.
        return getProgress();
    }

    public int readArchivementCount(){
        return getArchivementCount();
    }

    public int readReward1(){
        return getReward1();
    }

    public int readReward2(){
        return getReward2();
    }

    public int readReward3(){
        return getReward3();
    }

    public int readReward4(){
        return getReward4();
    }

    public int readReward5(){
        return getReward5();
    }

    public int readReward6(){
        return getReward6();
    }
}
