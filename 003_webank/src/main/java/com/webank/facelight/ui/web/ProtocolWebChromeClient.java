/*
 * Lets the protocol web page signal consent through a JavaScript prompt. The prompt text is
 * intercepted and parsed, and an action of agree calls the activity's onProtocolAgreed. Console
 * messages are logged, and confirm dialogs keep the default behaviour.
 */
package com.webank.facelight.ui.web;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.webank.facelight.ui.FaceProtocalActivity;
import com.webank.normal.tools.WLogger;

public class ProtocolWebChromeClient extends WebChromeClient {

    private FaceProtocalActivity activity;

    public ProtocolWebChromeClient(FaceProtocalActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult result) {
        WLogger.d("FaceWebChromeClient", "plugin onJsPrompt called:" + message);
        if (null != message) {
            // 去掉花括号和引号，得到 action:xxx 形式的字符串
            String jsonStr = message.replaceAll("\\{", "").replaceAll("\\}", "").replaceAll("\"", "");
            WLogger.d("FaceWebChromeClient", "jsonStr=" + jsonStr);
            if (jsonStr.startsWith("action:")) {
                WLogger.d("FaceWebChromeClient", "jsonStr action right");
                // 7 is the length of "action:", so for the prompt text {"action":"agree"} the
                // remainder is exactly agree; any extra fields would make the equals check fail.
                String methodAndParams = jsonStr.substring(7);
                if (methodAndParams.equals("agree")) {
                    WLogger.d("FaceWebChromeClient", "user agreed protocal!");
                    activity.onProtocolAgreed();
                }

            }
        }
        // The prompt is confirmed with an empty string and true is returned whether or not the
        // message matched, so no native prompt dialog is shown.
        result.confirm("");
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return super.onJsConfirm(view, url, message, result);
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Only non-null messages are logged, as source, line number and text; handling then defers
        // to the superclass.
        if (consoleMessage.message() != null)
            WLogger.d("FaceWebChromeClient", String.format("%s: Line %d : %s", consoleMessage.sourceId(),
                    consoleMessage.lineNumber(), consoleMessage.message()));
        return super.onConsoleMessage(consoleMessage);

    }
}
