/*
 * Sets the active network through the test support and checks both the type constant and the nt=
 * string that NetworkUtils reports for it.
 */
package com.webank.mbank.ocr.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.webank.mbank.ocr.OcrTestSupport.network;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    private String type(int type, int subtype) {
        // A negative type clears the active network, which reads as NONE.
        network(type, subtype);
        Context context = RuntimeEnvironment.getApplication();
        return NetworkUtils.getNetworkType(context) + " " + NetworkUtils.getNetworkInfo(context);
    }

    @Test
    public void networkTypeComesFromTheActiveNetworkAndItsMobileSubtype() {
        assertEquals("NETWORK_NONE nt=NONE", type(-1, 0));
        assertEquals("NETWORK_WIFI nt=WIFI", type(ConnectivityManager.TYPE_WIFI, 0));
        assertEquals("NETWORK_3G nt=3G", type(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA));
        assertEquals("NETWORK_4G nt=4G", type(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
        // Ethernet, neither Wi-Fi nor mobile, falls to OTHER; for mobile the subtype picks 3G for
        // HSPA and 4G for LTE.
        assertEquals("NETWORK_OTHER nt=OTHER", type(ConnectivityManager.TYPE_ETHERNET, 0));
    }
}
