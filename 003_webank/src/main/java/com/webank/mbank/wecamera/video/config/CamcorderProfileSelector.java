/*
 * Chooses a CamcorderProfile for the camera whose id comes from the given CameraParameters. If ids
 * were passed to the constructor they are tried in order; otherwise 480p, 720p and high quality
 * are tried. In both cases QUALITY_HIGH is the fallback. select delegates to selectProfile, which
 * stores the parameters in a field that selectProfileById then reads.
 */
package com.webank.mbank.wecamera.video.config;

import android.media.CamcorderProfile;

import com.webank.mbank.wecamera.device.CameraParameters;
import com.webank.mbank.wecamera.config.FeatureSelector;

import java.util.List;

/**
 * Selects the camcorder profile used for recording.
 * <p>
 * default select order: QUALITY_480P -> QUALITY_720P -> QUALITY_HIGH
 *
 */
public class CamcorderProfileSelector implements FeatureSelector<CamcorderProfile> {

    private int[] profileIds;

    /**
     * Set by selectProfile and read by selectProfileById, so selectProfileById needs selectProfile
     * to have run first.
     */
    private CameraParameters cameraParams;

    public CamcorderProfileSelector(int... profileIds) {
        this.profileIds = profileIds;
    }

    public CamcorderProfile selectProfile(List<CamcorderProfile> source,
                                          CameraParameters cameraParams) {
        CamcorderProfile ret = null;

        this.cameraParams = cameraParams;

        if (profileIds != null && profileIds.length > 0) {
            ret = selectProfileById(profileIds);
        } else {
            // All four arguments are evaluated before firstNonNull runs, so every hasProfile check
            // and the final get happen on each call. For example, on a device with 720p but no
            // 480p, the 720p profile is returned.
            ret = firstNonNull(findProfile(cameraParams, CamcorderProfile.QUALITY_480P),
                    findProfile(cameraParams, CamcorderProfile.QUALITY_720P),
                    findProfile(cameraParams, CamcorderProfile.QUALITY_HIGH),
                    CamcorderProfile.get(cameraParams.getCameraId(), CamcorderProfile.QUALITY_HIGH));
        }

        return ret;
    }

    private CamcorderProfile findProfile(CameraParameters cameraParams, int profileId) {
        if (CamcorderProfile.hasProfile(cameraParams.getCameraId(), profileId)) {
            return CamcorderProfile.get(cameraParams.getCameraId(), profileId);
        } else {
            return null;
        }
    }

    public CamcorderProfile selectProfileById(int... ids) {
        if (ids == null || ids.length == 0) {
            return null;
        }

        CamcorderProfile ret;
        // Ids are tried in the given order, so an earlier id wins when several exist. If none
        // exist, QUALITY_HIGH is returned.
        for (int i = 0; i < ids.length; i++) {
            ret = findProfile(cameraParams, ids[i]);
            if (ret != null) {
                return ret;
            }
        }

        return CamcorderProfile.get(cameraParams.getCameraId(), CamcorderProfile.QUALITY_HIGH);
    }

    public CamcorderProfile firstNonNull(CamcorderProfile... profiles) {
        if (profiles == null || profiles.length == 0) {
            return null;
        }

        for (int i = 0; i < profiles.length; i++) {
            if (profiles[i] != null) {
                return profiles[i];
            }
        }
        return null;
    }

    @Override
    public CamcorderProfile select(List<CamcorderProfile> profiles, CameraParameters cameraParams) {
        return selectProfile(profiles, cameraParams);
    }

}
