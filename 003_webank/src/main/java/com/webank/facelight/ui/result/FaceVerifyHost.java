/*
 * Runs the live face check inside the verify activity. setupView wires a FaceLightChecker to the
 * overlay and to a FaceVerifyStatus whose phase changes come back to onPhase, builds and starts a
 * front WeCamera whose frames feed the checker, and registers the light sensor. In FACELIVE four
 * screen colours play while the centre luma of each frame is summed per colour; afterwards the
 * best photo, the optional video, the per-colour luma and the lux go up in the compare request.
 * The ended flag, set once by end(), and the SDK's finished-verify flag keep late camera, timer
 * and network callbacks from acting, so at most one result path runs.
 */
package com.webank.facelight.ui.result;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;

import com.webank.facelight.R;
import com.webank.facelight.Request.GetFaceCompareResultReflectMode;
import com.webank.facelight.config.FaceVerifyConfig;
import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.listerners.WbCloudFaceNoFaceListener;
import com.webank.facelight.tools.FaceLightChecker;
import com.webank.facelight.tools.WbCloudFaceVerifySdk;
import com.webank.facelight.ui.FaceVerifyActivity;
import com.webank.facelight.ui.FaceVerifyStatus;
import com.webank.facelight.ui.camera.FixedPreviewSizeSelector;
import com.webank.facelight.ui.camera.VideoPreviewSizeSelector;
import com.webank.mbank.wecamera.CameraBuilder;
import com.webank.mbank.wecamera.CameraObserverAdapter;
import com.webank.mbank.wecamera.WeCamera;
import com.webank.mbank.wecamera.camera.CameraConfig2;
import com.webank.mbank.wecamera.device.CameraParameters;
import com.webank.mbank.wecamera.config.CameraConfig;
import com.webank.mbank.wecamera.config.FeatureSelector;
import com.webank.mbank.wecamera.config.feature.CameraFacing;
import com.webank.mbank.wecamera.config.feature.CameraSize;
import com.webank.mbank.wecamera.config.feature.ScaleType;
import com.webank.mbank.wecamera.error.CameraException;
import com.webank.mbank.wecamera.error.ErrorCallback;
import com.webank.mbank.wecamera.frame.FrameCallback;
import com.webank.mbank.wecamera.frame.PreviewFrame;
import com.webank.mbank.wecamera.record.RecordController;
import com.webank.mbank.wecamera.record.RecordResult;
import com.webank.mbank.wecamera.record.RecordStopListener;
import com.webank.mbank.wecamera.video.config.RecordConfig;
import com.webank.mbank.wecamera.view.WeCameraView;
import com.webank.mbank.wehttp.WeReq;
import com.webank.normal.tools.WLogger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Locale;

/**
 * The live check page. Preview frames go to the FaceLightChecker, whose hints show on the
 * overlay; its phases drive the page: FINDFACE once the camera runs, LIVEPREPARE once the face
 * fits, FACELIVE after a second of that, when the screen shows its colour sequence while the best
 * photo (and, when asked, the video) is taken, then the upload. ERROR and OUTOFTIME end in the
 * failure path.
 */
