/*
 * Checks camera preview frames for a usable face during a light-based liveness check and drives
 * the on-screen guidance. submitFrame runs detectFrame on a worker thread, which stores the
 * detector's FaceStatus and a closed-eye streak in fields; onFrameResult then runs on the UI
 * thread and, by FaceVerifyStatus phase, checks face size, position, head angles, landmark
 * visibility and closed eyes. Failures go through showHint, which debounces red hints, and a
 * passing face moves FINDFACE to LIVEPREPARE; in FACELIVE a lost, shifted or covered face is
 * reported to the no-face listener. startBestPhotoCapture and endBestPhotoCapture bracket the
 * detector's live check and save its best image.
 */
package com.webank.facelight.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import com.tencent.youtuface.YoutuFaceReflect;
import com.tencent.youtulivecheck.YoutuLiveCheck;
import com.tencent.youtulivecheck.YoutuLiveCheck.FaceStatus;
import com.webank.facelight.R;
import com.webank.facelight.config.FaceVerifyConfig;
import com.webank.facelight.listerners.WbCloudFaceNoFaceListener;
import com.webank.facelight.ui.FaceVerifyStatus;
import com.webank.facelight.ui.result.FaceOverlayView;
import com.webank.normal.thread.ThreadOperate;
import com.webank.normal.tools.WLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

public class FaceLightChecker {
    private Context context;
    private YoutuLiveCheck faceCheck = null;
    /**
     * Shared singleton that supplies the thresholds and colour mode and also holds state across
     * frames: the isEverFace flag, the control count and the saved photo path.
     */
    private WbCloudFaceVerifySdk sdk = WbCloudFaceVerifySdk.getInstance();
    /**
     * 上一次的提示语id, 用作这次提示语判断
     */
    private int lastRedStatus = 0;

    /**
     * Must be set through setVerifyStatus before the first frame result arrives; onFrameResult,
     * showHint and isTimeout read and change its phase without a null check.
     */
    private FaceVerifyStatus verifyStatus;
    private int previewWidth;
    /**
     * These ten thresholds are parsed from the sdk once, in loadConfig. The area pair bounds face
     * area divided by guide area, the yaw, pitch and roll pairs bound head angles, lightPointsVis
     * is the score below which a landmark counts as hidden, and lightPointsPercent scales each
     * landmark group's size into the hidden count it may reach.
     */
    private float lightFaceAreaMin;
    private float lightFaceAreaMax;
    private float lightFaceYawMin;
    private float lightFaceYawMax;
    private float lightFacePitchMin;
    private float lightFacePitchMax;
    private float lightFaceRollMin;
    private float lightFaceRollMax;
    private float lightPointsPercent;
    private float lightPointsVis;
    /**
     * Guide rectangle read back from the overlay on each FINDFACE or LIVEPREPARE frame; the
     * FACELIVE branch reuses the last one without refreshing it, so an earlier frame must have set
     * it.
     */
    private RectF faceBgRect;
    private float faceBgArea;
    /**
     * Last buffer handed to detectFrame; the same bytes go to both the detector and the closed-eye
     * check.
     */
    private byte[] frameData = null;
    /**
     * True once any hint has been shown in red; cleared only after enough consecutive passing
     * frames (see blueCount).
     */
    private boolean isRedShown;
    /**
     * Consecutive passing frames while red is shown; every showHint call resets it to 0.
     */
    private int blueCount;
    /**
     * How many times in a row showHint received the same pending hint while red is shown; gates
     * replacing the visible red hint.
     */
    private int sameCount;
    private boolean isDestroying;
    /**
     * Result of the latest completed detection, null when no face was found; written on the worker
     * thread and read in onFrameResult.
     */
    private YoutuLiveCheck.FaceStatus faceStatus = null;
    /**
     * Set while a detection runs so frames arriving meanwhile are dropped rather than analysed;
     * volatile so one worker run sees the value written by another.
     */
    private volatile boolean isDetecting;
    private int closeEyesResult;
    /**
     * Consecutive face frames for which FRPoseCheck returned 1; onFrameResult shows the closed-eye
     * hint once it exceeds 2.
     */
    private int closeEyesFrames;
    private WbCloudFaceNoFaceListener noFaceListener;

    /**
     * Once true, new frames are ignored and no hint or success UI is posted; results already in
     * flight still reach onFrameResult but stop at its own check.
     */
    public void setDestroying(boolean destroying) {
        isDestroying = destroying;
    }

