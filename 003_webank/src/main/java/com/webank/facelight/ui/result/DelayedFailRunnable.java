package com.webank.facelight.ui.result;

import com.webank.facelight.ui.component.DynamicWave;

final class DelayedFailRunnable implements Runnable {
    final FaceVerifyHost.VerifyHostHolder outerHost;

    DelayedFailRunnable(FaceVerifyHost.VerifyHostHolder outerClassInstance) {
        outerHost = outerClassInstance;
    }

    @Override
    public final void run() {
        // once the wave animation ends, report a native-process failure
        this.outerHost.host.waveLayout.getDynamicWave().startWave(1000, new DynamicWave.WaveFinishListener() {
            @Override
            public final void onWaveFinish() {
                outerHost.host.onLocalFailed();
            }
        });
    }
}