public class FaceVerifyHost extends BaseFaceFragment implements FaceVerifyStatus.PhaseListener, WbCloudFaceNoFaceListener {
    private static final String TAG = "FaceVerifyHost";
    /** The screen's colours during FACELIVE, each shown for LIGHT_STEP_MS. */
    static final int[] LIGHT_COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE};
    /**
     * One full light sequence lasts LIGHT_COLORS.length times this, 4 x 500 = 2000 ms.
     */
    static final int LIGHT_STEP_MS = 500;
    /**
     * How long the phase must stay in LIVEPREPARE before FACELIVE begins.
     */
    static final int PREPARE_MS = 1000;

    FaceLiveView waveLayout;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WbCloudFaceVerifySdk sdk;
    private FaceVerifyStatus status;
    private FaceLightChecker checker;
    private WeCamera camera;
    private RecordController recorder;
    private SensorManager sensorManager;
    private int previewWidth;
    private int previewHeight;
    /**
     * Index of the colour now on screen, or -1 outside the sequence; frames count toward a colour
     * only while it is 0 or more.
     */
    private int lightStep = -1;
    /**
     * Per-colour luma sums and frame counts, averaged at upload; both are recreated each time
     * FACELIVE starts.
     */
    private float[] lightLuma = new float[LIGHT_COLORS.length];
    private int[] lightFrames = new int[LIGHT_COLORS.length];
    /**
     * Set only by a successful recording; null means the request goes without video.
     */
    private String videoPath;
    /**
     * Set once by end(); the frame, phase, light, upload and failure paths check it first.
     */
    private boolean ended;

    /**
     * Hands the host to the delayed failure.
     */
    static final class VerifyHostHolder {
        final FaceVerifyHost host;

        VerifyHostHolder(FaceVerifyHost host) {
            this.host = host;
        }
    }

    private final SensorEventListener luxListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // The latest reading is kept in the SDK and read back at upload to fill the lux
            // fields.
            sdk.setLux(event.values[0]);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    @Override
    public void setupView() {
        setContentLayout(R.layout.wbcf_fragment_face_live);
        initBaseView();
        // The page supplies its own back button, so the base title bar is hidden.
        titleBar.setVisibility(View.GONE);
        sdk = WbCloudFaceVerifySdk.getInstance();
        waveLayout = (FaceLiveView) findView(R.id.wbcf_live_preview_mask);
        findClickableView(R.id.wbcf_live_back);
        status = new FaceVerifyStatus(this);
        // The checker needs the overlay for hints and the status for moving phases, so both are
        // set before detection is initialised.
        checker = new FaceLightChecker(getActivity(), this);
        checker.setFaceLiveView(waveLayout);
        checker.setVerifyStatus(status);
        checker.initDetection();

        WeCameraView cameraView = new WeCameraView(getActivity());
        ((FrameLayout) findView(R.id.wbcf_live_preview_layout)).addView(cameraView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Front facing is recorded in the config before the camera opens; the observer below then
        // records the facing actually opened.
        FaceVerifyConfig.getInstance().setCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
        final FeatureSelector<CameraSize> fixed = new FixedPreviewSizeSelector();
        final FeatureSelector<CameraSize> video = new VideoPreviewSizeSelector();
        camera = new CameraBuilder(getActivity())
                .setFacing(CameraFacing.FRONT)
                .setPreviewView(cameraView)
                .setScaleType(ScaleType.CROP_CENTER)
                .setPreviewSizes(new FeatureSelector<CameraSize>() {
                    @Override
                    public CameraSize select(List<CameraSize> sizes, CameraParameters parameters) {
                        // The fixed selector is tried first; when it finds no match, the video
                        // selector chooses instead.
                        CameraSize size = fixed.select(sizes, parameters);
                        return size != null ? size : video.select(sizes, parameters);
                    }
                })
                .setCallback(new FrameCallback() {
                    @Override
                    public void onFrame(PreviewFrame frame) {
                        onPreviewFrame(frame);
                    }
                })
                .setObserver(new CameraObserverAdapter() {
                    @Override
                    public void onCameraOpened(CameraConfig2 camera, CameraParameters params, CameraConfig config) {
                        FaceVerifyConfig.getInstance().setCurCameraFacing(camera.getFacing() == CameraFacing.FRONT
                                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
                        FaceVerifyConfig.getInstance().setCameraOrientation(camera.getOrientation());
                        CameraSize size = config.getPreviewSize();
                        // Frames are turned upright before detection, so at a 90 or 270 degree
                        // orientation width and height swap; for example, a 640x480 frame at 90
                        // degrees counts as 480 wide and 640 tall.
                        boolean upright = camera.getOrientation() % 180 == 0;
                        previewWidth = upright ? size.width : size.height;
                        previewHeight = upright ? size.height : size.width;
                        checker.setPreviewWidth(size.width, waveLayout.getWidth());
                        // Only a front camera is shown mirrored, so face rects are flipped only in
                        // that case.
                        waveLayout.setPreviewSize(previewWidth, previewHeight, camera.getFacing() == CameraFacing.FRONT);
                    }

                    @Override
                    public void onStart(CameraConfig2 camera) {
                        // Posted to the main looper so the phase change runs alongside the page's
                        // other handler work, and skipped once the page has ended.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!ended) {
                                    status.setCurrentPhase(FaceVerifyStatus.Phase.FINDFACE);
                                }
                            }
                        });
                    }
                })
                .setErrorListener(new ErrorCallback() {
                    @Override
                    public void onError(final CameraException e) {
                        WLogger.e(TAG, "camera error: " + e.getMessage());
                        // The failure is posted to the main looper because fail switches fragments
                        // or finishes the activity.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                fail("41003", getString(R.string.wbcf_reconncet_camera_failed), "打开相机失败:" + e.getMessage());
                            }
                        });
                    }
                })
                .build();
        // Without a light sensor the SDK is told so, and upload then sends an empty lux value and
        // a judgement of -1.
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        Sensor light = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        sdk.setLightSensor(light != null);
        if (light != null) {
            sensorManager.registerListener(luxListener, light, SensorManager.SENSOR_DELAY_NORMAL);
        }
        // Started last, once the checker, the listeners and the sensor are in place, so the first
        // frame finds everything ready.
        camera.start();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.wbcf_live_back) {
            // Goes through the activity so that its quit confirmation and its single cancel report
            // apply.
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onDestroyView() {
        // Tears down before the view goes, so camera frames and timers stop reaching a dead page.
        end();
        super.onDestroyView();
    }

    /**
     * Stops the camera, the checker, the lights and the sensor; the page shows no more frames.
     */
    private void end() {
        if (ended) {
            return;
        }
        ended = true;
        // Drops pending light steps, the prepare timer and posted failures, so none of them runs
        // after teardown.
        handler.removeCallbacksAndMessages(null);
        checker.setDestroying(true);
        checker.releaseDetector();
        if (recorder != null && recorder.isRecording()) {
            // A running recording is cancelled rather than stopped, and any upload its stop
            // listener posts returns early because ended is set.
            recorder.cancelRecord();
        }
        camera.release();
        if (sensorManager != null) {
            sensorManager.unregisterListener(luxListener);
        }
    }

    void onPreviewFrame(PreviewFrame frame) {
        if (ended) {
            return;
        }
        byte[] data = frame.getData();
        // Luma counts toward the colour on screen only in FACELIVE while a colour is showing;
        // every frame still goes to the checker below.
        if (status.getCurrentPhase() == FaceVerifyStatus.Phase.FACELIVE && lightStep >= 0) {
            lightLuma[lightStep] += centreLuma(data, frame.getWidth(), frame.getHeight());
            lightFrames[lightStep]++;
        }
        checker.submitFrame(data, frame.getWidth(), frame.getHeight());
    }

    /**
     * The mean luma of the frame's centre quarter, where the face is held.
     */
    static float centreLuma(byte[] data, int width, int height) {
        long sum = 0;
        int count = 0;
        // Walks the middle half in each direction, a quarter of the pixels; for example, 480x640
        // covers x from 120 to 359 and y from 160 to 479, 240 x 320 = 76800 pixels.
        for (int y = height / 4; y < height * 3 / 4; y++) {
            for (int x = width / 4; x < width * 3 / 4; x++) {
                // Reads the frame as one byte per pixel in rows of width bytes, masked to 0..255
                // because Java bytes are signed.
                sum += data[y * width + x] & 0xff;
                count++;
            }
        }
        // A frame too small to have a centre, such as one pixel wide, gives 0 instead of dividing
        // by zero.
        return count == 0 ? 0 : sum / (float) count;
    }

    @Override
    public void onPhase(FaceVerifyStatus.Phase phase) {
        WLogger.d(TAG, "phase " + phase);
        // Phase changes after teardown are ignored, so no timer or light sequence starts.
        if (ended) {
            return;
        }
        switch (phase) {
            case LIVEPREPARE:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The switch happens only if the phase is still LIVEPREPARE after the
                        // delay; any phase change in between cancels it.
                        if (status.getCurrentPhase() == FaceVerifyStatus.Phase.LIVEPREPARE) {
                            status.setCurrentPhase(FaceVerifyStatus.Phase.FACELIVE);
                        }
                    }
                }, PREPARE_MS);
                break;
            case FACELIVE:
                startLive();
                break;
            case ERROR:
            case OUTOFTIME:
                // The failure goes through the posted runnable, not straight to fail();
                // onLocalFailed later picks the code from the phase at that moment.
                handler.post(new DelayedFailRunnable(new VerifyHostHolder(this)));
                break;
            default:
                break;
        }
    }

    private void startLive() {
        // Best-photo capture runs for the length of the light sequence and ends in finishLive, or
        // when the face is lost.
        checker.startBestPhotoCapture();
        // Fresh arrays keep sums from an earlier, abandoned attempt out of this one.
        lightLuma = new float[LIGHT_COLORS.length];
        lightFrames = new int[LIGHT_COLORS.length];
        videoPath = null;
        if (sdk.isUploadVideo()) {
            File dir = new File(getActivity().getFilesDir(), "WebankVideo");
            // Makes the video directory if it is missing before recording into it.
            dir.mkdirs();
            recorder = camera.startRecord(new RecordConfig(), dir.getAbsolutePath());
            // Added while the recording starts: a stop listener added after the stop is never told.
            recorder.addStopListener(new RecordStopListener() {
                @Override
                public void onRecordStop(final RecordResult result) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A failed or null result still uploads, only without video, since
                            // videoPath stays null.
                            if (result != null && result.isSuccess()) {
                                // a recording's result carries its file
                                videoPath = result.getMessage();
                            }
                            upload();
                        }
                    });
                }
            });
        }
        // The sequence starts with the first colour whether or not a recording began.
        showLight(0);
    }

    private void showLight(final int step) {
        // A phase change or teardown between steps stops the sequence, so a stale timer cannot
        // carry the lights on.
        if (ended || status.getCurrentPhase() != FaceVerifyStatus.Phase.FACELIVE) {
            return;
        }
        // Past the last colour the index is reset before finishing, so later frames are not
        // counted.
        if (step == LIGHT_COLORS.length) {
            lightStep = -1;
            finishLive();
            return;
        }
        lightStep = step;
        // Each colour shows for LIGHT_STEP_MS before the next step runs: step 0 at 0 ms, step 3 at
        // 1500 ms, and finish at 2000 ms.
        waveLayout.setLightColor(LIGHT_COLORS[step]);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showLight(step + 1);
            }
        }, LIGHT_STEP_MS);
    }

    /**
     * A face lost while the lights change: the live phase starts over from finding the face.
     */
    @Override
    public void onDetectNoFaceInFaceLive() {
        if (ended || status.getCurrentPhase() != FaceVerifyStatus.Phase.FACELIVE) {
            return;
        }
        lightStep = -1;
        // Drops the pending light step so the sequence cannot continue after the face is lost.
        handler.removeCallbacksAndMessages(null);
        // Ends capture with false, whereas a completed sequence passes true.
        checker.endBestPhotoCapture(false);
        if (recorder != null && recorder.isRecording()) {
            recorder.cancelRecord();
        }
        waveLayout.setLightColor(getResources().getColor(R.color.wbcf_translucent_background));
        waveLayout.setHint(R.string.wbcf_light_keep_face_in);
        // Back to FINDFACE, from which the checker can bring the phase to LIVEPREPARE again and
        // rerun the whole sequence.
        status.setCurrentPhase(FaceVerifyStatus.Phase.FINDFACE);
    }

    private void finishLive() {
        checker.endBestPhotoCapture(true);
        waveLayout.setLightColor(getResources().getColor(R.color.wbcf_translucent_background));
        waveLayout.setHint(R.string.wbcf_in_verify);
        // With a recording running, the upload waits for its stop listener; otherwise it goes at
        // once.
        if (recorder != null && recorder.isRecording()) {
            recorder.stopRecord();
        } else {
            upload();
        }
    }

    private void upload() {
        if (ended) {
            return;
        }
        String photo = sdk.getPicPath();
        // The best photo's path is read from the SDK; with no file there the check fails with
        // 41005 and nothing is sent.
        if (photo == null || photo.isEmpty() || !new File(photo).exists()) {
            fail("41005", getString(R.string.wbcf_light_get_pic_failed), "没有获取到最佳照片");
            return;
        }
        StringBuilder light = new StringBuilder();
        for (int i = 0; i < LIGHT_COLORS.length; i++) {
            // One average per colour, with one decimal, joined by commas in LIGHT_COLORS order;
            // for example, a sum of 1200 over 10 frames gives 120.0, and a colour with no frames
            // gives 0.0, while Locale.US keeps a dot as the decimal sign.
            light.append(i == 0 ? "" : ",").append(String.format(Locale.US, "%.1f", lightFrames[i] == 0 ? 0 : lightLuma[i] / lightFrames[i]));
        }
        String lux = sdk.isLightSensor() ? String.valueOf(sdk.getLux()) : "";
        // -1 without a sensor, otherwise 1 when the reading reaches the configured lux threshold
        // and 0 below it; for example, 150 against "100" gives 1.
        String luxJudge = !sdk.isLightSensor() ? "-1" : sdk.getLux() >= Float.parseFloat(sdk.getLightLux()) ? "1" : "0";
        boolean noVideo = videoPath == null;
        String url = "api/idap/v2/faceCompare";
        UploadCallback callback = new UploadCallback(photo);
        // A compare against a source photo uses the request that also carries that photo and its
        // type; any other compare type uses the plain request.
        if ("sourceImage".equals(sdk.getCompareType())) {
            GetFaceCompareResultReflectMode.requestSrcExec(url, sdk.isDesensitizationMode(), sdk.getSrcPhotoType(), sdk.getSrcPhotoString(),
                    !noVideo, sdk.isHasUserInfo(), photo, videoPath, light.toString(), lux, luxJudge, callback);
        } else {
            GetFaceCompareResultReflectMode.requestExec(url, sdk.getCompareType(), sdk.isDesensitizationMode(), noVideo,
                    photo, videoPath, light.toString(), lux, luxJudge, callback);
        }
    }

    private final class UploadCallback implements WeReq.WeCallback<GetFaceCompareResultReflectMode.GetResultReflectModeResponse> {
        private final String photo;

        UploadCallback(String photo) {
            this.photo = photo;
        }

        @Override
        public void onStart(WeReq req) {
        }

        @Override
        public void onSuccess(WeReq req, GetFaceCompareResultReflectMode.GetResultReflectModeResponse response) {
            // A missing response or code counts as a network failure with code 51200.
            if (response == null || response.code == null) {
                compareDone(false, "51200", "网络异常-返回结果为空", null);
            } else {
                // Only code "0" counts as success; any other code is passed on with the server's
                // message.
                compareDone("0".equals(response.code), response.code, response.msg, response.result);
            }
        }

        @Override
        public void onFailed(WeReq req, int type, int code, String msg, IOException e) {
            // Transport failures become 51100, with the failure code and message in the text.
            compareDone(false, "51100", "网络异常:" + code + " " + msg, null);
        }

        @Override
        public void onFinish() {
        }

        private void compareDone(boolean success, String code, String msg, GetFaceCompareResultReflectMode.Result result) {
            if (ended) {
                return;
            }
            // Teardown comes first, so the camera and timers stop whichever way the result goes.
            end();
            // the user left while the upload was in flight: that exit was the verification's result
            if (sdk.isFinishedVerify()) {
                return;
            }
            Bundle arguments = new Bundle();
            arguments.putBoolean("FACE_UPLOAD_VERIFY_SUCCESS", success);
            arguments.putString("faceCode", code);
            arguments.putString("faceMsg", msg);
            // The retry flag defaults to "1" when the server gives none.
            arguments.putString("isRetry", result != null && result.retry != null ? result.retry : "1");
            if (result != null) {
                arguments.putString("sign", result.sign);
                arguments.putString("liveRate", result.liveRate);
                arguments.putString("similiraty", result.similarity);
            }
            // The photo is read and encoded only on success; failures carry no image.
            String image = success ? imageString(photo) : null;
            arguments.putString("userImageString", image);
            // When the result page is configured for this outcome it takes the arguments;
            // otherwise the result is reported here.
            if (success ? sdk.isShowSuccessPage() : sdk.isShowFailPage()) {
                ((FaceVerifyActivity) getActivity()).switchFragment(FaceVerifyActivity.FragmentType.FaceResultFragment, arguments);
                return;
            }
            WbFaceError error = null;
            if (!success) {
                // The two network codes set here are told apart from server codes by domain, and
                // get a generic description instead of the raw message.
                boolean network = "51100".equals(code) || "51200".equals(code);
                error = new WbFaceError();
                error.setDomain(network ? "WBFaceErrorDomainCompareNetwork" : "WBFaceErrorDomainCompareServer");
                error.setCode(code);
                error.setDesc(network ? getString(R.string.wbcf_request_fail) : msg);
                error.setReason(msg);
            }
            report(success, result, image, error);
        }
    }

    private static String imageString(String path) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            // The whole file is read into memory; a read error gives null for the image rather
            // than failing the result.
            byte[] bytes = new byte[(int) file.length()];
            file.readFully(bytes);
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The failure path of ERROR and OUTOFTIME, once the wave has run.
     */
    void onLocalFailed() {
        // The phase at the time this runs picks the code: 41001 for a timeout, and 41004 for
        // anything else.
        if (status.getCurrentPhase() == FaceVerifyStatus.Phase.OUTOFTIME) {
            fail("41001", getString(R.string.wbcf_light_no_face), "验证超时，未检测到合格的人脸");
        } else {
            fail("41004", getString(R.string.wbcf_light_no_face), "多次未检测到人脸");
        }
    }

    /**
     * A failure on the device side: the failure page, or with none to show the activity reports it.
     */
    private void fail(String code, String showMsg, String reason) {
        // Does nothing once the page has ended or been detached, so a failure after a result, or
        // after the page is gone, does not report again.
        if (ended || getActivity() == null) {
            return;
        }
        end();
        if (sdk.isShowFailPage()) {
            Bundle arguments = new Bundle();
            arguments.putBoolean("faceLocalError", true);
            arguments.putString("faceCode", code);
            arguments.putString("faceMsg", reason);
            arguments.putString("faceShowMsg", showMsg);
            // Local failures always allow a retry on the failure page.
            arguments.putString("isRetry", "1");
            ((FaceVerifyActivity) getActivity()).switchFragment(FaceVerifyActivity.FragmentType.FaceResultFragment, arguments);
            return;
        }
        ((FaceVerifyActivity) getActivity()).finishWithError(code, showMsg, reason);
    }

    /**
     * With no result page to show, the listener gets the result here and the screen closes.
     */
    private void report(boolean success, GetFaceCompareResultReflectMode.Result result, String image, WbFaceError error) {
        // The flag is set before the listener runs, so a back press during it does not report a
        // cancel as well.
        sdk.setIsFinishedVerify(true);
        if (sdk.getWbFaceVerifyResultListener() != null) {
            WbFaceVerifyResult verifyResult = new WbFaceVerifyResult();
            verifyResult.setIsSuccess(success);
            verifyResult.setOrderNo(sdk.getOrderNo());
            if (result != null) {
                verifyResult.setSign(result.sign);
                verifyResult.setLiveRate(result.liveRate);
                verifyResult.setSimilarity(result.similarity);
            }
            verifyResult.setUserImageString(image);
            verifyResult.setError(error);
            sdk.getWbFaceVerifyResultListener().onFinish(verifyResult);
        }
        // The screen closes even when no listener is set.
        getActivity().finish();
    }
}
