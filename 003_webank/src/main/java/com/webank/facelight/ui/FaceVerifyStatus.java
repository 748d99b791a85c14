package com.webank.facelight.ui;

/**
 * Where a verification stands: its phase, and when that phase started. Each phase set is told to
 * the listener, which drives the verify screen.
 */
public class FaceVerifyStatus {

    /**
     * In the order a verification goes through them; ERROR and OUTOFTIME end it.
     */
    public enum Phase {
        PREVIEW, FINDFACE, LIVEPREPARE, FACELIVE, ERROR, OUTOFTIME
    }

    /**
     * How the face is checked to be live: by the light reflected from it.
     */
    public enum Mode {
        REFLECTION
    }

    public interface PhaseListener {
        void onPhase(Phase phase);
    }

    private final PhaseListener listener;
    /**
     * A new status starts in PREVIEW, its clock at construction.
     */
    private Phase currentPhase = Phase.PREVIEW;
    private long phaseStartTime = System.currentTimeMillis();

    public FaceVerifyStatus(PhaseListener listener) {
        this.listener = listener;
    }

    public Phase getCurrentPhase() {
        return currentPhase;
    }

    /**
     * Setting a phase, even the current one again, starts its clock anew.
     */
    public void setCurrentPhase(Phase phase) {
        currentPhase = phase;
        phaseStartTime = System.currentTimeMillis();
        // The phase and time are kept even with no listener.
        if (listener != null) {
            // Called synchronously after both fields are set, so a listener reading
            // getCurrentPhase sees the new phase.
            listener.onPhase(phase);
        }
    }

    public long getPhaseStartTime() {
        return phaseStartTime;
    }
}
