package com.webank.mbank.wecamera;

import android.content.Context;

import com.webank.mbank.wecamera.camera.CameraProvider;
import com.webank.mbank.wecamera.camera.CameraProviderFactory;
import com.webank.mbank.wecamera.config.CameraOptions;
import com.webank.mbank.wecamera.config.CameraPlugin;
import com.webank.mbank.wecamera.config.FeatureSelector;
import com.webank.mbank.wecamera.config.ImageProcessor;
import com.webank.mbank.wecamera.config.selector.FlashModeSelectors;
import com.webank.mbank.wecamera.config.selector.FocusModeSelectors;
import com.webank.mbank.wecamera.config.selector.SizeSelectors;
import com.webank.mbank.wecamera.config.feature.CameraFacing;
import com.webank.mbank.wecamera.config.feature.CameraSize;
import com.webank.mbank.wecamera.config.feature.IntRange;
import com.webank.mbank.wecamera.config.feature.ScaleType;
import com.webank.mbank.wecamera.error.ErrorCallback;
import com.webank.mbank.wecamera.error.ErrorReporter;
import com.webank.mbank.wecamera.frame.FrameCallback;
import com.webank.mbank.wecamera.video.config.RecordConfig;
import com.webank.mbank.wecamera.log.Logger;
import com.webank.mbank.wecamera.view.CameraViewController;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects camera settings and builds one WeCamera; each setter returns this for chaining, and
 * most ignore null so the defaults above stay in place.
 */
public class CameraBuilder {

    private Context context;
    private CameraProvider cameraProvider = CameraProviderFactory.defaultProvider();
    private CameraViewController previewView;
    private CameraObserver observer;
    private FrameCallback callback = null;
    private List<CameraPlugin> plugins = new ArrayList<>();
    private ImageProcessor imageProcessor;
    private ScaleType scaleType = ScaleType.CROP_CENTER;
    private CameraFacing facing = CameraFacing.BACK;

    // params for Camera.Parameters.
    private float zoom = 0;
    /**
     * Candidates are tried in the order listed and the first supported focus mode wins; the
     * fallback comes last so some mode is usually chosen.
     */
    private FeatureSelector<String> focusModes = FocusModeSelectors.firstAvailable(
            FocusModeSelectors.preferredFocusMode(),
            FocusModeSelectors.secondaryFocusMode(),
            FocusModeSelectors.tertiaryFocusMode(),
            FocusModeSelectors.fallbackFocusMode());
    /**
     * Built with the focus-mode helper's firstAvailable but fed flash-mode candidates; it picks
     * the first supported flash mode in the order listed.
     */
    private FeatureSelector<String> flashModes = FocusModeSelectors.firstAvailable(
            FlashModeSelectors.preferredFlashMode(),
            FlashModeSelectors.secondaryFlashMode(),
            FlashModeSelectors.fallbackFlashMode());
    private FeatureSelector<CameraSize> previewSizes = SizeSelectors.defaultSelector();
    private FeatureSelector<CameraSize> pictureSizes = SizeSelectors.defaultSelector();
    private FeatureSelector<CameraSize> videoSizes = SizeSelectors.defaultSelector();
    /**
     * Left null unless setFpsRanges is called, and passed to CameraOptions as null in that case.
     */
    private FeatureSelector<IntRange> fpsRanges;
    /**
     * Set through setFrameCallback despite that name; build hands it to WeCamera as the last
     * argument.
     */
    private RecordConfig recordConfig;

    public CameraBuilder setFrameCallback(RecordConfig recordConfig) {
        this.recordConfig = recordConfig;
        return this;
    }

    public RecordConfig getFrameCallback() {
        return recordConfig;
    }

    public CameraBuilder(Context context) {
        this.context = context;
    }

    public static CameraBuilder create(Context context) {
        return new CameraBuilder(context);
    }

    /**
     * Create a new camera instance.
     * @return The camera instance.
     */
    public WeCamera build() {
        // Logs the library version on every build so a log shows which release produced it.
        Logger.logInfoWithTag("WeCamera", "wecamera version:" + BuildConfig.VERSION_NAME);
        CameraOptions options = new CameraOptions()
                .previewSizes(previewSizes)
                .pictureSizes(pictureSizes)
                .videoSizes(videoSizes)
                .focusModes(focusModes)
                .flashModes(flashModes)
                .fpsRanges(fpsRanges)
                .zoom(zoom)
                .plugins(plugins)
                .imageProcessor(imageProcessor);

        // Argument order must match the WeCamera constructor; callback and recordConfig are
        // different types and go in different slots.
        return new WeCamera(context,
                cameraProvider,
                previewView,
                facing,
                options,
                scaleType,
                observer,
                callback,
                recordConfig);
    }

    /**
     * Add a plugin to camera.
     * @param plugin The plugin.
     * @return The builder.
     */
    public CameraBuilder addPlugin(CameraPlugin plugin) {
        // Null and duplicate plugins are skipped, so each plugin is registered at most once
        // however often it is added.
        if (plugin != null && !plugins.contains(plugin)) {
            plugins.add(plugin);
        }
        return this;
    }

