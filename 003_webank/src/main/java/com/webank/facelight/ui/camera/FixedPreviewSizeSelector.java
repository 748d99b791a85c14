/*
 * Returns a fixed 1280x720 preview size, but only when the device model string equals one
 * hard-coded value. The offered sizes and parameters are never read.
 */
package com.webank.facelight.ui.camera;

import android.os.Build;

import com.webank.mbank.wecamera.config.FeatureSelector;
import com.webank.mbank.wecamera.config.feature.CameraSize;
import com.webank.mbank.wecamera.device.CameraParameters;

import java.util.List;

public class FixedPreviewSizeSelector implements FeatureSelector<CameraSize> {


    @Override
    public CameraSize select(List<CameraSize> sizes, CameraParameters parameters) {
        return chooseFixedPreviewSize(sizes, parameters);
    }

    public CameraSize chooseFixedPreviewSize(List<CameraSize> sizes, CameraParameters parameters){
        String modelNumber = Build.MODEL; // 手机型号用来适配
        if (modelNumber.equals("GT-I9508")) {
            // 该机型固定使用1280*720
            return new CameraSize(1280, 720);
        }
        // Any other model gets null rather than a size picked from the list.
        return null;
    }
}
