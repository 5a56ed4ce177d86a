/*
 * Entry point for setup options passed to init. It currently ignores its argument, null included,
 * and changes no state.
 */
package jp.co.weltalin.android.mobileinsight.internal.setup;

/**
 * Applies the setup options given to init. No option is defined yet, so nothing changes.
 */
public class SdkSetup {

    public static void apply(String options) {
    }
}