    /**
     * The thresholds are parsed here, so the sdk must already hold them; DoDetectionInit is not
     * called here but in initDetection or startBestPhotoCapture.
     */
    public FaceLightChecker(Context context, WbCloudFaceNoFaceListener noFaceListener) {
        this.context = context;
        this.noFaceListener = noFaceListener;
        if (faceCheck == null) {
            faceCheck = new YoutuLiveCheck();

        }

        loadConfig();
    }

    /**
     * Overlay that maps detector rectangles to screen space and shows ring colour, wave colour and
     * hints; each use checks it for null, so results arriving before setFaceLiveView only log.
     */
    FaceOverlayView faceLiveView;

    public void setFaceLiveView(FaceOverlayView faceLiveView) {
        this.faceLiveView = faceLiveView;
    }

    /**
     * Float.parseFloat throws NumberFormatException for a malformed value and NullPointerException
     * for a null one, so a bad sdk setting makes the constructor throw.
     */
    private void loadConfig() {
        lightFaceAreaMin = Float.parseFloat(sdk.getLightFaceAreaMin());
        lightFaceAreaMax = Float.parseFloat(sdk.getLightFaceAreaMax());
        lightFaceYawMin = Float.parseFloat(sdk.getLightFaceYawMin());
        lightFaceYawMax = Float.parseFloat(sdk.getLightFaceYawMax());
        lightFacePitchMin = Float.parseFloat(sdk.getLightFacePitchMin());
        lightFacePitchMax = Float.parseFloat(sdk.getLightFacePitchMax());
        lightFaceRollMin = Float.parseFloat(sdk.getLightFaceRollMin());
        lightFaceRollMax = Float.parseFloat(sdk.getLightFaceRollMax());
        lightPointsPercent = Float.parseFloat(sdk.getLightPointsPercent());
        lightPointsVis = Float.parseFloat(sdk.getLightPointsVis());
        WLogger.d("FaceDetect", "lightFaceAreaMin=" + lightFaceAreaMin +
                "; lightFaceAreaMax=" + lightFaceAreaMax +
                "; lightFaceYawMin=" + lightFaceYawMin +
                "; lightFaceYawMax=" + lightFaceYawMax +
                "; lightFacePitchMin=" + lightFacePitchMin +
                "; lightFacePitchMax=" + lightFacePitchMax +
                "; lightFaceRollMin=" + lightFaceRollMin +
                "; lightFaceRollMax=" + lightFaceRollMax +
                "; lightPointsPercent=" + lightPointsPercent +
                "; lightPointsVis=" + lightPointsVis);
    }


    public void setVerifyStatus(FaceVerifyStatus verifyStatus) {
        this.verifyStatus = verifyStatus;
    }

    /**
     * previewWidth decides toScreenRect's scale: widths above 640 double the detector's
     * coordinates.
     */
    public void setPreviewWidth(int previewWidth, int surfaceViewWidth) {
        this.previewWidth = previewWidth;
    }

    /**
     * The result passed to the UI callback is not used, because onFrameResult reads the faceStatus
     * field. So when detectFrame drops a frame because another is still running, the callback
     * still fires and re-checks the last stored status.
     */
    public void submitFrame(final byte[] data, final int camera_width, final int camera_height) {
        if (this.isDestroying) {
            return;
        }
        ThreadOperate.runOnSubThread(new Callable<FaceStatus>() {
            @Override
            public FaceStatus call() {
                return detectFrame(data, camera_width, camera_height);
            }
        }, new ThreadOperate.UiThreadCallback<FaceStatus>() {
            public final void callback(FaceStatus result) {
                onFrameResult();
            }
        });
    }

