package com.webank.mbank.ocr;

import android.Manifest;
import android.app.Activity;
import android.net.ConnectivityManager;

import com.webank.mbank.ocr.ui.CaptureActivity;
import com.webank.stubs.OcrRoutes;
import com.webank.stubs.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * A logged-in SDK on Wi-Fi with the camera permission granted, against the stand-in server; the
 * scan listener's calls are kept as "code msg".
 */
public abstract class ScanFixture {
    protected StandInServer server;
    protected OcrRoutes routes;
    protected Activity host;
    protected final List<String> calls = new ArrayList<>();
    /**
     * One shared SDK instance, the same object the support methods use.
     */
    protected final WbCloudOcrSDK sdk = WbCloudOcrSDK.getInstance();

    protected final WbCloudOcrSDK.IDCardScanResultListener listener = new WbCloudOcrSDK.IDCardScanResultListener() {
        @Override
        public void onFinish(String result, String msg) {
            // Every call is kept, so a second call would show up as a second entry.
            calls.add(result + " " + msg);
        }
    };

    @Before
    public void logIn() throws IOException {
        server = StandInServer.start();
        routes = OcrRoutes.on(server);
        // The network and the permission are set before login, since init already checks the
        // network.
        OcrTestSupport.network(ConnectivityManager.TYPE_WIFI, 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Up to 5 digits after "order-", at most 11 characters, well under the 32 the SDK accepts.
        OcrTestSupport.login(host, "order-" + System.nanoTime() % 100000);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Starts the mode and opens the capture screen it leads to.
     */
    protected ActivityController<CaptureActivity> capture(WbCloudOcrSDK.WBOCRTYPEMODE mode) {
        sdk.startActivityForOcr(host, listener, mode);
        return OcrTestSupport.openCapture();
    }

    /**
     * Feeds the frame until the listener is called, and closes the screen.
     */
    protected String scan(ActivityController<CaptureActivity> capture, byte[] frame) {
        // Feeding stops at the first listener call; with no call after 300 frames the result is
        // null.
        OcrTestSupport.feed(capture.get(), frame, () -> !calls.isEmpty());
        OcrTestSupport.closeCapture(capture);
        return calls.isEmpty() ? null : calls.get(0);
    }
}
