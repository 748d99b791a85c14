/*
 * Checks the capture screen's frame rules and upload handling by feeding synthetic NV21 frames
 * from cardFrame into the camera callback of a logged-in SDK. Each test starts a mode, feeds a
 * frame until a tip changes or the scan listener fires, then reads the tip, the listener's "code
 * msg" entry and routes.uploads(). The server's answers are set through routes fields before or
 * between feeds.
 */
package com.webank.mbank.ocr.camera;

import com.webank.mbank.ocr.R;
import com.webank.mbank.ocr.ScanFixture;
import com.webank.mbank.ocr.WbCloudOcrSDK.WBOCRTYPEMODE;
import com.webank.mbank.ocr.ui.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.webank.mbank.ocr.OcrTestSupport.await;
import static com.webank.mbank.ocr.OcrTestSupport.cardFrame;
import static com.webank.mbank.ocr.OcrTestSupport.closeCapture;
import static com.webank.mbank.ocr.OcrTestSupport.feed;
import static com.webank.mbank.ocr.OcrTestSupport.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The processor's rules, through the capture screen with the phone-control values of the running
 * model (ID card blur 0.45, size percent 0.35, tips after 3 frames).
 */
@RunWith(RobolectricTestRunner.class)
public class CardCaptureProcessorTest extends ScanFixture {

    /**
     * Feeds the frame until the tip changes or a result comes, after the preview is ready.
     */
    private String tipOrResult(ActivityController<CaptureActivity> capture, byte[] frame) {
        // Snapshot of the tip before any feeding, so the feed stops at the first different tip
        // text.
        final PreviewMaskTip tip = new PreviewMaskTip(capture.get());
        pass(2100);
        feed(capture.get(), frame, () -> tip.changed() || !calls.isEmpty());
        // Returns the listener entry when one came, otherwise the tip now shown; if neither
        // happened within feed's 300 rounds, this is the unchanged tip.
        return calls.isEmpty() ? capture.get().getMaskView().getTipInfo() : calls.get(0);
    }

    private static class PreviewMaskTip {
        private final CaptureActivity activity;
        private final String before;

        PreviewMaskTip(CaptureActivity activity) {
            this.activity = activity;
            // getTipInfo must not return null here, since changed() calls equals on it.
            this.before = activity.getMaskView().getTipInfo();
        }

        boolean changed() {
            return !before.equals(activity.getMaskView().getTipInfo());
        }
    }

    @Test
    public void aCardOfMiddlingSharpnessPassesForAnIdCardButIsBlurryForABankCard() {
        // contrast 120 of 255: sharpness 0.47
        byte[] idFrame = cardFrame(false, 0.9f, 180, 0);
        assertEquals("0 success", scan(capture(WBOCRTYPEMODE.WBOCRSDKTypeFrontSide), idFrame));
        calls.clear();
        ActivityController<CaptureActivity> capture = capture(WBOCRTYPEMODE.WBOCRSDKTypeBankSide);
        // Sharpness 0.47 lies above the ID-card blur of 0.45, so the front side uploads, while
        // bank-card mode rejects the same edge with a blur tip.
        assertEquals("请重新对准，避免模糊", tipOrResult(capture, cardFrame(true, 0.9f, 180, 0)));
        closeCapture(capture);
        // Only the ID scan reached the server; the bank frame was refused before any upload.
        assertEquals(1, routes.uploads());
    }

    @Test
    public void aCardCoveringLessThanTheSizePercentOfTheFrameAsksToComeCloser() {
        ActivityController<CaptureActivity> capture = capture(WBOCRTYPEMODE.WBOCRSDKTypeFrontSide);
        // 0.55 x 0.55 of the frame: 0.30 of its area
        assertEquals("请靠近一点", tipOrResult(capture, cardFrame(false, 0.55f, 220, 0)));
        // The undersized card was refused on the device, and the same screen then takes the larger
        // card.
        assertEquals(0, routes.uploads());
        // 0.62 x 0.62: 0.38, above the 0.35 of this model though below the default 0.4
        assertEquals("0 success", scan(capture, cardFrame(false, 0.62f, 220, 0)));
    }

