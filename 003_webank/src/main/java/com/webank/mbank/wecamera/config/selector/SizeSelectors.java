package com.webank.mbank.wecamera.config.selector;

import android.graphics.Point;
import android.graphics.Rect;

import com.webank.mbank.wecamera.config.FeatureSelector;
import com.webank.mbank.wecamera.config.feature.CameraSize;
import com.webank.mbank.wecamera.device.CameraParameters;
import com.webank.mbank.wecamera.util.CameraUtils;

import java.util.List;

/**
 * Size selectors for preview, picture and video size lists.
 */
public class SizeSelectors {

    /**
     * The size whose shape is closest to the screen's, screen and sizes both taken lying on the
     * long side; the first size (the largest, as the camera's lists are sorted) when none is close
     * enough.
     */
    public static FeatureSelector<CameraSize> defaultSelector() {
        return new FeatureSelector<CameraSize>() {
            @Override
            public CameraSize select(List<CameraSize> items, CameraParameters parameters) {
                Rect screen = CameraUtils.getScreenRect();
                // For example, a 1080x2340 portrait screen becomes 2340x1080, the long side first,
                // as camera sizes are listed.
                CameraSize target = new CameraSize(Math.max(screen.width(), screen.height()),
                        Math.min(screen.width(), screen.height()));
                Point size = CameraUtils.findPreviewSize(items, target, 0, 0);
                if (size != null) {
                    return new CameraSize(size);
                }
                // An empty list gives null, so the camera keeps its own size.
                return items.isEmpty() ? null : items.get(0);
            }
        };
    }
}
