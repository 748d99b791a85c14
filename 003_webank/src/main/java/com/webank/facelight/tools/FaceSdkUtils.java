/*
 * Static helpers for the face SDK: an emulator score from build properties checked against a
 * configured threshold, the device id and network type, a base64 check, RSA wrapping of an AES key
 * with a public key read from a raw resource, and Float values kept in one private preferences
 * file. The methods share no state except that preferences file, which getPreference and
 * putPreference both open under the same name, so they can be called in any order.
 */
package com.webank.facelight.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import com.webank.facelight.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class FaceSdkUtils {
    private static final String PREFERENCES = "wbcf_face_config";

    /**
     * Counts the signs of an emulator in the build and the device; at the emulator score threshold
     * from the config (3 unless the config says otherwise) the device counts as an emulator.
     */
    public static boolean isEmulator(Context context) {
        // Each of the six checks below adds at most one, so the score runs from 0 to 6.
        int score = 0;
        if (Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("unknown")) {
            score++;
        }
        if (Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")) {
            score++;
        }
        if (Build.MANUFACTURER.contains("Genymotion")) {
            score++;
        }
        if (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) {
            score++;
        }
        if ("google_sdk".equals(Build.PRODUCT) || Build.PRODUCT.startsWith("sdk")) {
            score++;
        }
        if (Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")) {
            score++;
        }
        float threshold;
        try {
            // A threshold that does not parse as a number falls back to 3; for example, a score of
            // 3 against a configured "2.5" counts as an emulator, since 3 >= 2.5.
            threshold = Float.parseFloat(WbCloudFaceVerifySdk.getInstance().getLightEmulatorScore());
        } catch (NumberFormatException e) {
            threshold = 3;
        }
        return score >= threshold;
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The network the device is on: "wifi", "mobile", "other" or "none".
     */
    public static String getDeviceStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated like having no active network, so the result
        // is "none" rather than an exception.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Any other connected network type reports "other".
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : "other";
    }

    public static boolean isBase64(String str) {
        // Null and whitespace-only strings are rejected before the regex, so an empty input is
        // never reported as base64.
        if (str == null || str.trim().isEmpty()) {
            return false;
        }
        // Whitespace is stripped first, so base64 wrapped over several lines still passes the
        // length and alphabet checks.
        String compact = str.replaceAll("\\s", "");
        // The length must be a multiple of 4, and padding may appear only at the end and at most
        // twice; for example, "abcd" passes this step while "abc" fails on length.
        if (compact.length() % 4 != 0 || !compact.matches("[A-Za-z0-9+/]*={0,2}")) {
            return false;
        }
        try {
            // The decoder has the last word: a string that passes the regex but still fails to
            // decode returns false through the catch.
            Base64.decode(compact, Base64.DEFAULT);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Wraps the AES key with the RSA public key in raw/idap_rsa_public_key (PEM), base64 encoded.
     */
    public static String encryptAesKey(Context context, byte[] aesKey) throws Exception {
        String pem = readRaw(context, R.raw.idap_rsa_public_key);
        // Strips the PEM header and footer lines and all whitespace, leaving only the base64 body
        // of the key.
        String body = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        // The body is decoded as an X.509 public key; a resource that is not an RSA public key in
        // that form throws out of this method.
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(body, Base64.DEFAULT)));
        // PKCS#1 v1.5 padding limits the input to the key length in bytes minus 11, so the AES key
        // must stay under that; for example, 245 bytes for a 2048-bit key.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // NO_WRAP keeps the result on a single line with no inserted line breaks.
        return Base64.encodeToString(cipher.doFinal(aesKey), Base64.NO_WRAP);
    }

    private static String readRaw(Context context, int id) throws IOException {
        // try-with-resources closes the raw stream whether the read succeeds or throws.
        try (InputStream in = context.getResources().openRawResource(id)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded as UTF-8 only after all of them are read, so a multi-byte
            // character split across two chunks stays intact.
            return out.toString("UTF-8");
        }
    }

    /**
     * Reads a saved Float; the default is a Float too.
     */
    public static Object getPreference(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // Callers must pass a Float default; the cast fails for any other type.
        return sp.getFloat(key, (Float) defaultObject);
    }

    /**
     * Like getPreference, this stores Float values only; the value must be a Float for the cast to
     * succeed.
     */
    public static void putPreference(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putFloat(key, (Float) value);
        // apply writes to disk in the background, while the new value is visible at once to later
        // reads through the same preferences.
        editor.apply();
    }
}
