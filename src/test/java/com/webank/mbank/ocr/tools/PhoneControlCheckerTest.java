package com.webank.mbank.ocr.tools;

import com.webank.mbank.ocr.WbCloudOcrSDK;
import com.webank.stubs.OcrRoutes;
import com.webank.stubs.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import static com.webank.mbank.ocr.OcrTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PhoneControlCheckerTest {
    private StandInServer server;
    private final WbCloudOcrSDK sdk = WbCloudOcrSDK.getInstance();
    private String outcome;

    private final WbCloudOcrSDK.PullCdnCallback callback = new WbCloudOcrSDK.PullCdnCallback() {
        @Override
        public void onSuccess() {
            outcome = "success";
        }

        @Override
        public void onFail() {
            outcome = "fail";
        }
    };

    @Before
    public void setUp() throws IOException {
        server = StandInServer.start();
        OcrRoutes.on(server);
        sdk.setIdCardBlur(0.1f);
        sdk.setBankCardBlur(0.1f);
        sdk.setFrameCount(1);
        // Markers: blurs of 0.1, one frame, a time limit of 1 and autofocus off differ from every
        // value an entry is expected to write.
        sdk.setTimeLimit(1);
        sdk.setShoudAutoFocus(false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void check(String model, String sdkVersion) {
        outcome = null;
        // The checker starts its work from the constructor and reports only through the callback,
        // so the instance is not kept.
        new PhoneControlChecker(model, sdkVersion, callback);
        await(() -> outcome != null);
    }

    @Test
    public void aSpecialEntryMatchesItsModelOnAnySdkWhenItsSdkIsZero() {
        // SDK 21 still matches the robolectric entry, which sets an ID blur of 0.45, a bank blur
        // of 0.5 and three frames.
        check("robolectric", "21");
        assertEquals("success", outcome);
        assertEquals(0.45f, sdk.getIdCardBlur(), 0);
        assertEquals(0.5f, sdk.getBankCardBlur(), 0);
        assertEquals(3, sdk.getFrameCount());
    }

    @Test
    public void otherwiseModelAndSdkMustBothMatchAndOnlyItsFieldsApply() {
        check("Pixel 8", "34");
        assertEquals(0.6f, sdk.getIdCardBlur(), 0);
        assertEquals(4, sdk.getFrameCount());
        // Bank blur and autofocus keep their markers after the SDK 34 entry; the SDK 35 entry for
        // the same model then sets bank blur, frame count and a time limit of 1000.
        assertEquals(0.1f, sdk.getBankCardBlur(), 0);
        assertFalse(sdk.isShoudAutoFocus());

        check("Pixel 8", "35");
        assertEquals(0.5f, sdk.getIdCardBlur(), 0);
        assertEquals(0.55f, sdk.getBankCardBlur(), 0);
        assertEquals(5, sdk.getFrameCount());
        assertEquals(1000, sdk.getTimeLimit());
        assertFalse(sdk.isShoudAutoFocus());
    }

    @Test
    public void otherPhonesListedForAutofocusTurnItOn() {
        check("MI 5", "26");
        assertTrue(sdk.isShoudAutoFocus());
    }

    @Test
    public void anUnreachableCdnStillCallsBack() {
        // With port 1 on the local host the fetch fails, yet the callback still reports fail and
        // the frame count keeps its marker of 1.
        System.setProperty("wehttp.server", "http://127.0.0.1:1");
        check("robolectric", "35");
        assertEquals("fail", outcome);
        assertEquals(1, sdk.getFrameCount());
    }
}
