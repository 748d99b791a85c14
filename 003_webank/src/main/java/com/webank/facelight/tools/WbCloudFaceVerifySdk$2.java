package com.webank.facelight.tools;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.webank.facelight.Request.GetReflcetLightScore;
import com.webank.facelight.config.FaceVerifyConfig;
import com.webank.mbank.wehttp.WeReq;
import com.webank.normal.tools.WLogger;

import java.io.IOException;
import java.util.List;

 /**
  * Callback for the settings fetch. Both outcomes set configFetched and call checkAndProceed, so a
  * failed fetch still lets the flow continue with the previous values.
  */
 final class WbCloudFaceVerifySdk$2 implements WeReq.WeCallback<GetReflcetLightScore.GetLightScoreResponse> {

    final Context context;

   final  WbCloudFaceVerifySdk sdk;

  WbCloudFaceVerifySdk$2(WbCloudFaceVerifySdk sdk, Context context) {
      this.sdk = sdk;
        this.context = context;
    }

    public final void onStart(WeReq weReq) {
    }

    public final void onFinish() {
    }

    /**
     * A failure leaves every threshold at its previous value.
     */
    public final void onFailed(WeReq weReq, int type, int code, String msg, IOException e) {
        WLogger.e("WbCloudFaceVerifySdk", "cdn拉取设置信息失败，code=" + code + "; msg=" + msg);
        sdk.configFetched = true;
        sdk.checkAndProceed(this.context);
    }

    public final void onSuccess(WeReq weReq, GetReflcetLightScore.GetLightScoreResponse getLightScoreResponse) {
        WLogger.e("WbCloudFaceVerifySdk", "cdn拉取设置信息 onSuccess");
        if (getLightScoreResponse != null) {
            String lightScore = getLightScoreResponse.androidLightScore;
            String faceAreaMax = getLightScoreResponse.androidFaceAreaMaxNew;
            String faceAreaMin = getLightScoreResponse.androidFaceAreaMinNew;
            String faceYawMax = getLightScoreResponse.androidFaceYawMax;
            String faceYawMin = getLightScoreResponse.androidFaceYawMin;
            String facePitchMax = getLightScoreResponse.androidFacePitchMax;
            String facePitchMin = getLightScoreResponse.androidFacePitchMin;
            String faceRollMax = getLightScoreResponse.androidFaceRollMax;
            String faceRollMin = getLightScoreResponse.androidFaceRollMin;
            String facePointsVis = getLightScoreResponse.androidFacePointsVis;
            String facePointsPercent = getLightScoreResponse.androidFacePointsPercent;
            String faceLux = getLightScoreResponse.androidFaceLux;
            String emulatorScore = getLightScoreResponse.androidEmulatorScore;
            // Each field replaces the SDK's value only when it is non-empty; a missing or empty
            // field keeps the previous value.
            if (TextUtils.isEmpty(lightScore)) {
                WLogger.e("WbCloudFaceVerifySdk", "cdn拉取的lightScore为空！");
            } else {
                WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的lightScore=" + lightScore);
                sdk.lightScore = lightScore;
            }
            if (TextUtils.isEmpty(faceAreaMax)) {
                WLogger.e("WbCloudFaceVerifySdk", "cdn拉取的faceAreaMax为空！");
            } else {
                WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的faceAreaMax=" + faceAreaMax);
                sdk.faceAreaMax = faceAreaMax;
            }
            if (TextUtils.isEmpty(faceAreaMin)) {
                WLogger.e("WbCloudFaceVerifySdk", "cdn拉取的faceAreaMin为空！");
            } else {
                WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的faceAreaMin=" + faceAreaMin);
                sdk.faceAreaMin = faceAreaMin;
            }
            if (TextUtils.isEmpty(faceYawMax)) {
                WLogger.e("WbCloudFaceVerifySdk", "cdn拉取的faceYawMax为空！");
            } else {
                WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的faceYawMax=" + faceYawMax);
                sdk.faceYawMax = faceYawMax;
            }
            if (TextUtils.isEmpty(faceYawMin)) {
                WLogger.e("WbCloudFaceVerifySdk", "cdn拉取的faceYawMin为空！");
            } else {
                WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的faceYawMin=" + faceYawMin);
                sdk.faceYawMin = faceYawMin;
            }
            if (TextUtils.isEmpty(facePitchMax)) {
                WLogger.e("WbCloudFaceVerifySdk", "cdn拉取的facePitchMax为空！");
            } else {
                WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的facePitchMax=" + facePitchMax);
                sdk.facePitchMax = facePitchMax;
            }
            if (TextUtils.isEmpty(facePitchMin)) {
                WLogger.e("WbCloudFaceVerifySdk", "cdn拉取的facePitchMin为空！");
            } else {
                WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的facePitchMin=" + facePitchMin);
                // The pitch minimum is stored in lightFacePitchMin, not facePitchMin.
                sdk.lightFacePitchMin = facePitchMin;
            }
            if (TextUtils.isEmpty(faceRollMax)) {
                WLogger.e("WbCloudFaceVerifySdk", "cdn拉取的faceRollMax为空！");
            } else {
                WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的faceRollMax=" + faceRollMax);
                sdk.faceRollMax = faceRollMax;
            }
            if (TextUtils.isEmpty(faceRollMin)) {
                WLogger.e("WbCloudFaceVerifySdk", "cdn拉取的faceRollMin为空！");
            } else {
                WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的faceRollMin=" + faceRollMin);
                sdk.faceRollMin = faceRollMin;
            }
            if (TextUtils.isEmpty(facePointsVis)) {
                WLogger.e("WbCloudFaceVerifySdk", "cdn拉取的facePointsVis为空！");
            } else {
                WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的facePointsVis=" + facePointsVis);
                sdk.facePointsVis = facePointsVis;
            }
            if (TextUtils.isEmpty(facePointsPercent)) {
                WLogger.e("WbCloudFaceVerifySdk", "cdn拉取的facePointsPercent为空！");
            } else {
                WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的facePointsPercent=" + facePointsPercent);
                sdk.facePointsPercent = facePointsPercent;
            }
            if (TextUtils.isEmpty(emulatorScore)) {
                WLogger.e("WbCloudFaceVerifySdk", "cdn拉取的faceEmulatorScore为空！");
            } else {
                WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的faceEmulatorScore=" + emulatorScore);
                sdk.emulatorScore = emulatorScore;
            }
            if (TextUtils.isEmpty(faceLux)) {
                WLogger.e("WbCloudFaceVerifySdk", "cdn拉取的faceLux为空！");
            } else {
                WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的faceLux=" + faceLux);
                sdk.lightLux = faceLux;
            }
            // Boolean.valueOf is true only for the text "true" in any letter case; null or any
            // other text means false.
            Boolean  androidUseHighPixel = Boolean.valueOf(getLightScoreResponse.androidUseHighPixel);
            if (androidUseHighPixel) {
                WLogger.d("WbCloudFaceVerifySdk", "需要判断是否使用720P");
                int thresgold = getLightScoreResponse.highPixelAndroidVersionThresgold;
                // A threshold below 14 is treated as invalid and replaced with 21.
                if (thresgold < 14) {
                    WLogger.e("WbCloudFaceVerifySdk", "thresgold=" + thresgold + ",阈值异常;设置为默认值" + 21);
                    thresgold = 21;
                }
                int sdkInt = Build.VERSION.SDK_INT;
                WLogger.d("WbCloudFaceVerifySdk", "本机androidVer =" + sdkInt + ";阈值thresgold =" + thresgold);
                // This is simply sdkInt > thresgold. 720P is enabled when the device API level is
                // at or below the threshold, e.g. threshold 21: API 21 uses 720P and API 23 does
                // not.
                if (sdkInt >= thresgold && sdkInt != thresgold) {
                    WLogger.d("WbCloudFaceVerifySdk", "this devise dont use 720p");
                } else {
                    WLogger.d("WbCloudFaceVerifySdk", "this devise use 720p");
                    FaceVerifyConfig.getInstance().enableUse720P();
                }

            } else {
                WLogger.d("WbCloudFaceVerifySdk", "不需要使用720P");
            }
            List lightControlList = getLightScoreResponse.androidLightControlList;
            List rolateControlList = getLightScoreResponse.androidRolateControlList;
            List lightRecordList = getLightScoreResponse.androidLightRecordList;
            // If any one of the three lists is missing, no list is checked, and inGreyList and
            // canRecord keep their previous values.
            if (lightControlList == null || rolateControlList == null || lightRecordList == null) {
                WLogger.e("WbCloudFaceVerifySdk", "cdn cant get greyList");
            } else {
                String trimmedLightControl = lightControlList.toString().trim();
                String rolateControl = rolateControlList.toString().trim();
                String trimmedLightRecord = lightRecordList.toString().trim();
                WLogger.d("WbCloudFaceVerifySdk", "trim lightControlList =" + trimmedLightControl + "; rolateControlList=" + rolateControl + "; lightRecordList=" + trimmedLightRecord);
                // quote every model so that a model only matches a whole list entry
                String lightControl = trimmedLightControl.replace(" ", "").replace("[", "[\"").replace(",", "\",\"").replace("]", "\"]");
                String lightRecord = trimmedLightRecord.replace(" ", "").replace("[", "[\"").replace(",", "\",\"").replace("]", "\"]");
                WLogger.d("WbCloudFaceVerifySdk", "after lightControlList =" + lightControl + "; rolateControlList=" + rolateControl + "; lightRecordList=" + lightRecord);
                // Spaces are stripped from the model as they were from the list, e.g. "Mi 9"
                // becomes "\"Mi9\"". The quotes stop it matching a longer entry such as "Mi9Pro".
                String model = Build.MODEL.replace(" ", "");
                StringBuilder stringBuilder=new StringBuilder("\"");
                stringBuilder.append(model);
                stringBuilder.append("\"");
                String quotedModel = stringBuilder.toString();
                WLogger.d("WbCloudFaceVerifySdk", "after model=" + quotedModel);
                // These checks only set the flags one way. Nothing here sets inGreyList back to
                // false or canRecord back to true.
                if (lightControl.contains(quotedModel)) {
                    sdk.inGreyList = true;
                    WLogger.d("WbCloudFaceVerifySdk", "isInGreyList =" + sdk.inGreyList);
                }
                if (lightRecord.contains(quotedModel)) {
                    sdk.canRecord = false;
                    WLogger.d("WbCloudFaceVerifySdk", "isDeviceCanRecord = " + sdk.canRecord);
                }
            }
        }
        // Reached even when the response is null.
        sdk.configFetched = true;
        WLogger.d("WbCloudFaceVerifySdk", "isGetConfig true");
        sdk.checkAndProceed(this.context);
    }
}