    /**
     * Order of checks: destroying, PREVIEW ignored, timeout for phases before FACELIVE, no-face
     * handling, then either the FINDFACE/LIVEPREPARE guidance checks or the FACELIVE loss checks.
     * Each failed check returns after one hint or one listener call, so a frame produces at most
     * one message.
     */
    private void onFrameResult() {
        // The field is read once, because the worker thread sets it again for each later frame.
        final FaceStatus faceStatus = this.faceStatus;
        FaceVerifyStatus.Phase phase = verifyStatus.getCurrentPhase();
        if (isDestroying) {
            WLogger.d("FaceDetect", "isDestroying");
            return;
        }
        if (phase.equals(FaceVerifyStatus.Phase.PREVIEW)) {
            return;
        }
        // Relies on enum declaration order: each phase declared before FACELIVE is held to the
        // 15-second limit, while FACELIVE and later phases are not.
        if(phase.compareTo(FaceVerifyStatus.Phase.FACELIVE)<0){
            if(isTimeout()){
                return;
            }
        }
        if (faceStatus == null) {
            WLogger.i("FaceDetect", "faceStatus null");
            // isEverFace turns each change from a seen face to no face into one count; repeated
            // empty frames add nothing until a face is seen again. Once the count exceeds 4 the
            // phase becomes ERROR, yet this frame still goes on to show its hint or call the
            // listener below.
            if (sdk.isEverFace()) {
                sdk.setIsEverFace(false);
                sdk.addControlCount();
                WLogger.d("FaceDetect","noface after control count=" + sdk.getControlCount());
                if (sdk.getControlCount() > 4) {
                    WLogger.e("FaceDetect", "风险控制超过次数，错误退出！");
                    this.verifyStatus.setCurrentPhase(FaceVerifyStatus.Phase.ERROR);
                }
            }
            // In FACELIVE a lost face goes to the listener with no hint; in other phases showHint
            // shows the no-face hint, and from LIVEPREPARE it also returns to FINDFACE.
            if(phase.equals(FaceVerifyStatus.Phase.FACELIVE)){
                WLogger.e("FaceDetect", "人脸去哪儿了？");
                noFaceListener.onDetectNoFaceInFaceLive();
                return;
            }
            showHint(R.string.wbcf_light_no_face);
            return;
        }
        WLogger.d("FaceDetect", "is Ever Face!");
        sdk.setIsEverFace(true);

        if (phase.equals(FaceVerifyStatus.Phase.FINDFACE)||phase.equals(FaceVerifyStatus.Phase.LIVEPREPARE)) {
            if(FaceVerifyConfig.getInstance().displayInfoInUI()&&faceLiveView!=null){
                this.faceLiveView.setTitle("角度p|y|r="+faceStatus.pitch+"|"+faceStatus.yaw+"|"+faceStatus.roll);
            }

            // The detector rectangle passes through toScreenRect and then the overlay's
            // computeFaceRect; the overlay also supplies the guide rectangle, kept in faceBgRect
            // for the FACELIVE branch.
            Rect ytRect = toScreenRect(faceStatus);
            WLogger.d("FaceDetect", "YTRect=" + ytRect.toString());
            if (faceLiveView == null) {
                WLogger.e("FaceDetect", "mFaceLiveView null");
                return;
            }
            RectF faceScreenRect = faceLiveView.computeFaceRect(ytRect);
            faceLiveView.setFaceRect(faceScreenRect);
            faceBgRect = faceLiveView.getFaceRect();
            faceBgArea = faceBgRect.width() * faceBgRect.height();

            float faceArea = faceScreenRect.width() * faceScreenRect.height();
            WLogger.d("FaceDetect", "faceArea=" + faceArea);
            // Size is judged only when the face lies fully inside the guide. Example: a 300×400
            // face in a 500×600 guide gives 120000 / 300000 = 0.4, which passes only if it lies
            // between lightFaceAreaMin and lightFaceAreaMax.
            if (faceBgRect.contains(faceScreenRect)) {
                WLogger.d("FaceDetect", "faceArea=" + faceArea + "; faceBgArea=" + faceBgArea);
                float facePercent = faceArea / faceBgArea;
                WLogger.d("FaceDetect", "人脸占人脸框的percent=" + facePercent);
                if(FaceVerifyConfig.getInstance().displayInfoInUI()&&faceLiveView!=null){
                    this.faceLiveView.setSubtitle("人脸占人脸框的percent="+facePercent);
                }
                if (facePercent < lightFaceAreaMin) {
                    WLogger.e("FaceDetect", "人脸太小！");
                    showHint(R.string.wbcf_light_near);
                    return;
                } else if (facePercent > lightFaceAreaMax) {
                    WLogger.e("FaceDetect", "人脸太大！");
                    showHint(R.string.wbcf_light_faraway);
                    return;
                } else {
                    WLogger.i("FaceDetect", "人脸大小合适！");
                    // Rejects a face whose top edge sits in the guide's upper eighth. Example:
                    // guide top 100 and height 640 give a limit of 180, so a face top of 150 shows
                    // the out-of-box hint.
                    if (faceScreenRect.top < (faceBgRect.top + faceBgRect.height() / 8.f)) {
                        WLogger.e("FaceDetect", "人脸下移一点！");
                        showHint(R.string.wbcf_out_box);
                        return;
                    }
                    // Angles are checked in a fixed order (yaw, pitch below, pitch above, roll),
                    // so only the first failing one is hinted; yaw and roll use one hint for
                    // either side, pitch has a separate hint per side.
                    if ((faceStatus.yaw < lightFaceYawMin) || (faceStatus.yaw > lightFaceYawMax)) {
                        WLogger.w("FaceDetect", "侧脸了 yaw=" + faceStatus.yaw);
                        showHint(R.string.wbcf_no_head_side);
                        return;
                    } else if (faceStatus.pitch < lightFacePitchMin) {
                        WLogger.w("FaceDetect", "仰头了 pitch=" + faceStatus.pitch);
                        showHint(R.string.wbcf_no_head_up);
                        return;
                    } else if (faceStatus.pitch > lightFacePitchMax) {
                        WLogger.w("FaceDetect", "低头了 pitch=" + faceStatus.pitch);
                        showHint(R.string.wbcf_no_head_down);
                        return;
                    } else if ((faceStatus.roll < lightFaceRollMin) || (faceStatus.roll > lightFaceRollMax)) {
                        WLogger.w("FaceDetect", "歪头了 roll=" + faceStatus.roll);
                        showHint(R.string.wbcf_no_head_askew);
                        return;
                    }
                    WLogger.i("FaceDetect", "人脸端正！");
                    int yanjing_left = 0;
                    int yanjing_right = 0;

                    int yanjingCount1 = 0;
                    // Each landmark group counts pointsVis entries below lightPointsVis and is
                    // flagged when the count exceeds its size times lightPointsPercent, truncated
                    // to int. This group has 17 entries (0–7, 16–23 and 88); with
                    // lightPointsPercent 0.5 the limit is (int) 8.5 = 8, so 9 hidden entries flag
                    // it. pointsVis must hold at least 90 entries for these indices.
                    int yanjingLength = (int) (17 * lightPointsPercent);
                    WLogger.d("FaceDetect", "左眼部配准点阈值=" + yanjingLength);
                    for (int i = 0; i < 8; i++) {
                        if (faceStatus.pointsVis[i] < lightPointsVis) {
                            yanjingCount1++;
                        }
                    }
                    for (int i = 16; i < 24; i++) {
                        if (faceStatus.pointsVis[i] < lightPointsVis) {
                            yanjingCount1++;
                        }
                    }
                    if (faceStatus.pointsVis[88] < lightPointsVis) {
                        yanjingCount1++;
                    }
                    if (yanjingCount1 > yanjingLength) {
                        yanjing_left = 1;
                        WLogger.d("FaceDetect", "左眼部被挡住，count=" + yanjingCount1);
                    }

                    // Second group of 17 entries (8–15, 24–31 and 89) with the same limit; either
                    // group being flagged gives the one shared eye hint.
                    int yanjingCount2 = 0;
                    int yanjingLength2 = (int) (17 * lightPointsPercent);
                    WLogger.d("FaceDetect", "右眼部配准点阈值=" + yanjingLength2);
                    for (int i = 8; i < 16; i++) {
                        if (faceStatus.pointsVis[i] < lightPointsVis) {
                            yanjingCount2++;
                        }
                    }
                    for (int i = 24; i < 32; i++) {
                        if (faceStatus.pointsVis[i] < lightPointsVis) {
                            yanjingCount2++;
                        }
                    }
                    if (faceStatus.pointsVis[89] < lightPointsVis) {
                        yanjingCount2++;
                    }
                    if (yanjingCount2 > yanjingLength2) {
                        yanjing_right = 1;
                        WLogger.d("FaceDetect", "右眼部被挡住，count=" + yanjingCount2);
                    }

                    if ((yanjing_left != 0) || (yanjing_right != 0)) {
                        showHint(R.string.wbcf_no_eyes);
                        return;
                    }
                    // 13 entries (32–44) with limit (int)(13 × lightPointsPercent); 0.5 gives 6,
                    // so 7 hidden entries trigger the hint.
                    int bikongCount = 0;
                    int bikonglength = (int) (13 * lightPointsPercent);
                    WLogger.d("FaceDetect", "鼻子配准点阈值=" + bikonglength);
                    for (int i = 32; i < 45; i++) {
                        if (faceStatus.pointsVis[i] < lightPointsVis) {
                            bikongCount++;
                        }
                    }
                    if (bikongCount > bikonglength) {
                        WLogger.d("FaceDetect", "鼻子被挡住，count=" + bikongCount);
                        showHint(R.string.wbcf_no_nose);
                        return;
                    }
                    // 22 entries (45–66); with 0.5 the limit is 11, so 12 hidden entries trigger
                    // the hint.
                    int zuichunCount = 0;
                    int zuichunLength = (int) (22 * lightPointsPercent);
                    WLogger.d("FaceDetect", "嘴巴配准点阈值=" + zuichunLength);
                    for (int i = 45; i < 67; i++) {
                        if (faceStatus.pointsVis[i] < lightPointsVis) {
                            zuichunCount++;
                        }
                    }
                    if (zuichunCount > zuichunLength) {
                        WLogger.d("FaceDetect", "嘴巴被挡住，count=" + zuichunCount);
                        showHint(R.string.wbcf_no_mouth);
                        return;
                    }

                    // More than 2 means at least three consecutive face frames were flagged by the
                    // closed-eye check in detectFrame, so a single flagged frame does not trigger
                    // the hint.
                    if(sdk.isEnableCloseEyes()){
                        if(closeEyesFrames>2){
                            WLogger.e("FaceDetect", "需要提示闭眼了");
                            showHint(R.string.wbcf_no_close_eyes);
                            return;
                        }
                    }

                    WLogger.i("FaceDetect", faceStatus.illumination_score + " 角度p|y|r=" + faceStatus.pitch + "|" + faceStatus.yaw + "|" + faceStatus.roll + " 模糊度=" + faceStatus.blur_score);

                    // Recovery from red is debounced: each passing frame increments blueCount and
                    // any showHint resets it. Traced from 0, three passing frames raise it to 3
                    // and the fourth sees 3 > 2, clears isRedShown and, in FINDFACE, shows success
                    // and moves to LIVEPREPARE. In LIVEPREPARE a passing frame changes no phase.
                    if (isRedShown) {
                        WLogger.d("FaceDetect", "红想变蓝，blueCount=" + blueCount);
                        if (blueCount > 2) {
                            WLogger.d("FaceDetect", "红变蓝成功！");
                            isRedShown = false;
                            if (phase.equals(FaceVerifyStatus.Phase.FINDFACE)){
                                showFaceCheckOk();
                                verifyStatus.setCurrentPhase(FaceVerifyStatus.Phase.LIVEPREPARE);
                            }
                        }
                        blueCount++;
                    } else {
                        // With no red hint on screen, the first passing FINDFACE frame succeeds at
                        // once.
                        if(phase.equals(FaceVerifyStatus.Phase.FINDFACE)) {
                            showFaceCheckOk();
                            verifyStatus.setCurrentPhase(FaceVerifyStatus.Phase.LIVEPREPARE);
                        }
                    }
                    return;

                }
            } else {//人脸检测不框内包含
                // The face is not fully inside the guide: an area at least the guide's gets the
                // same hint as a face that is too large, otherwise the out-of-box hint.
                if (faceArea >= faceBgArea) {
                    WLogger.e("FaceDetect", "人脸大于框框！");
                    showHint(R.string.wbcf_light_faraway);
                    return;
                } else {
                    WLogger.d("FaceDetect", "框框不包含人脸。");
                    showHint(R.string.wbcf_out_box);
                    return;
                }
            }


        }else if(phase.equals(FaceVerifyStatus.Phase.FACELIVE)){
            // During the light sequence the same landmark groups are counted, but all flags are
            // computed before any return and no hint is shown; each failure goes to the no-face
            // listener instead. The guide is not recomputed, so faceBgRect from the last FINDFACE
            // or LIVEPREPARE frame applies.
            WLogger.e("FaceDetect", "人脸在屏幕内！");
            Rect ytRect = toScreenRect(faceStatus);
            WLogger.d("FaceDetect", "YTRect=" + ytRect.toString());
            if (faceLiveView == null) {
                WLogger.e("FaceDetect", "mFaceLiveView null");
                return;
            }
            RectF faceScreenRect = faceLiveView.computeFaceRect(ytRect);
            WLogger.d("FaceDetect", "YTScreenRect=" + ytRect.toString());
            WLogger.d("FaceDetect","mFaceBgRect=" + faceBgRect.toString());

            //判断眼睛
            boolean yanjing_left = false;
            boolean yanjing_right = false;
            boolean bikong = false;
            boolean zuichun = false;


            int yanjingCount1 = 0;
            int yanjingLength = (int) (17 * lightPointsPercent);
            WLogger.d("FaceDetect", "左眼部配准点阈值=" + yanjingLength);
            for (int i = 0; i < 8; i++) {
                if (faceStatus.pointsVis[i] < lightPointsVis) {
                    yanjingCount1++;
                }
            }
            for (int i = 16; i < 24; i++) {
                if (faceStatus.pointsVis[i] < lightPointsVis) {
                    yanjingCount1++;
                }
            }
            if (faceStatus.pointsVis[88] < lightPointsVis) {
                yanjingCount1++;
            }
            if (yanjingCount1 > yanjingLength) {
                yanjing_left = true;
                WLogger.d("FaceDetect", "左眼部被挡住，count=" + yanjingCount1);
            }

            int yanjingCount2 = 0;
            int yanjingLength2 = (int) (17 * lightPointsPercent);
            WLogger.d("FaceDetect", "右眼部配准点阈值=" + yanjingLength2);
            for (int i = 8; i < 16; i++) {
                if (faceStatus.pointsVis[i] < lightPointsVis) {
                    yanjingCount2++;
                }
            }
            for (int i = 24; i < 32; i++) {
                if (faceStatus.pointsVis[i] < lightPointsVis) {
                    yanjingCount2++;
                }
            }
            if (faceStatus.pointsVis[89] < lightPointsVis) {
                yanjingCount2++;
            }
            if (yanjingCount2 > yanjingLength2) {
                yanjing_right = true;
                WLogger.d("FaceDetect", "右眼部被挡住，count=" + yanjingCount2);
            }

            int bikongCount = 0;
            int bikonglength = (int) (13 * lightPointsPercent);
            WLogger.d("FaceDetect", "鼻子配准点阈值=" + bikonglength);
            for (int i = 32; i < 45; i++) {
                if (faceStatus.pointsVis[i] < lightPointsVis) {
                    bikongCount++;
                }
            }
            if (bikongCount > bikonglength) {
                bikong = true;
                WLogger.d("FaceDetect", "鼻子被挡住，count=" + bikongCount);
            }

            int zuichunCount = 0;
            int zuichunLength = (int) (22 * lightPointsPercent);
            WLogger.d("FaceDetect", "嘴巴配准点阈值=" + zuichunLength);
            for (int i = 45; i < 67; i++) {
                if (faceStatus.pointsVis[i] < lightPointsVis) {
                    zuichunCount++;
                }
            }
            if (zuichunCount > zuichunLength) {
                zuichun = true;
                WLogger.d("FaceDetect", "嘴巴被挡住，count=" + zuichunCount);
            }

            // Leaving the guide is checked before occlusion; both end the frame with the same
            // listener call.
            if (!faceBgRect.contains(faceScreenRect)) {
                WLogger.e("FaceDetect", "变光过程中人脸偏移出框");
                noFaceListener.onDetectNoFaceInFaceLive();
                return;
            }
            if (yanjing_left || yanjing_right || bikong || zuichun) {
                WLogger.e("FaceDetect", "变光过程中人脸被遮挡");
                noFaceListener.onDetectNoFaceInFaceLive();
                return;
            }



        }
    }

