/*
 * Six modes that pair fitting or cropping with start, center or end alignment.
 */
package com.webank.mbank.wecamera.config.feature;

public enum ScaleType {
    FIT_START,
    FIT_CENTER,
    FIT_END,
    CROP_START,
    CROP_CENTER,
    CROP_END
}
