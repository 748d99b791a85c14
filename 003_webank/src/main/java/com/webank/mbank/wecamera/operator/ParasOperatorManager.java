/*
 * Holds an ordered list of parameter operators and applies them to the context's camera one at a
 * time. Each operator edits a freshly read copy of the parameters, and that copy is then
 * committed. Because the parameters are re-read for every operator, each operator sees whatever
 * the earlier operators committed. A failed commit is rolled back and reported through
 * ErrorReporter, and the loop moves on to the next operator.
 */
package com.webank.mbank.wecamera.operator;

import android.hardware.Camera;

import com.webank.mbank.wecamera.error.CameraException;
import com.webank.mbank.wecamera.error.ErrorReporter;
import com.webank.mbank.wecamera.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class ParasOperatorManager {

    private static final String TAG = "V1ParasOperator";

    private List<ParasOperator> operators = new ArrayList<>();

    /**
     * Null and already-registered operators are ignored, so each operator is applied at most once
     * per pass.
     */
    public void addOperator(ParasOperator operator) {
        if (operator != null && !operators.contains(operator)) {
            operators.add(operator);
        }
    }

    public void removeOperator(ParasOperator operator) {
        if (operator != null && operators.contains(operator)) {
            operators.remove(operator);
        }
    }

    public void applyOperators(CameraContext context) {
        Camera camera = context.getCamera();
        // Each operator is committed on its own; a failed commit restores the previous parameters.
        for (int i = 0; i < operators.size(); i++) {
            // Two separate getParameters calls are made, so that edits made to para by the
            // operator do not touch the rollback snapshot.
            Camera.Parameters oldPara = camera.getParameters();
            Camera.Parameters para = camera.getParameters();
            // apply runs outside the try, so an exception thrown by an operator itself is not
            // rolled back and ends the loop.
            operators.get(i).apply(para, context);
            try {
                camera.setParameters(para);
                Logger.logDebugWithTag(TAG, "set config success.");
            } catch (Exception e) {
                Logger.logWarnWithTag(TAG, "set config failed,rollback:" + oldPara);
                if (oldPara != null) {
                    camera.setParameters(oldPara);
                }
                // The failure is reported instead of thrown, so the operators after this one still
                // run.
                ErrorReporter.handleError(CameraException.ofDevice(CameraException.CODE_CONFIG_UPDATE_PARAMETER,
                        "update camera config failed." , e));
            }
        }
    }


}
