/*
 * Returns an upper-case country code from the telephony network. It falls back to the default
 * locale when there is no telephony service or the network code is null or empty. For example,
 * "us" becomes "US", and an empty locale country gives an empty string.
 */
package utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class CountryUtils {

    // The telephony network's country, else the locale's.
    public static String getCountryCode(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephonyManager == null ? null : telephonyManager.getNetworkCountryIso();
        if(country == null || country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        return country.toUpperCase();
    }
}
