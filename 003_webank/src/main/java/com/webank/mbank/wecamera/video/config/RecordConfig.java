/*
 * Holds the settings for a video recording as a mutable, chainable object: most setters store
 * their value and return this, so calls can be chained after create(). Defaults are a millisecond
 * duration unit, a timestamp-based file name generator and a profile selector with no ids, which
 * uses the 480p, 720p, high order. Audio comes from the microphone and video from the camera, and
 * size and bit rates are -1. Only the duration setter validates its input, and only
 * setFileNameGenerator and addListener drop null.
 */
package com.webank.mbank.wecamera.video.config;

import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import com.webank.mbank.wecamera.config.CameraPlugin;
import com.webank.mbank.wecamera.config.FeatureSelector;
import com.webank.mbank.wecamera.config.feature.CameraSize;
import com.webank.mbank.wecamera.record.RecordListenerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The configuration which is used for video-recording.
 *
 */
public class RecordConfig {

    private String outputPath;

    /**
     * Kept in recordTimeUnit's unit, not necessarily milliseconds; read it through
     * getRecordDuration to get milliseconds.
     */
    private long recordDuration;

    private TimeUnit recordTimeUnit = TimeUnit.MILLISECONDS;

    private FileNameGenerator fileNameGenerator = new DefaultFileNameProvider();

    private FeatureSelector<CamcorderProfile> profileSelector = new CamcorderProfileSelector();

    private RecordListenerAdapter recordListener;

    /**
     * Width, height and both bit rates start at -1 and keep it until set; their setters accept any
     * int.
     */
    private int videoWidth = -1;

    private int videoHeight = -1;

    private int audioBitRate = -1;

    private int videoBitRate = -1;

    private FeatureSelector<CameraSize> previewSizeSelector;


    private int audioSource = MediaRecorder.AudioSource.MIC;

    private int videoSource = MediaRecorder.VideoSource.CAMERA;

    private FeatureSelector<String> outputPathSelector;

    /**
     * Plugins in insertion order; addListener keeps out null and anything equal to an entry
     * already present.
     */
    private List<CameraPlugin> listeners = new ArrayList<>();

    public RecordConfig() {
    }

    public void addListener(CameraPlugin plugin) {
        if (plugin == null) {
            return;
        }

        // contains compares with equals, so adding the same plugin twice leaves a single entry.
        if (listeners.contains(plugin)) {
            return;
        }

        listeners.add(plugin);
    }

    public FeatureSelector<String> getOutputPathSelector() {
        return outputPathSelector;
    }

    public RecordConfig setOutputPathSelector(FeatureSelector<String> outputPathSelector) {
        this.outputPathSelector = outputPathSelector;
        return this;
    }

    public int getAudioSource() {
        return audioSource;
    }

    public RecordConfig setAudioSource(int audioSource) {
        this.audioSource = audioSource;
        return this;
    }

    public int getVideoSource() {
        return videoSource;
    }

    public RecordConfig setVideoSource(int videoSource) {
        this.videoSource = videoSource;
        return this;
    }

    /**
     * Returns the list itself, so adding or removing through it changes this config's plugins.
     */
    public List<CameraPlugin> getListeners() {
        return listeners;
    }

    public FeatureSelector<CameraSize> getPreviewSizeSelector() {
        return previewSizeSelector;
    }

    public RecordConfig setPreviewSizeSelector(FeatureSelector<CameraSize> previewSizeSelector) {
        this.previewSizeSelector = previewSizeSelector;
        return this;
    }

    public int getAudioBitRate() {
        return audioBitRate;
    }

    public RecordConfig setAudioBitRate(int audioBitRate) {
        this.audioBitRate = audioBitRate;
        return this;
    }

    public int getVideoBitRate() {
        return videoBitRate;
    }

    public RecordConfig setVideoBitRate(int videoBitRate) {
        this.videoBitRate = videoBitRate;
        return this;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public RecordConfig setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
        return this;
    }

    public FileNameGenerator getFileNameGenerator() {
        return fileNameGenerator;
    }

    public RecordConfig setFileNameGenerator(FileNameGenerator fileNameGenerator) {
        // A null generator is ignored, and the field starts non-null, so getFileNameGenerator
        // never returns null.
        if (fileNameGenerator != null) {
            this.fileNameGenerator = fileNameGenerator;
        }

        return this;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public RecordConfig setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
        return this;
    }

    public RecordListenerAdapter getRecordListener() {
        return recordListener;
    }

    public RecordConfig setRecordListener(RecordListenerAdapter recordListener) {
        this.recordListener = recordListener;
        return this;
    }

    public FeatureSelector<CamcorderProfile> getProfileSelector() {
        return profileSelector;
    }

    public RecordConfig setProfileSelector(FeatureSelector<CamcorderProfile> profileSelector) {
        // Unlike setFileNameGenerator, a null selector is stored as given.
        this.profileSelector = profileSelector;
        return this;
    }

    /**
     * record duration (in milliseconds);
     *
     * @param recordDuration cannot smaller than 0；
     */
    public RecordConfig setRecordDuration(long recordDuration) {
        return setRecordDuration(recordDuration, TimeUnit.MILLISECONDS);
    }

    /**
     * record duration(in target time unit);
     *
     * @param recordDuration cannot smaller than 0；
     */
    public RecordConfig setRecordDuration(long recordDuration, TimeUnit timeUnit) {
        // Only negative values are rejected; zero is accepted despite the message.
        if (recordDuration < 0) {
            throw new IllegalArgumentException("recordDuration must > 0");
        }

        this.recordDuration = recordDuration;
        // The unit is stored alongside the value so getRecordDuration can convert on every read.
        this.recordTimeUnit = timeUnit;

        return this;
    }

    /**
     * convert saved time unit to millis
     */
    public long getRecordDuration() {
        // The stored value stays in its own unit and is converted on each read, e.g. 5 SECONDS
        // returns 5000. If no duration was ever set, this is 0.
        return TimeUnit.MILLISECONDS.convert(recordDuration, recordTimeUnit);
    }

    public String getOutputPath() {
        return outputPath;
    }

    public RecordConfig setOutputPath(String outputPath) {
        this.outputPath = outputPath;
        return this;
    }

    /**
     * Same as the constructor; lets a setter chain start from a single expression.
     */
    public static RecordConfig create() {
        return new RecordConfig();
    }

}
