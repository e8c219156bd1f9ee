/*
 * Groups payment method codes into aliases; each check accepts two integer codes as one method.
 */
package com.bellenor.cd.api.ipws;

/*
Aliasy druhu platby
 */
public abstract class IpwsEnumsIpws$PAYMENT_METHOD {
    public static boolean isNaklik(int i) {
        return i == 9 || i == 12;
    }

    public static boolean isGooglePay(int i) {
        return i == 11 || i == 14;
    }
}
