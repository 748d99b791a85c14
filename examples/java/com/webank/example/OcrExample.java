package com.webank.example;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.webank.mbank.ocr.R;
import com.webank.mbank.ocr.WbCloudOcrSDK;
import com.webank.mbank.ocr.WbCloudOcrSDK.WBOCRTYPEMODE;
import com.webank.mbank.ocr.ui.CaptureActivity;
import com.webank.mbank.ocr.ui.FaceGuideActivity;
import com.webank.stubs.OcrRoutes;
import com.webank.stubs.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * The OCR SDK's jobs played from the example host under Robolectric: init and login, then each
 * scan mode. Every callback the host gets is printed.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OcrExample {
    private StandInServer server;
    private OcrRoutes routes;
    private HostActivity host;
    private Application app;
    private boolean called;

    private final WbCloudOcrSDK.OcrLoginListener loginListener = new WbCloudOcrSDK.OcrLoginListener() {
        @Override
        public void onLoginSuccess() {
            HostActivity.print("onLoginSuccess");
            called = true;
        }

        @Override
        public void onLoginFailed(String errorCode, String errorMsg) {
            HostActivity.print("onLoginFailed " + errorCode + " " + errorMsg);
            called = true;
        }
    };

    private final WbCloudOcrSDK.IDCardScanResultListener scanListener = new WbCloudOcrSDK.IDCardScanResultListener() {
        @Override
        public void onFinish(String result, String msg) {
            HostActivity.print("onFinish " + result + " " + msg);
            called = true;
        }
    };

    @Before
    public void setUp() throws IOException {
        server = StandInServer.start();
        routes = OcrRoutes.on(server);
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        app = RuntimeEnvironment.getApplication();
        network(ConnectivityManager.TYPE_WIFI, 0);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void job1InitAndLogin() {
        HostActivity.print("-- init with a good Bundle");
        init(bundle("order0000000001"));
        WbCloudOcrSDK sdk = WbCloudOcrSDK.getInstance();
        HostActivity.print("phone control: idCardBlur=" + sdk.getIdCardBlur() + " bankCardBlur=" + sdk.getBankCardBlur()
                + " sizePercent=" + sdk.getSizePercent() + " frameCount=" + sdk.getFrameCount() + " timeLimit=" + sdk.getTimeLimit());

        HostActivity.print("-- init with a Bundle without inputData");
        init(new Bundle());
        HostActivity.print("-- init with a 33-character order number");
        init(bundle("order00000000000000000000000000001"));

        HostActivity.print("-- login answered with code 66660004");
        routes.loginCode = "66660004";
        init(bundle("order0000000001"));

        HostActivity.print("-- server unreachable");
        System.setProperty("wehttp.server", "http://127.0.0.1:1");
        init(bundle("order0000000001"));
        System.setProperty("wehttp.server", server.url());

        HostActivity.print("-- init on a 2G network");
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        init(bundle("order0000000001"));
        confirmDialog();
        HostActivity.print("-- init without a network");
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        init(bundle("order0000000001"));
        confirmDialog();
    }

    @Test
    public void job2ModesOpenTheirScreens() throws Exception {
        init(bundle("order0000000002"));
        for (WBOCRTYPEMODE mode : WBOCRTYPEMODE.values()) {
            WbCloudOcrSDK.getInstance().startActivityForOcr(host, scanListener, mode);
            HostActivity.print(mode + " -> " + open());
        }

        HostActivity.print("-- login asks for authorization (needAuth 1)");
        routes.needAuth = "1";
        init(bundle("order0000000003"));
        WbCloudOcrSDK.getInstance().startActivityForOcr(host, scanListener, WBOCRTYPEMODE.WBOCRSDKTypeBankSide);
        Intent started = shadowOf(app).getNextStartedActivity();
        FaceGuideActivity guide = Robolectric.buildActivity(FaceGuideActivity.class, started).setup().get();
        HostActivity.print("FaceGuideActivity shows '" + ((TextView) guide.findViewById(R.id.wb_ocr_protocol)).getText() + "', agree");
        guide.findViewById(R.id.wb_ocr_agree).performClick();
        HostActivity.print("then " + open());
        WbCloudOcrSDK.getInstance().startActivityForOcr(host, scanListener, WBOCRTYPEMODE.WBOCRSDKTypeBankSide);
        guide = Robolectric.buildActivity(FaceGuideActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        HostActivity.print("FaceGuideActivity again, refuse");
        guide.findViewById(R.id.wb_ocr_refuse).performClick();
        routes.needAuth = "0";
    }

    /**
     * Creates the screen the SDK started, tells what it shows, and closes it again.
     */
    @SuppressWarnings("unchecked")
    private String open() throws ClassNotFoundException {
        Intent started = shadowOf(app).getNextStartedActivity();
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, started).create();
        Activity screen = controller.get();
        String shows;
        if (screen instanceof CaptureActivity) {
            shows = "ShouldFront=" + started.getBooleanExtra("ShouldFront", true) + " tip '"
                    + ((CaptureActivity) screen).getMaskView().getTipInfo() + "'";
        } else {
            shows = "title '" + ((TextView) screen.findViewById(R.id.bar_title)).getText() + "'";
        }
        controller.destroy();
        return type.getSimpleName() + " " + shows;
    }

    private void init(Bundle bundle) {
        called = false;
        WbCloudOcrSDK.getInstance().init(host, bundle, loginListener);
        await();
    }

    private void await() {
        for (int i = 0; i < 500 && !called; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!called) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private void confirmDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        HostActivity.print("dialog '" + ((TextView) dialog.findViewById(android.R.id.message)).getText() + "', confirm");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void network(int type, int subtype) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    private static Bundle bundle(String orderNo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(WbCloudOcrSDK.INPUT_DATA, new WbCloudOcrSDK.InputData(orderNo, "IDA00001", "1.0.0",
                "nonce0123456789abcdef0123456789ab", "user001", "sign0123456789abcdef0123456789abcdef0123"));
        bundle.putLong(WbCloudOcrSDK.SCAN_TIME, 20000);
        bundle.putString(WbCloudOcrSDK.TITLE_BAR_COLOR, "#FF3F7EF3");
        bundle.putString(WbCloudOcrSDK.TITLE_BAR_CONTENT, "证件识别");
        bundle.putString(WbCloudOcrSDK.WATER_MASK_TEXT, "仅供示例使用");
        return bundle;
    }
}