    /**
     * Scales detector coordinates by 2 when previewWidth exceeds 640, then shifts the box up 20
     * and insets left and right by 20 each, keeping the height. Example: x=100, y=80, w=200, h=240
     * at scale 2 give left 220, top 140, right 580, bottom 620.
     */
    private Rect toScreenRect(FaceStatus faceStatus) {
        int scale = 1;
        if (previewWidth > 640) {
            scale = 2;
        }
        return new Rect(faceStatus.x * scale + 20, faceStatus.y * scale - 20, faceStatus.x * scale - 20 + faceStatus.w * scale, (faceStatus.y * scale - 20) + (faceStatus.h * scale));
    }

    /**
     * Runs on the worker thread. A frame arriving while another is being analysed returns null
     * without touching the stored faceStatus; a null buffer clears the busy flag and returns null.
     */
    final FaceStatus detectFrame(byte[] data, int camera_width, int camera_height) {
        if (this.isDetecting) {
            return null;
        }
        this.isDetecting = true;

        this.frameData = data;
        if (this.frameData == null) {
            WLogger.i("FrameData is null!");
            this.isDetecting = false;
            return null;
        }
        if (this.isDestroying) {
            WLogger.d("FaceDetect", "isFinishing true");
            return null;
        }
        // This stored result is what onFrameResult reads; null means no face was found.
        this.faceStatus = this.faceCheck.DoDetectionProcessWithRotation(this.frameData, camera_width, camera_height, true, FaceVerifyConfig.getInstance().getTag());

        // The closed-eye check runs only when enabled and a face was found, so faceless frames
        // leave closeEyesFrames unchanged. Result 1 extends the streak; any other value resets it,
        // and values other than 0 are also logged.
        if(sdk.isEnableCloseEyes()){
            if(this.faceStatus != null){
                closeEyesResult = YoutuFaceReflect.getInstance().FRPoseCheck(this.frameData, camera_width, camera_height, FaceVerifyConfig.getInstance().getTag());
                if(closeEyesResult==1){
                    closeEyesFrames++;
                    WLogger.d("FaceDetect","闭眼帧增加，现在为："+closeEyesFrames);
                }else {
                    closeEyesFrames=0;
                    if(closeEyesResult!=0){
                        WLogger.e("FaceDetect","检测闭眼异常："+closeEyesResult);
                    }
                }

            }
        }

        this.isDetecting = false;
        return this.faceStatus;
    }

