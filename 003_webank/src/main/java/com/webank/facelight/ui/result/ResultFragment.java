/*
 * Shows the outcome of a face verification and reports it to the caller. onCreate copies the
 * outcome from the fragment arguments into fields, and setupView builds one of three screens from
 * them: local failure, success, or server failure. Complete, exit and the back key each build a
 * WbFaceVerifyResult, pass it to the listener held by the shared WbCloudFaceVerifySdk instance,
 * and finish the activity. Retry instead raises the SDK's shared retry count and switches back to
 * the live capture fragment. The hasFinished flag lets only the first of these actions take
 * effect.
 */
package com.webank.facelight.ui.result;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.webank.facelight.R;
import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.tools.WbCloudFaceVerifySdk;
import com.webank.facelight.ui.FaceVerifyActivity;
import com.webank.normal.tools.WLogger;

public class ResultFragment extends BaseFaceFragment {
    private LinearLayout reasonLayout;
    private TextView tipText;
    private ImageView successIcon;
    private ImageView failIcon;
    private TextView reasonText;
    private TextView reasonText2;
    private TextView reasonText3;
    private WbCloudFaceVerifySdk verifySdk;
    /**
     * Picks the success screen over the server-failure screen, but only when localError is false.
     */
    private boolean uploadVerifySuccess;
    private String sign;
    private String liveRate;
    private String similarity;
    private String showMsg;
    private String faceCode;
    private String faceMsg;
    /**
     * Checked before uploadVerifySuccess everywhere, so a local failure wins even if the upload
     * flag is also true.
     */
    private boolean localError;
    /**
     * The value "0" means retry is not offered: the retry button is hidden and exit is styled as
     * the main button.
     */
    private String isRetry;
    /**
     * Set by the first complete, retry, exit or back action and never cleared here, so later taps
     * and presses do nothing.
     */
    private boolean hasFinished;
    private String userImageString;
    private TextView completeButton;
    private TextView retryButton;
    private TextView exitButton;
    private int errorCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The singleton holds state shared across fragments: retry count, result listener, order
        // number and the finished flag.
        verifySdk = WbCloudFaceVerifySdk.getInstance();
        // With no arguments every flag stays false and every string stays null, so the
        // server-failure screen shows the generic error message.
        if (getArguments() != null) {
            Bundle arguments = getArguments();
            uploadVerifySuccess = arguments.getBoolean("FACE_UPLOAD_VERIFY_SUCCESS");
            localError = arguments.getBoolean("faceLocalError");
            showMsg = arguments.getString("faceShowMsg");
            errorCode = arguments.getInt("errorCode");
            faceCode = arguments.getString("faceCode");
            faceMsg = arguments.getString("faceMsg");
            sign = arguments.getString("sign");
            liveRate = arguments.getString("liveRate");
            // Read under the key "similiraty"; the sender must use this exact key or similarity
            // stays null.
            similarity = arguments.getString("similiraty");
            isRetry = arguments.getString("isRetry");
            userImageString = arguments.getString("userImageString");
        }
    }

    @Override
    public void setupView() {
        // The content layout must be set before initBaseView and the findView lookups, which
        // search inside it.
        setContentLayout(R.layout.wbcf_verify_result_layout);
        initBaseView();
        initResultViews();
    }

    private void initResultViews() {
        successIcon = (ImageView) findView(R.id.verify_result_sucess);
        failIcon = (ImageView) findView(R.id.verify_result_fail);
        tipText = (TextView) findView(R.id.tip_type);
        reasonLayout = (LinearLayout) findView(R.id.reasonLl);
        reasonText = (TextView) findView(R.id.reason);
        reasonText2 = (TextView) findView(R.id.reason2);
        reasonText3 = (TextView) findView(R.id.reason3);
        completeButton = findClickableView(R.id.complete_button);
        retryButton = findClickableView(R.id.retry_button);
        exitButton = findClickableView(R.id.exit_button);
        // The screen is chosen once, from the flags read in onCreate, so those arguments must be
        // in place before setupView runs.
        if (localError) {
            showLocalFailView();
        } else if (uploadVerifySuccess) {
            showSuccessView();
        } else {
            showFailView();
        }
    }

    /**
     * 校验成功
     */
    private void showSuccessView() {
        tipText.setText(R.string.wbcf_verify_success);
        successIcon.setVisibility(View.VISIBLE);
        // The reason lines are hidden, and only the complete button is made visible, which routes
        // this screen to the success report in onClick.
        reasonLayout.setVisibility(View.GONE);
        completeButton.setVisibility(View.VISIBLE);
    }

    /**
     * 本地失败
     */
    private void showLocalFailView() {
        tipText.setText(R.string.wbcf_verify_failed);
        failIcon.setVisibility(View.VISIBLE);
        // Any isRetry other than "0" allows retry, but only while the shared count is below the
        // limit.
        if (isRetry.equals("0")) {
            retryButton.setVisibility(View.GONE);
            exitButton.setText(R.string.wbcf_quit_verify);
            exitButton.setTextColor(getResources().getColor(R.color.wbcf_white));
            exitButton.setBackgroundResource(R.drawable.wbcf_button_bg);
        } else {
            // Counts 0, 1 and 2 show retry; after the third retry tap raises the count to 3, the
            // next failure screen hides it.
            if (verifySdk.getRetryCount() < 3) {
                retryButton.setVisibility(View.VISIBLE);
            } else {
                retryButton.setVisibility(View.GONE);
            }
        }
        exitButton.setVisibility(View.VISIBLE);
        WLogger.d("FaceResultFragment", "本地错误！errorCode=" + faceCode + "; errorMsg=" + faceMsg
                + "; showMsg=" + showMsg);
        // showMsg is the single visible reason line; faceMsg is only logged here and is passed on
        // later as the error reason.
        reasonText.setText(showMsg);
        reasonText2.setVisibility(View.GONE);
        reasonText3.setVisibility(View.GONE);
    }

    /**
     * 服务端失败
     */
    private void showFailView() {
        tipText.setText(R.string.wbcf_verify_failed);
        failIcon.setVisibility(View.VISIBLE);
        if (isRetry.equals("0")) {
            retryButton.setVisibility(View.GONE);
            exitButton.setText(R.string.wbcf_quit_verify);
            exitButton.setTextColor(getResources().getColor(R.color.wbcf_white));
            exitButton.setBackgroundResource(R.drawable.wbcf_button_bg);
        } else {
            if (verifySdk.getRetryCount() < 3) {
                retryButton.setVisibility(View.VISIBLE);
            } else {
                retryButton.setVisibility(View.GONE);
            }
        }
        exitButton.setVisibility(View.VISIBLE);
        // A null faceCode falls through to the generic error string with one reason line.
        if (faceCode != null) {
            // These two codes are shown as a request failure instead of faceMsg; exit and back
            // report them under the network domain.
            if (faceCode.equals("51100") || faceCode.equals("51200")) {
                WLogger.d("FaceResultFragment", "faceCode=" + faceCode + ";faceMsg=" + faceMsg);
                reasonText.setText(getStringById(R.string.wbcf_request_fail));
                reasonText2.setVisibility(View.GONE);
                reasonText3.setVisibility(View.GONE);
            } else if (faceMsg != null) {
                WLogger.d("FaceResultFragment", "faceMsg=" + faceMsg);
                // A message with semicolons is split across up to three lines. For "a;b;c;d":
                // reason1 "a", temp "b;c;d", reason2 "b", temp "c;d", reason3 "cd".
                if (faceMsg.contains(";")) {
                    //拆分显示
                    int i = faceMsg.indexOf(";");
                    String reason1 = faceMsg.substring(0, i);
                    String temp = faceMsg.substring(i + 1);
                    WLogger.d("FaceResultFragment", "i=" + i + " ;reason1=" + reason1
                            + " ;temp=" + temp);

                    String reason2;
                    if (temp.contains(";")) {
                        int j = temp.indexOf(";");
                        reason2 = temp.substring(0, j);
                        temp = temp.substring(j + 1);
                        WLogger.d("FaceResultFragment", "i=" + j + " ;reason2=" + reason2
                                + " ;temp=" + temp);
                        // Any semicolons after the second are removed rather than split, so extra
                        // parts merge into the third line.
                        String reason3 = temp.replaceAll(";", "");
                        WLogger.d("FaceResultFragment", "i=" + j + " ;reason3=" + reason3);

                        reasonText.setText(reason1);
                        reasonText2.setText(reason2);
                        reasonText3.setText(reason3);
                    } else {
                        // Exactly one semicolon gives two lines; for "a;" the second line is set
                        // to an empty string and still shown.
                        reason2 = temp;
                        WLogger.d("FaceResultFragment", "no more msg! reason2=" + reason2);

                        reasonText.setText(reason1);
                        reasonText2.setText(reason2);
                        reasonText3.setVisibility(View.GONE);
                    }
                } else {
                    //直接显示
                    reasonText.setText(faceMsg);
                    reasonText2.setVisibility(View.GONE);
                    reasonText3.setVisibility(View.GONE);
                }
            } else {
                // A known code with no message shows the generic error string.
                WLogger.e("FaceResultFragment", "faseMsg is null！");
                reasonText.setText(getStringById(R.string.wbcf_error_msg));
                reasonText2.setVisibility(View.GONE);
                reasonText3.setVisibility(View.GONE);
            }
        } else {
            WLogger.e("FaceResultFragment", "FaceResultView showFailView,faceCode is null！");
            reasonText.setText(getStringById(R.string.wbcf_error_msg));
            reasonText2.setVisibility(View.GONE);
            reasonText3.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // The bundle is only filled and used by the retry path.
        Bundle bundle = new Bundle();
        int id = view.getId();
        if (id == R.id.complete_button) {
            // A second tap after any finishing action returns at once, so the listener is called
            // at most once.
            if (hasFinished) {
                return;
            }
            hasFinished = true;
            // The SDK is marked finished before the listener runs, so the listener already sees
            // that state.
            verifySdk.setIsFinishedVerify(true);
            // 人脸核身之后的回调
            if (null != verifySdk.getWbFaceVerifyResultListener()) {
                WbFaceVerifyResult wbFaceVerifyResult = new WbFaceVerifyResult();
                wbFaceVerifyResult.setIsSuccess(true);
                wbFaceVerifyResult.setOrderNo(verifySdk.getOrderNo());
                wbFaceVerifyResult.setSign(sign);
                wbFaceVerifyResult.setLiveRate(liveRate);
                wbFaceVerifyResult.setSimilarity(similarity);
                wbFaceVerifyResult.setUserImageString(userImageString);
                // A success result carries no error object.
                wbFaceVerifyResult.setError(null);
                verifySdk.getWbFaceVerifyResultListener().onFinish(wbFaceVerifyResult);
            }
            // The final getActivity().finish() would fail on a detached fragment, so this returns
            // after reporting without finishing.
            if (getActivity() == null) {
                return;
            }
        } else {
            if (id == R.id.retry_button) {
                if (!hasFinished) {
                    hasFinished = true;
                    // The shared count is raised here and compared against 3 by the failure
                    // screens on the next result.
                    int retryCount = verifySdk.getRetryCount();
                    WLogger.d("FaceResultFragment", "origin retryCount=" + retryCount);
                    retryCount++;
                    WLogger.d("FaceResultFragment", "after click retryCount=" + retryCount);
                    verifySdk.setRetryCount(retryCount);
                    bundle.putBoolean("isTryAgain", true);
                    ((FaceVerifyActivity) getActivity()).switchFragment(FaceVerifyActivity.FragmentType.FaceLiveFragment, bundle);
                    return;
                } else {
                    // Retry taps after any finishing action are ignored.
                    return;
                }
            } else if (id == R.id.exit_button) {
                if (hasFinished) {
                    return;
                }
                hasFinished = true;
                // Unlike complete, the activity check comes before the report, so a detached
                // fragment reports nothing and stays marked finished.
                if (getActivity() == null) {
                    return;
                }
                verifySdk.setIsFinishedVerify(true);
                // A local failure is reported under the native-process domain, with showMsg as the
                // description and faceMsg as the reason.
                if (localError) {
                    if (null != verifySdk.getWbFaceVerifyResultListener()) {
                        WbFaceVerifyResult wbFaceVerifyResult = new WbFaceVerifyResult();
                        wbFaceVerifyResult.setIsSuccess(false);
                        wbFaceVerifyResult.setOrderNo(verifySdk.getOrderNo());
                        wbFaceVerifyResult.setSign(sign);
                        wbFaceVerifyResult.setLiveRate(liveRate);
                        wbFaceVerifyResult.setSimilarity(similarity);
                        WbFaceError wbFaceError = new WbFaceError();
                        wbFaceError.setDomain("WBFaceErrorDomainNativeProcess");
                        wbFaceError.setCode(faceCode);
                        wbFaceError.setDesc(showMsg);
                        wbFaceError.setReason(faceMsg);
                        wbFaceVerifyResult.setError(wbFaceError);
                        verifySdk.getWbFaceVerifyResultListener().onFinish(wbFaceVerifyResult);
                    }
                } else {
                    // 人脸核身之后的回调
                    if (null != verifySdk.getWbFaceVerifyResultListener()) {
                        WbFaceVerifyResult wbFaceVerifyResult = new WbFaceVerifyResult();
                        wbFaceVerifyResult.setIsSuccess(false);
                        wbFaceVerifyResult.setOrderNo(verifySdk.getOrderNo());
                        wbFaceVerifyResult.setSign(sign);
                        wbFaceVerifyResult.setLiveRate(liveRate);
                        wbFaceVerifyResult.setSimilarity(similarity);
                        WbFaceError wbFaceError = new WbFaceError();
                        // Comparing with the constant first lets a null faceCode go to the server
                        // domain with a null code instead of throwing.
                        if ("51100".equals(faceCode) || "51200".equals(faceCode)) {
                            wbFaceError.setDomain("WBFaceErrorDomainCompareNetwork");
                            wbFaceError.setCode(faceCode);
                            wbFaceError.setDesc(getStringById(R.string.wbcf_request_fail));
                        } else {
                            wbFaceError.setDomain("WBFaceErrorDomainCompareServer");
                            wbFaceError.setCode(faceCode);
                            wbFaceError.setDesc(faceMsg);
                        }
                        wbFaceError.setReason(faceMsg);
                        wbFaceVerifyResult.setError(wbFaceError);
                        verifySdk.getWbFaceVerifyResultListener().onFinish(wbFaceVerifyResult);
                    }
                }
            } else {
                // Clicks from any other view do nothing and do not finish the activity.
                return;
            }
        }
        // Reached only after complete or exit; retry and ignored clicks have returned earlier.
        getActivity().finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused to receive key events, which is how the back
        // key reaches this listener.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back acts on key-up only, so a single press is handled once. It reports the same
                // way as complete or exit.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (!hasFinished) {
                        hasFinished = true;
                        // Success is reported only under the same condition that picked the
                        // success screen: upload succeeded and no local error.
                        if (uploadVerifySuccess && !localError) {
                            verifySdk.setIsFinishedVerify(true);
                            // 人脸核身之后的回调
                            if (null != verifySdk.getWbFaceVerifyResultListener()) {
                                WbFaceVerifyResult wbFaceVerifyResult = new WbFaceVerifyResult();
                                wbFaceVerifyResult.setIsSuccess(true);
                                wbFaceVerifyResult.setOrderNo(verifySdk.getOrderNo());
                                wbFaceVerifyResult.setSign(sign);
                                wbFaceVerifyResult.setLiveRate(liveRate);
                                wbFaceVerifyResult.setSimilarity(similarity);
                                wbFaceVerifyResult.setError(null);
                                verifySdk.getWbFaceVerifyResultListener().onFinish(wbFaceVerifyResult);
                            }
                            if (getActivity() == null) {
                                return true;
                            }
                        } else {
                            // In this branch the activity is checked before reporting, while the
                            // success branch above reports first and checks afterwards.
                            if (getActivity() == null) {
                                return true;
                            }
                            verifySdk.setIsFinishedVerify(true);
                            // 人脸核身之后的回调
                            if (null != verifySdk.getWbFaceVerifyResultListener()) {
                                WbFaceVerifyResult wbFaceVerifyResult = new WbFaceVerifyResult();
                                wbFaceVerifyResult.setIsSuccess(false);
                                wbFaceVerifyResult.setOrderNo(verifySdk.getOrderNo());
                                wbFaceVerifyResult.setSign(sign);
                                wbFaceVerifyResult.setLiveRate(liveRate);
                                wbFaceVerifyResult.setSimilarity(similarity);
                                WbFaceError wbFaceError = new WbFaceError();
                                // The domain and description follow the same three cases as the
                                // exit button: local, network code, or server.
                                if (localError) {
                                    wbFaceError.setDomain("WBFaceErrorDomainNativeProcess");
                                    wbFaceError.setCode(faceCode);
                                    wbFaceError.setDesc(showMsg);
                                } else if ("51100".equals(faceCode) || "51200".equals(faceCode)) {
                                    wbFaceError.setDomain("WBFaceErrorDomainCompareNetwork");
                                    wbFaceError.setCode(faceCode);
                                    wbFaceError.setDesc(getStringById(R.string.wbcf_request_fail));
                                } else {
                                    wbFaceError.setDomain("WBFaceErrorDomainCompareServer");
                                    wbFaceError.setCode(faceCode);
                                    wbFaceError.setDesc(faceMsg);
                                }
                                wbFaceError.setReason(faceMsg);
                                wbFaceVerifyResult.setError(wbFaceError);
                                verifySdk.getWbFaceVerifyResultListener().onFinish(wbFaceVerifyResult);
                            }
                        }
                        // After reporting, the activity is closed and the event is consumed so the
                        // default back handling does not also run.
                        getActivity().finish();
                        return true;
                    } else {
                        // Once finished, the event is not consumed, so further back presses go to
                        // the default handling.
                        return false;
                    }
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Returns an empty string when the fragment is not attached, since getResources needs an
     * attached fragment. A reason or description built while detached is then empty.
     */
    private String getStringById(int resId) {
        if (isAdded()) {
            return getResources().getString(resId);
        } else {
            WLogger.e("FaceResultFragment", "the faceRecordFragment is not attached to Activity");
            return "";
        }
    }
}
