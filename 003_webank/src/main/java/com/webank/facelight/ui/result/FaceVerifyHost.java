package com.webank.facelight.ui.result;

import com.webank.facelight.R;

/**
 * The live check page of the verify screen.
 */
public class FaceVerifyHost extends BaseFaceFragment {

    @Override
    public void setupView() {
        setContentLayout(R.layout.wbcf_fragment_face_live);
        initBaseView();
    }
}
