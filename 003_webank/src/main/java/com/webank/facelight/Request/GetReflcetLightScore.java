/*
 * Issues a GET to the given URL and hands WeHttp's parsed GetLightScoreResponse to the callback;
 * the class keeps no state and sends no body or query of its own.
 */
package com.webank.facelight.Request;

import com.webank.mbank.wehttp.WeHttp;
import com.webank.mbank.wehttp.WeReq;

import java.io.Serializable;
import java.util.List;

public class GetReflcetLightScore {
    /**
     * @param urlName  http address
     * @param callback response callback
     */
    public static void requestExec(String urlName, WeReq.WeCallback<GetReflcetLightScore.GetLightScoreResponse> callback) {
        // No parameters are added here, so anything the server needs must already be in urlName.
        WeHttp.get(urlName).execute(GetReflcetLightScore.GetLightScoreResponse.class, callback);
    }

    /**
     * The fields the response is read into. Fifteen are Strings, even the min/max pairs, so
     * callers parse any number themselves; the exceptions are one boolean, one int and three
     * string lists.
     */
    public static class GetLightScoreResponse implements Serializable {
        public String androidLightScore;
        public String androidFaceAreaMin;
        public String androidFaceAreaMax;
        public String androidFaceAreaMinNew;
        public String androidFaceAreaMaxNew;
        public String androidFaceYawMin;
        public String androidFaceYawMax;
        public String androidFacePitchMin;
        public String androidFacePitchMax;
        public String androidFaceRollMin;
        public String androidFaceRollMax;
        public String androidFacePointsVis;
        public String androidFacePointsPercent;
        public String androidFaceLux;
        public String androidEmulatorScore;
        public boolean androidUseHighPixel;
        public int highPixelAndroidVersionThresgold;

        public List<String> androidLightControlList;
        public List<String> androidRolateControlList;
        public List<String> androidLightRecordList;
    }

}
