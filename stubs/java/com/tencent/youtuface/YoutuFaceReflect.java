package com.tencent.youtuface;

/**
 * Stand-in for the pose part of an outside face detection/liveness library. FRPoseCheck is native,
 * in stubs/native/YTFaceReflect/ytfacereflect.c: it finds the face in the frame's luma plane and
 * returns 1 when both eye areas show no dark pupil (eyes closed), 0 when they do, -1 for a missing
 * or short frame and -2 when there is no face.
 */
public class YoutuFaceReflect {
    private static final YoutuFaceReflect INSTANCE = new YoutuFaceReflect();

    static {
        System.loadLibrary("YTFaceReflect");
    }

    public static YoutuFaceReflect getInstance() {
        return INSTANCE;
    }

    /**
     * data is an NV21 frame of width x height; tag is the orientation tag of
     * YoutuLiveCheck.DoDetectionProcessWithRotation.
     */
    public native int FRPoseCheck(byte[] data, int width, int height, int tag);
}
