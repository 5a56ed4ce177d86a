/*
 * DEFAULT_VALUE is null, so a field initialised from it starts out unset.
 */
package jp.co.weltalin.android.mobileinsight.util;

public class Constants {

    public static final String DEFAULT_VALUE = null;
}
