/*
 * Holds a boolean as an int: 1 for true, 0 for false, and -1 when the no-argument constructor left
 * it unset.
 */
package jp.co.weltalin.android.mobileinsight.util;

public class IntFlag {
    private int value = -1;

    public IntFlag() {

    }

    public IntFlag(boolean flag) {
        setFromBoolean(flag);
    }

    private int toInt(boolean flag) {
        return flag ? 1 : 0;
    }

    public int getValue() {
        return value;
    }

    public void setFromBoolean(boolean flag) {
        this.value = toInt(flag);
    }
}