    @Test
    public void onlyACardWhollyInsideTheDrawnFrameIsTakenWhereverItSits() {
        ActivityController<CaptureActivity> capture = capture(WBOCRTYPEMODE.WBOCRSDKTypeFrontSide);
        // 0.7 x 0.7 of the frame, moved down by 0.2 of its height: over its bottom edge
        assertEquals("请将人像面对齐边框，避免反光", tipOrResult(capture, cardFrame(false, 0.7f, 0, 0.2f, 220, 0)));
        // Worked: the centre sits at 0.5 + 0.2 = 0.7 of the frame height, so the bottom edge at
        // 0.7 + 0.35 = 1.05 lies outside; moved left instead, the left edge sits at 0.5 - 0.12 -
        // 0.35 = 0.03 of the width, still inside.
        assertEquals(0, routes.uploads());
        // moved left by 0.12 of its width: inside, near its left edge
        assertEquals("0 success", scan(capture, cardFrame(false, 0.7f, -0.12f, 0, 220, 0)));
    }

    @Test
    public void aBankNumberOfUnusualLengthIsTakenOnlyWhenReadTheSameTwice() {
        routes.bankcardNo = "62220202001122334";
        // The 17-digit number finishes only after two uploads, the second reading matching the
        // first.
        assertEquals("0 success", scan(capture(WBOCRTYPEMODE.WBOCRSDKTypeBankSide), cardFrame(true, 0.9f, 220, 0)));
        assertEquals(2, routes.uploads());
        assertEquals("62220202001122334", sdk.getBankCardResult().bankcardNo);
    }

    @Test
    public void aMissingOrEmptyBankNumberIsNeverTakenAndTheScanGoesOn() {
        ActivityController<CaptureActivity> capture = capture(WBOCRTYPEMODE.WBOCRSDKTypeBankSide);
        byte[] frame = cardFrame(true, 0.9f, 220, 0);
        // an upload starts once the answer before it is handled
        routes.bankcardNo = null;
        // A null number and then an empty one are answered over several uploads without ending the
        // scan; the limits 2 and 5 count across both feeds.
        feed(capture.get(), frame, () -> routes.uploads() > 2 || !calls.isEmpty());
        routes.bankcardNo = "";
        feed(capture.get(), frame, () -> routes.uploads() > 5 || !calls.isEmpty());
        assertTrue(calls.isEmpty());
        routes.bankcardNo = "6222020200112233445";
        // The 19-digit number then finishes the scan on the same screen.
        assertEquals("0 success", scan(capture, frame));
    }

    @Test
    public void aServerCodeWithRetryOneShowsItsMessageAndScansOn() {
        routes.uploadCode = "66660015";
        routes.uploadRetry = "1";
        ActivityController<CaptureActivity> capture = capture(WBOCRTYPEMODE.WBOCRSDKTypeFrontSide);
        // Code 66660015 with retry 1 shows a retry tip and keeps scanning; once the code is 0 a
        // later upload succeeds, so at least two uploads happen.
        assertEquals("请重试", tipOrResult(capture, cardFrame(false, 0.9f, 220, 0)));
        routes.uploadCode = "0";
        assertEquals("0 success", scan(capture, cardFrame(false, 0.9f, 220, 0)));
        assertTrue(routes.uploads() >= 2);
    }

    @Test
    public void aCloseAfterARetryAnswerIsACancel() {
        routes.uploadCode = "66660015";
        routes.uploadRetry = "1";
        final ActivityController<CaptureActivity> capture = capture(WBOCRTYPEMODE.WBOCRSDKTypeFrontSide);
        feed(capture.get(), cardFrame(false, 0.9f, 220, 0), () -> routes.uploads() > 0);
        // Waiting for the retry tip ensures the retry answer was handled before the close click;
        // the list then holds exactly one call, the 200101 cancel.
        await(() -> "请重试".equals(capture.get().getMaskView().getTipInfo()));
        capture.get().findViewById(R.id.close_pic).performClick();
        closeCapture(capture);
        assertEquals("[200101 用户取消操作]", calls.toString());
    }

    @Test
    public void anyOtherRetryOrAFailedUploadEndsTheScanWithTheCode() {
        routes.uploadCode = "66660015";
        routes.uploadRetry = "0";
        // Retry 0 ends the driver-licence scan with the server's code and message.
        assertEquals("66660015 请重试", scan(capture(WBOCRTYPEMODE.WBOCRSDKTypeDriverLicenseSide), cardFrame(false, 0.9f, 220, 0)));
        calls.clear();
        ActivityController<CaptureActivity> capture = capture(WBOCRTYPEMODE.WBOCRSDKTypeFrontSide);
        // The server becomes unreachable only after the screen opened, so the failure comes from
        // the upload, and the result name stays null.
        System.setProperty("wehttp.server", "http://127.0.0.1:1");
        assertEquals("100101 网络出小差啦", scan(capture, cardFrame(false, 0.9f, 220, 0)));
        assertNull(sdk.getResultReturn().name);
    }
}
