/*
 * Computes and caches the screen size and the on-screen guide rectangles for ID and bank cards,
 * then maps them into camera preview coordinates. A process-wide singleton keeps the first Context
 * it is given, and each value is cached after it is first computed, so later calls ignore their
 * arguments. scaleRect reads the screenSize field directly, and the preview-frame getters pass
 * that field to the frame builders. getScreenSize must therefore be called before
 * getIdCardPreviewFrame or getBankCardPreviewFrame.
 */
package com.webank.mbank.ocr.tools;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.webank.normal.tools.WLogger;

public class ScreenFrameCalculator {
    private static final String TAG = ScreenFrameCalculator.class.getName();
    private static ScreenFrameCalculator instance;
    private Context context;
    private Point previewSize;

    private Rect idCardFrame;
    private Rect bankCardFrame;
    private Point screenSize;
    private Rect bankCardPreviewFrame,idCardPreviewFrame;

    /**
     * Only the first call's context is stored; later contexts are ignored.
     */
    public static synchronized ScreenFrameCalculator getInstance(Context context) {
        if (null == instance) {
            instance = new ScreenFrameCalculator(context);
        }
        return instance;
    }

    private ScreenFrameCalculator(Context context) {
        this.context = context;
    }

    public Point getPreviewSize() {
        return previewSize;
    }

    public void setPreviewSize(Point previewSize) {
        this.previewSize = previewSize;
    }

    /**
     * Cached on first use, so a later rotation or display change is not reflected.
     */
    public Point getScreenSize() {
        if(null != screenSize){
            return screenSize;
        }
        Display display = ((WindowManager) context.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int realHeight = metrics.heightPixels;
        int realWidth = metrics.widthPixels;
        // Prefer the raw display size, read via reflection, over the metrics values
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // On API 14–16 the raw size getters are reached by reflection; if that fails, the
            // metrics values are kept.
            try {
                realHeight = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
                realWidth = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // On API 17 and later, getRealSize reports the full display without subtracting system
            // bars. A failure silently keeps the metrics values.
            try {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                realHeight = realSize.y;
                realWidth = realSize.x;
            } catch (Exception ignored) {
            }
        }
        screenSize = new Point(realWidth,realHeight);
        return screenSize;
    }

    /**
     * The frame has a 30dp left margin and a 55dp right margin, with height = width × 86/54. For
     * example, on a 1080x1920 screen where dpToPx gives 90 and 165, width is 825, height is 1313
     * and top is (1920−1313)/2 = 303.
     */
    public Rect getIdCardFrame(Point point) {
        if(null != idCardFrame){
            return idCardFrame;
        }
        int screenX = point.x;
        int screenY = point.y;
        int left = NetworkUtils.dpToPx(context, 30);

        int width = screenX - left - NetworkUtils.dpToPx(context, 55);
        int height = (int) (86 * width / 54.00);
        // Only the height is clamped, so the card ratio is lost on short screens.
        if (height > screenY) {
            height = screenY;
        }
        int top = (screenY - height) / 2;
        idCardFrame = new Rect(left, top, left + width, top + height);
        return idCardFrame;
    }



    /**
     * The ratios are used only on the first call; later calls with other ratios return the cached
     * rect.
     */
    public Rect getBankCardPreviewFrame(float heightRatio, float widthRatio) {
        if(null == bankCardPreviewFrame){
            if(null == bankCardFrame){
                bankCardFrame = getBankCardFrame(screenSize);
            }
            bankCardPreviewFrame = scaleRect(bankCardFrame,heightRatio,widthRatio);
        }
        return bankCardPreviewFrame;
    }

    public Rect getIdCardPreviewFrame(float heightRatio, float widthRatio) {
        if (null == idCardPreviewFrame) {
            if (null == idCardFrame) {
                idCardFrame = getIdCardFrame(screenSize);
            }
            idCardPreviewFrame = scaleRect(idCardFrame, heightRatio, widthRatio);
        }
        return idCardPreviewFrame;
    }

    /**
     * For example, frame (90,303,915,1616) on a screen 1080 wide with h = w = 1 becomes
     * (303,165,1616,990).
     */
    private Rect scaleRect(Rect frameRect, float h, float w){
        // Maps a portrait screen frame onto the landscape preview shown turned 90 degrees
        // clockwise: preview x is screen y / h, preview y is (screen width - screen x) / w.
        return new Rect((int)(frameRect.top/h),(int)((screenSize.x-frameRect.right)/w),(int)(frameRect.bottom/h),(int)((screenSize.x-frameRect.left)/w));
    }

    /**
     * The frame has 14dp side margins and sits 126dp from the top, with height = width × 54/86;
     * only the screen width is used and the height is not clamped. For example, width 1080 with
     * left 42 gives width 996 and height 625.
     */
    public Rect getBankCardFrame(Point screenResolution) {
        if (null != bankCardFrame) {
            return bankCardFrame;
        }
        WLogger.d(TAG, "getBankFramingRect is null");
        int screenWidth = screenResolution.x;

        int left = NetworkUtils.dpToPx(context, 14);
        int top = NetworkUtils.dpToPx(context, 126);

        int width = screenWidth - left * 2;
        int height = (int) (54 * width / 86.00);
        bankCardFrame = new Rect(left, top, left + width, top + height);
        return bankCardFrame;
    }
}
