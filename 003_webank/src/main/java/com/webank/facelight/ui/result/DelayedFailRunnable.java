/*
 * Starts a 1000-unit wave on the holder's host wave layout when run, and calls the host's
 * onLocalFailed only from that wave's finish listener, so the failure step waits for the animation
 * to end.
 */
package com.webank.facelight.ui.result;

import com.webank.facelight.ui.component.DynamicWave;

final class DelayedFailRunnable implements Runnable {
    final FaceVerifyHost.VerifyHostHolder holder;

    DelayedFailRunnable(FaceVerifyHost.VerifyHostHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        // once the wave animation ends, report a native-process failure
        this.holder.host.waveLayout.getDynamicWave().startWave(1000, new DynamicWave.WaveFinishListener() {
            @Override
            public final void onWaveFinish() {
                holder.host.onLocalFailed();
            }
        });
    }
}
