package com.webank.facelight.ui.result;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.webank.facelight.R;
import com.webank.facelight.ui.component.TitleBar;

/**
 * A page of the verify screen: the title bar over the page's own layout, which setupView puts in
 * with setContentLayout. Views found with findClickableView report their clicks to onClick.
 */
public abstract class BaseFaceFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    protected TitleBar titleBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.wbcf_base_fragment_layout, container, false);
        // setupView runs after rootView is set and before the view is returned, so findView and
        // setContentLayout work inside it.
        setupView();
        return rootView;
    }

    public abstract void setupView();

    protected void setContentLayout(int layoutId) {
        ViewGroup contain = rootView.findViewById(R.id.wbcf_contain);
        // The page's layout replaces anything put there before.
        contain.removeAllViews();
        LayoutInflater.from(getActivity()).inflate(layoutId, contain, true);
    }

    protected void initBaseView() {
        titleBar = rootView.findViewById(R.id.wbcf_title_bar);
    }

    public View findView(int id) {
        return rootView.findViewById(id);
    }

    public <T extends View> T findClickableView(int id) {
        T view = rootView.findViewById(id);
        // The id must exist under rootView. A missing one gives null and a NullPointerException
        // here.
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
    }
}
