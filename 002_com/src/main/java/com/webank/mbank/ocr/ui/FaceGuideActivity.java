/*
 * Reads the protocol name and institution from the SDK singleton, shows them, and turns the user's
 * choice into either a scan start or a cancel report. The activity finishes after either choice,
 * and the back key counts as refusing.
 */
package com.webank.mbank.ocr.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.webank.mbank.ocr.R;
import com.webank.mbank.ocr.WbCloudOcrSDK;
import com.webank.mbank.ocr.tools.ErrorCode;

/**
 * 授权引导：登录要求授权（needAuth 为 "1"）时代替扫描界面打开，展示协议名称和机构，
 * 同意后进入宿主所选的扫描，不同意则以 200100 结束。
 */
public class FaceGuideActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wb_ocr_face_guide);
        WbCloudOcrSDK sdk = WbCloudOcrSDK.getInstance();
        TextView protocol = findViewById(R.id.wb_ocr_protocol);
        protocol.setText(getString(R.string.wb_ocr_protocol_text, sdk.getProtocolName(), sdk.getProtocolCorpName()));
        findViewById(R.id.wb_ocr_agree).setOnClickListener(this);
        findViewById(R.id.wb_ocr_refuse).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        WbCloudOcrSDK sdk = WbCloudOcrSDK.getInstance();
        if (v.getId() == R.id.wb_ocr_agree) {
            // The scan reuses the listener and mode already held by the SDK.
            sdk.startActivityForOcr(this, sdk.getIDCardScanResultListener(), sdk.getModeType());
        } else if (sdk.getIDCardScanResultListener() != null) {
            // A refusal reaches the host only when a listener is set; without one the activity
            // just closes.
            sdk.getIDCardScanResultListener().onFinish(ErrorCode.IDOCR_ERROR_CANCELED_AUTH, "用户取消授权");
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Going through onClick also reports the cancel code and finishes.
        onClick(findViewById(R.id.wb_ocr_refuse));
    }
}
