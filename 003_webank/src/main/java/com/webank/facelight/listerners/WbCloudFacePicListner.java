/*
 * Callback handing back the delta and best-frame bitmaps after capture.
 */
package com.webank.facelight.listerners;

import android.graphics.Bitmap;

public interface WbCloudFacePicListner {

    /**
     * 采集图片资源返回
     */
    void onFinish(Bitmap delta, Bitmap bestFrame);
}