    public void initDetection() {
        this.faceCheck.DoDetectionInit();
    }

    /**
     * Destroys the detector and nulls the field; a second call does nothing because of the null
     * check. Afterwards detectFrame, initDetection and the capture methods dereference a null
     * faceCheck, so they must not be called.
     */
    public void releaseDetector() {
        if (this.faceCheck != null) {
            WLogger.d("FaceDetect", "destroy mFaceCheck");
            this.faceCheck.destroy();
            this.faceCheck = null;
        }
    }

    /**
     * Success look: the ring is base blue when the sdk colour mode equals "white" and white
     * otherwise, the wave is always base blue, and the check-ok hint is set. Posted to the UI
     * thread and skipped while destroying.
     */
    private void showFaceCheckOk() {
        if (this.isDestroying) {
            WLogger.d("FaceDetect", "isDestroying");
        } else {
            ThreadOperate.runOnUiThread(new Runnable() {
                public final void run() {
                    if (FaceLightChecker.this.faceLiveView != null) {
                        if(FaceLightChecker.this.sdk.getColorMode().equals("white")){
                            FaceLightChecker.this.faceLiveView.setRingColor(FaceLightChecker.this.context.getResources().getColor(R.color.wbcf_sdk_base_blue));
                        }else {
                            FaceLightChecker.this.faceLiveView.setRingColor(FaceLightChecker.this.context.getResources().getColor(R.color.wbcf_white));
                        }
                        FaceLightChecker.this.faceLiveView.setWaveColor(FaceLightChecker.this.context.getResources().getColor(R.color.wbcf_sdk_base_blue));
                        FaceLightChecker.this.faceLiveView.setHint(R.string.wbcf_face_check_ok);
                    }
                }
            });
        }
    }

