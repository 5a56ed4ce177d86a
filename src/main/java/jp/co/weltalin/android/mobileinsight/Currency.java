/*
 * Fixed set of currency constants, each pairing an ISO 4217 code with a subunit flag; the private
 * constructor limits instances to these eight.
 */
package jp.co.weltalin.android.mobileinsight;

import jp.co.weltalin.android.mobileinsight.util.Constants;

public final class Currency {

    private String code = Constants.DEFAULT_VALUE;
    private boolean hasSubunit = true;

    private Currency(String code, boolean hasSubunit) {
        this.code = code;
        this.hasSubunit = hasSubunit;
    }

    public static final Currency JPY = new Currency("JPY", true);
    public static final Currency USD = new Currency("USD", true);
    public static final Currency GBP = new Currency("GBP", true);
    public static final Currency EUR = new Currency("EUR", true);
    public static final Currency CNY = new Currency("CNY", true);
    public static final Currency KRW = new Currency("KRW", true);
    public static final Currency SGD = new Currency("SGD", true);
    public static final Currency IDR = new Currency("IDR", true);

    public String getCode() {
        return code;
    }

    /**
     * Inverts hasSubunit, so a currency constructed with true reports false here.
     */
    public boolean isWholeUnit() {
        return hasSubunit == false;
    }
}