    /**
     * Set some callback to monitor frame.
     * @param callback Target FrameCallback.
     * @return The builder.
     */
    public CameraBuilder setCallback(FrameCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Set a processor used when camera handles a frame.
     * @param imageProcessor Target image processor.
     * @return The builder.
     */
    public CameraBuilder setImageProcessor(ImageProcessor imageProcessor) {
        this.imageProcessor = imageProcessor;
        return this;
    }

    /**
     * Set the preview view.
     * @param previewView Target CameraView.
     * @return This builder.
     */
    public CameraBuilder setPreviewView(CameraViewController previewView) {
        // A null view keeps the previously set one, and previewView may still be null at build
        // time if never set.
        if (previewView != null) {
            this.previewView = previewView;
        }
        return this;
    }

    /**
     * Set camera observer, we can set only one observer here.
     * @param observer Target observer.
     * @return This builder.
     */
    public CameraBuilder setObserver(CameraObserver observer) {
        // Unlike most setters this accepts null, which clears any observer set earlier.
        this.observer = observer;
        return this;
    }

    /**
     * Set the scale type when preview view shows camera preview.
     * Default is {@link ScaleType#CROP_CENTER}.
     * @param scaleType The scaletype.
     * @return This builder.
     * @see ScaleType
     */
    public CameraBuilder setScaleType(ScaleType scaleType) {
        if (scaleType != null) {
            this.scaleType = scaleType;
        }
        return this;
    }

    /**
     * Set the zoom value of camera.
     * @param value range [0, 1]; values outside it are reset to 0.
     * @return This builder.
     */
    public CameraBuilder setZoom(float value) {
        // Out-of-range values become 0 rather than being clamped, so 1.5 gives zoom 0, not 1.
        if (value > 1 || value < 0) {
            value = 0;
        }
        this.zoom = value;
        return this;
    }

    /**
     * Set camera parameter about focus mode.
     * @param focusModes The selector to select one supported focus mode.
     * @return This builder.
     */
    public CameraBuilder setFocusModes(FeatureSelector<String> focusModes) {
        if (focusModes != null) {
            this.focusModes = focusModes;
        }
        return this;
    }

    /**
     * Set camera parameter about flash mode.
     * @param flashModes The selector to select one supported flash mode.
     * @return This builder.
     */
    public CameraBuilder setFlashModes(FeatureSelector<String> flashModes) {
        if (flashModes != null) {
            this.flashModes = flashModes;
        }
        return this;
    }

    /**
     * Set camera parameter about preview size.
     * @param previewSizesFeature The selector to select one supported preview size.
     * @return This builder.
     */
    public CameraBuilder setPreviewSizes(FeatureSelector<CameraSize> previewSizesFeature) {
        if (previewSizesFeature != null) {
            this.previewSizes = previewSizesFeature;
        }
        return this;
    }

    /**
     * Set camera parameter about picture size.
     * @param pictureSizesFeature The selector to select one supported picture size.
     * @return This builder.
     */
    public CameraBuilder setPictureSizes(FeatureSelector<CameraSize> pictureSizesFeature) {
        if (pictureSizesFeature != null) {
            this.pictureSizes = pictureSizesFeature;
        }
        return this;
    }

    /**
     * Set camera parameter about fps ranges.
     * @param fpsRanges The selector to select one supported fps ranges.
     * @return This builder.
     */
    public CameraBuilder setFpsRanges(FeatureSelector<IntRange> fpsRanges) {
        if (fpsRanges != null) {
            this.fpsRanges = fpsRanges;
        }
        return this;
    }

    /**
     * Set camera id with either {@link CameraFacing#BACK} or {@link CameraFacing#FRONT}.
     * A null facing selects {@link CameraFacing#FRONT}.
     * @param facing The camera id.
     * @return This builder.
     */
    public CameraBuilder setFacing(CameraFacing facing) {
        // Null picks FRONT even though the field's default is BACK.
        if (facing == null) {
            facing = CameraFacing.FRONT;
        }
        this.facing = facing;
        return this;
    }

    /**
     * Set the camera provider; null keeps the current one.
     */
    public CameraBuilder setCameraProvider(CameraProvider cameraProvider) {
        if (cameraProvider != null) {
            this.cameraProvider = cameraProvider;
        }
        return this;
    }

    /**
     * You can provide a log printer from outside to receive the camera logs.
     * @param printer The log printer.
     * @return This builder.
     * @see Logger
     */
    public CameraBuilder setLogPrinter(Logger.LogPrinter printer) {
        // Sets a global printer in Logger, so it affects every camera, not just the one this
        // builder makes.
        if (printer != null) {
            Logger.setLogPrinter(printer);
        }
        return this;
    }

    /**
     * You can listen to an inner error and monitor to issue.
     * @param listener The error listener.
     * @return This builder.
     */
    public CameraBuilder setErrorListener(ErrorCallback listener) {
        // Registers with the global ErrorReporter, so the listener receives errors from every
        // camera.
        if (listener != null) {
            ErrorReporter.setCallback(listener);
        }
        return this;
    }
}
