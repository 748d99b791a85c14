/*
 * Shows the protocol page in a WebView with JavaScript on and a chrome client bound to this
 * activity. The page is HTML from assets with the SDK's protocol and company names filled in.
 * Agreement arrives through onProtocolAgreed, which opens the verify screen and closes this one.
 * Back, or the left button, reports a user cancel once, guarded by the SDK's finished-verify flag
 * that onCreate clears.
 */
package com.webank.facelight.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.webank.facelight.R;
import com.webank.facelight.tools.WbCloudFaceVerifySdk;
import com.webank.facelight.ui.web.ProtocolWebChromeClient;
import com.webank.normal.tools.WLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The protocol page the login asked for: the page agrees through prompt(), which goes on to the
 * verify screen; back leaves with the result listener.
 */
public class FaceProtocalActivity extends Activity {
    private static final String TAG = "FaceProtocalActivity";
    private WbCloudFaceVerifySdk sdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sdk = WbCloudFaceVerifySdk.getInstance();
        String colorMode = sdk.getColorMode();
        // Any colour mode other than white or custom, null included, gets the black theme; the
        // theme has to be chosen before super.onCreate and setContentView inflate the layout.
        if ("white".equals(colorMode)) {
            setTheme(R.style.wbcfFaceProtocolThemeWhite);
        } else if ("custom".equals(colorMode)) {
            setTheme(R.style.wbcfFaceProtocolThemeCustom);
        } else {
            setTheme(R.style.wbcfFaceProtocolThemeBlack);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wbcf_face_protocol_layout);
        // Clears the flag so the cancel in onBackPressed can report once for this screen.
        sdk.setIsFinishedVerify(false);
        findViewById(R.id.wbcf_protocol_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        WebView webView = findViewById(R.id.wbcf_protocol_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new ProtocolWebChromeClient(this));
        // If the asset cannot be read the page is empty, and the user can only leave with back.
        webView.loadDataWithBaseURL(null, protocolPage(), "text/html", "utf-8", null);
    }

    private String protocolPage() {
        try (InputStream in = getAssets().open("wbcf_protocol.html")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The names are HTML-escaped before they go into the page, so characters such as < or
            // & show as text instead of becoming markup.
            return out.toString("UTF-8")
                    .replace("{protocolName}", TextUtils.htmlEncode(sdk.getProtocolName()))
                    .replace("{protocolCorpName}", TextUtils.htmlEncode(sdk.getProtocolCorpName()));
        } catch (IOException e) {
            WLogger.e(TAG, "protocol page not read: " + e.getMessage());
            return "";
        }
    }

    /**
     * Reached when the page agrees; finishing here keeps the protocol screen off the back stack
     * behind the verify screen.
     */
    public void onProtocolAgreed() {
        WLogger.d(TAG, "protocol agreed");
        startActivity(new Intent(this, FaceVerifyActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        // Once the cancel, or any other result, has been reported, back does nothing, so the
        // listener hears only once.
        if (sdk.isFinishedVerify()) {
            return;
        }
        sdk.setIsFinishedVerify(true);
        FaceVerifyActivity.notifyLocalError(sdk, "41000", "用户取消", "用户未同意协议，取消验证");
        finish();
    }
}