    /**
     * Shows a red hint with debouncing. With no red hint recorded, the hint is posted at once.
     * While red is showing, a different hint only becomes pending: B after A sets lastRedStatus to
     * B with sameCount 0, three more B calls raise sameCount to 3, and the fifth B posts it and
     * resets sameCount.
     */
    private void showHint(final int hintId) {
        if (this.isDestroying) {
            WLogger.d("FaceDetect", "isDestroying");
            return;
        }
        // Any failure breaks the run of passing frames needed to leave red.
        this.blueCount = 0;

        if (this.isRedShown && lastRedStatus != 0) {
            if (this.sameCount > 2 && lastRedStatus == hintId) {
                WLogger.d("FaceDetect", "已切换成提示语=" + this.context.getResources().getText(hintId));
                ThreadOperate.runOnUiThread(new Runnable() {
                    public final void run() {
                        if (FaceLightChecker.this.faceLiveView != null) {
                            FaceLightChecker.this.faceLiveView.setRingColor(FaceLightChecker.this.context.getResources().getColor(R.color.wbcf_red));
                            FaceLightChecker.this.faceLiveView.setWaveColor(FaceLightChecker.this.context.getResources().getColor(R.color.wbcf_red));
                            FaceLightChecker.this.faceLiveView.setHint(hintId);
                        }
                    }
                });
                sameCount = 0;
                lastRedStatus = hintId;

            } else {
                WLogger.d("FaceDetect", "红色想要切换提示语，上一次=" + lastRedStatus + ";new=" + hintId);
                if (lastRedStatus == hintId) {
                    sameCount++;
                    WLogger.d("FaceDetect", "sameCount+1, now samCount=" + sameCount);
                } else {
                    WLogger.d("FaceDetect", "不足三次，切换提示语失败");
                    sameCount = 0;
                    lastRedStatus = hintId;
                }
            }
        } else {
            WLogger.d("FaceDetect", "直接切换 蓝变红或者第一次变红 lastRedStatus=" + lastRedStatus + ";new=" + hintId);
            sameCount = 0;
            lastRedStatus = hintId;
            ThreadOperate.runOnUiThread(new Runnable() {
                public final void run() {
                    if (FaceLightChecker.this.faceLiveView != null) {
                        FaceLightChecker.this.faceLiveView.setRingColor(FaceLightChecker.this.context.getResources().getColor(R.color.wbcf_red));
                        FaceLightChecker.this.faceLiveView.setWaveColor(FaceLightChecker.this.context.getResources().getColor(R.color.wbcf_red));
                        FaceLightChecker.this.faceLiveView.setHint(hintId);
                    }
                }
            });
        }

        // Every call marks red as shown, even when the new text was only queued, and a hint during
        // LIVEPREPARE sends the flow back to FINDFACE.
        this.isRedShown = true;
        if(this.verifyStatus.getCurrentPhase().equals(FaceVerifyStatus.Phase.LIVEPREPARE)){
            WLogger.e("FaceDetect", "准备时无脸！重新开始！");
            verifyStatus.setCurrentPhase(FaceVerifyStatus.Phase.FINDFACE);//重新开始

        }


    }

