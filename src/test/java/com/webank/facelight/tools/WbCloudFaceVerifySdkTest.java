/*
 * Exercises WbCloudFaceVerifySdk.init and its login against the server from StandInServer.start(),
 * which FaceRoutes answers, and turns every login callback into a string in events. Each test
 * starts with a fresh singleton and server. In these tests init never gets past the licence check,
 * so tests that need the later checks or the login then call the private
 * checkOrderAndCompareParams by reflection with the same bundle, and expect the licence failure
 * first and their own outcome second. Parameter failures arrive synchronously, while login and
 * config answers reach the main looper, which awaitMain pumps. The ID-number validator is also
 * tested directly.
 */
package com.webank.facelight.tools;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner;
import com.webank.facelight.ui.FaceVerifyStatus;
import com.webank.stubs.FaceRoutes;
import com.webank.stubs.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WbCloudFaceVerifySdkTest {
    /**
     * IdentifyCardValidate returns this number unchanged, as the validation test asserts, so the
     * ID check does not stop the flows that use it; FaceVerifyHostTest reuses it.
     */
    public static final String ID_NO = "110101199003071233";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One entry per login callback, in arrival order: "success" or "code domain reason", compared
     * by index in the tests.
     */
    private final List<String> events = new ArrayList<>();
    private StandInServer server;
    private FaceRoutes routes;
    private WbCloudFaceVerifySdk sdk;

    private final WbCloudFaceVeirfyLoginListner listener = new WbCloudFaceVeirfyLoginListner() {
        @Override
        public void onLoginSuccess() {
            events.add("success");
        }

        @Override
        public void onLoginFailed(WbFaceError error) {
            events.add(error.getCode() + " " + error.getDomain() + " " + error.getReason());
        }
    };

    @Before
    public void setUp() throws Exception {
        // Clearing the static instance field keeps values set in an earlier test, such as fetched
        // thresholds, from reaching this one.
        ReflectionHelpers.setStaticField(WbCloudFaceVerifySdk.class, "instance", null);
        sdk = WbCloudFaceVerifySdk.getInstance();
        // A new server per test, stopped in tearDown; FaceRoutes answers the SDK's paths and
        // records what the requests carried, and server.route can replace one path's answer.
        server = StandInServer.start();
        routes = new FaceRoutes(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Only appId, orderNo, idNo and keyLicence vary, since those are what the parameter checks in
     * these tests look at.
     */
    public static WbCloudFaceVerifySdk.InputData input(String appId, String orderNo, String idNo, String keyLicence) {
        return new WbCloudFaceVerifySdk.InputData("张三", "01", idNo, orderNo, "ip=127.0.0.1", "lgt=0;lat=0",
                appId, "1.0.0", "nonce1", "user1", "sign1", FaceVerifyStatus.Mode.REFLECTION, keyLicence);
    }

    /**
     * init reads the input under "inputData" and the type under "compareType"; an empty bundle
     * reports the same missing-InputData error as null.
     */
    public static Bundle bundle(WbCloudFaceVerifySdk.InputData input, String compareType) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("inputData", input);
        bundle.putString("compareType", compareType);
        return bundle;
    }

    /** The checks after the licence check, which the stand-in licence always refuses. */
    private void continueBehindLicence(Bundle bundle) {
        // Runs the private next stage on the same SDK and bundle, so the licence failure from init
        // comes first and this stage's outcome second.
        ReflectionHelpers.callInstanceMethod(sdk, "checkOrderAndCompareParams",
                ClassParameter.from(Context.class, context), ClassParameter.from(Bundle.class, bundle));
    }

    /**
     * Asserting the exact count after waiting makes an extra callback fail the test instead of
     * passing unseen.
     */
    private void awaitEvents(int count) throws InterruptedException {
        awaitMain(() -> events.size() >= count);
        assertEquals(count, events.size());
    }

    /** Runs the main looper until the condition holds, as the answers reach it. */
    public static void awaitMain(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 500 rounds of 10 ms, about five seconds, without failing, so callers
        // assert afterwards. The sleep gives network threads time to answer, and idle() runs what
        // they posted to the main looper.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void initChecksParamsInOrderAndTheLicenceRefuses() throws Exception {
        // Each call reports synchronously, so five events exist without waiting. The cases follow
        // the checks' order: null or empty bundle, then an empty appId even with a key present,
        // then an empty keyLicence; the fifth passes all three and meets the licence refusal
        // 11001.
        sdk.init(context, null, listener);
        sdk.init(context, new Bundle(), listener);
        sdk.init(context, bundle(input("", "order1", ID_NO, "key"), "idCard"), listener);
        sdk.init(context, bundle(input("app1", "order1", ID_NO, ""), "idCard"), listener);
        sdk.init(context, bundle(input("app1", "order1", ID_NO, "any-key"), "idCard"), listener);
        assertEquals("11000 WBFaceErrorDomainParams 传入InputData对象为空", events.get(0));
        assertEquals("11000 WBFaceErrorDomainParams 传入InputData对象为空", events.get(1));
        assertEquals("11000 WBFaceErrorDomainParams 传入openApiAppId为空", events.get(2));
        assertEquals("11000 WBFaceErrorDomainParams 传入keyLicence为空", events.get(3));
        assertTrue(events.get(4), events.get(4).startsWith("11001 WBFaceErrorDomainParams"));
        assertEquals(5, events.size());
    }

    @Test
    public void behindTheLicenceTheLoginSucceedsWithTheConfigApplied() throws Exception {
        Bundle bundle = bundle(input("app1", "order1", ID_NO, "key"), "idCard");
        sdk.init(context, bundle, listener);
        // the config fetch answers before the login starts, so only the second fetch sees lightMode "1"
        awaitMain(() -> !"150".equals(sdk.getLightDiffScore()));
        continueBehindLicence(bundle);
        awaitEvents(2);

        assertEquals("success", events.get(1));
        assertEquals("张三", routes.lastName);
        assertEquals(ID_NO, routes.lastIdNo);
        assertEquals("180", sdk.getLightDiffScore());
        assertEquals("-20", sdk.getLightFaceYawMin());
        assertEquals("0.15", sdk.getLightFaceAreaMin());
        assertEquals("4", sdk.getLightEmulatorScore());
        // Nothing is stored yet: the preference still equals the 0f default passed to
        // getPreference.
        assertEquals(0f, FaceSdkUtils.getPreference(context, "lightDiffScore", 0f));
        // the login's lightDiffType "1" has the next config fetch save the thresholds
        sdk.init(context, bundle, listener);
        awaitEvents(3);
        // The thresholds are stored when the config answer arrives, so the test waits for the
        // preference to leave 0f before reading 180f.
        awaitMain(() -> !FaceSdkUtils.getPreference(context, "lightDiffScore", 0f).equals(0f));
        assertEquals(180f, FaceSdkUtils.getPreference(context, "lightDiffScore", 0f));
        assertEquals("token-order1", com.webank.facelight.Request.Param.getCsrfToken());
    }

    @Test
    public void aFailedConfigFetchStillLetsTheLoginFinish() throws Exception {
        // Only the config path fails with HTTP 500; the login path keeps its normal answer.
        server.route("/faceid/WbLightScore.json", exchange -> StandInServer.answer(exchange, 500, "down"));
        Bundle bundle = bundle(input("app1", "order1", ID_NO, "key"), "idCard");
        sdk.init(context, bundle, listener);
        continueBehindLicence(bundle);
        awaitEvents(2);
        assertEquals("success", events.get(1));
    }

    @Test
    public void checksBehindTheLicenceReportTheirCodes() throws Exception {
        String[] expected = {"11006", "11002", "11003", "11004"};
        // An order number of 33 characters gives 11006.
        Bundle longOrder = bundle(input("app1", "123456789012345678901234567890123", ID_NO, "key"), "idCard");
        // This differs from ID_NO only in the final digit, so the check digit fails, giving 11002.
        Bundle badId = bundle(input("app1", "order1", "110101199003071234", "key"), "idCard");
        // With compareType "sourceImage" and photo type "1" the photo string is checked; a space
        // and "!" are outside the Base64 alphabet, giving 11003.
        Bundle notBase64 = bundle(input("app1", "order1", null, "key"), "sourceImage");
        notBase64.putString("sourcePhotoType", "1");
        notBase64.putString("sourcePhotoStr", "not base64!");
        // The copy keeps the other keys; 3,000,004 'A' characters are all valid Base64, so only
        // the size can fail, giving 11004.
        Bundle tooLarge = new Bundle(notBase64);
        char[] big = new char[3000004];
        java.util.Arrays.fill(big, 'A');
        tooLarge.putString("sourcePhotoStr", new String(big));
        Bundle[] bundles = {longOrder, badId, notBase64, tooLarge};
        for (int i = 0; i < bundles.length; i++) {
            // No waiting here: these checks report before any request is sent, so both events
            // exist when the calls return.
            events.clear();
            sdk.init(context, bundles[i], listener);
            continueBehindLicence(bundles[i]);
            assertEquals(2, events.size());
            assertTrue(events.get(1), events.get(1).startsWith(expected[i] + " WBFaceErrorDomainParams"));
        }
    }

    @Test
    public void loginFailuresMapToTheirCodes() throws Exception {
        Bundle bundle = bundle(input("app1", "order1", ID_NO, "key"), "idCard");
        // A server-level failure keeps the server's code and msg as the reason, in the LoginServer
        // domain.
        server.route("/api/idap/v2/ssoLogin", exchange -> StandInServer.answer(exchange, 200, "{\"code\":\"66661001\",\"msg\":\"签名错误\"}"));
        sdk.init(context, bundle, listener);
        continueBehindLicence(bundle);
        awaitEvents(2);
        assertEquals("66661001 WBFaceErrorDomainLoginServer 签名错误", events.get(1));

        // The bundle is resent without another init, so each round adds exactly one event. Code
        // "0" with no csrf token still fails, as 21200; an HTTP 502 then gives 21100.
        server.route("/api/idap/v2/ssoLogin", exchange -> StandInServer.answer(exchange, 200, "{\"code\":\"0\",\"msg\":\"成功\"}"));
        continueBehindLicence(bundle);
        awaitEvents(3);
        assertEquals("21200 WBFaceErrorDomainLoginNetwork 网络异常-csrfToken is null!", events.get(2));

        server.route("/api/idap/v2/ssoLogin", exchange -> StandInServer.answer(exchange, 502, "bad gateway"));
        continueBehindLicence(bundle);
        awaitEvents(4);
        assertTrue(events.get(3), events.get(3).startsWith("21100 WBFaceErrorDomainLoginNetwork"));
    }

    @Test
    public void anEmulatorFailsTheLoginWith61000() throws Exception {
        // Build values that look like an emulator make an otherwise valid login fail with 61000 in
        // the Devices domain.
        ShadowBuild.setFingerprint("generic/sdk_gphone/generic:15/unknown");
        ShadowBuild.setModel("Android SDK built for arm64");
        ShadowBuild.setHardware("ranchu");
        ShadowBuild.setProduct("sdk_gphone64_arm64");
        Bundle bundle = bundle(input("app1", "order1", ID_NO, "key"), "idCard");
        sdk.init(context, bundle, listener);
        continueBehindLicence(bundle);
        awaitEvents(2);
        assertTrue(events.get(1), events.get(1).startsWith("61000 WBFaceErrorDomainDevices"));
    }

    @Test
    public void idNumbersAreValidatedByLengthDateAreaAndCheckDigit() {
        // Valid 18-digit and 15-digit forms come back unchanged; each of the other five inputs
        // gets its own message.
        assertEquals(ID_NO, IdentifyCardValidate.validate_effective(ID_NO));
        assertEquals("110101900307123", IdentifyCardValidate.validate_effective("110101900307123"));
        assertEquals("身份证号码长度应该为15位或18位", IdentifyCardValidate.validate_effective("1101011990030712"));
        assertEquals("身份证生日无效", IdentifyCardValidate.validate_effective("110101199002301233"));
        assertEquals("身份证地区编码错误", IdentifyCardValidate.validate_effective("990101199003071233"));
        assertEquals("身份证无效，不是合法的身份证号码", IdentifyCardValidate.validate_effective("110101199003071234"));
        assertEquals("身份证15位号码都应为数字；18位号码除最后一位外，都应为数字", IdentifyCardValidate.validate_effective("11010119900307A233"));
    }

    @Test
    public void anUnknownCompareTypeIsReportedBeforeTheLogin() {
        // The unsupported type is reported synchronously and echoed at the end of the reason.
        Bundle bundle = bundle(input("app1", "order1", ID_NO, "key"), "face");
        sdk.init(context, bundle, listener);
        continueBehindLicence(bundle);
        assertEquals(2, events.size());
        assertEquals("11000 WBFaceErrorDomainParams 传入compareType不支持:face", events.get(1));
    }
}