    /**
     * Compares wall-clock time with the phase start; more than 15000 ms moves to OUTOFTIME.
     * Example: a phase started at 10000 ms times out for a frame at 25001 ms but not at 25000.
     */
    private boolean isTimeout() {
        if (System.currentTimeMillis() - this.verifyStatus.getPhaseStartTime() > 15000) {
            this.verifyStatus.setCurrentPhase(FaceVerifyStatus.Phase.OUTOFTIME);
            return true;
        }
        return false;
    }

    /**
     * Calls DoDetectionInit before StartLiveCheck; endBestPhotoCapture ends the check, and only a
     * successful end saves the image.
     */
    public void startBestPhotoCapture() {
        WLogger.d("livili", "do detect init");
        this.faceCheck.DoDetectionInit();
        WLogger.d("livili","开始拿最佳照片");
        this.faceCheck.StartLiveCheck();
    }

    public void endBestPhotoCapture(boolean success) {
        WLogger.d("livili","结束拿最佳照片："+success);
        this.faceCheck.EndLiveCheck();
        // On failure the check is ended but no file is written and the sdk photo path is left as
        // it was.
        if(success){
            saveBestPhoto();
        }
    }
    private void saveBestPhoto(){
        WLogger.d("livili","save best photo");
        // A null result image returns before any file or path is written.
        Bitmap bitmap = this.faceCheck.GetResultLiveCheckImage();
        if (bitmap == null) {
            WLogger.e("FaceDetect", "live prepare GetResultLiveCheckImage is null!");
            return;
        }
        WLogger.d("FaceDetect", "live prepare GetResultLiveCheckImage success!");
        // Images go to a WebankImage folder under the app's private files directory; a mkdirs
        // failure is only logged, and opening the stream below then decides whether saving goes
        // on.
        File mediaStorageDir = new File(this.context.getFilesDir().getPath() + File.separator + "WebankImage");
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            WLogger.i("FaceDetect", "failed to createAdapter media dir!");
        }

        long timeStamp = System.currentTimeMillis();
        // Each save writes a new file named from the current millisecond, so earlier best images
        // are kept unless two saves fall in the same millisecond.
        String name = "BEST_IMG_" + timeStamp + ".jpg";
        File file = new File(mediaStorageDir, name);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return;
        }
        // The image is saved as JPEG at quality 90. The path is stored in the sdk only when the
        // compress, flush and close all succeeded; otherwise an empty path is stored.
        boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
        try {
            fileOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            saved = false;
        }
        try {
            fileOutputStream.close();
        } catch (IOException e2) {
            e2.printStackTrace();
            saved = false;
        }
        WLogger.d("livili","已保存最佳照片："+name);
        sdk.setPicPath(saved ? mediaStorageDir.getPath() + File.separator + name : "");
    }
}
