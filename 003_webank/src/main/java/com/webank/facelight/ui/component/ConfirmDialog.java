/*
 * A confirmation dialog: the caller sets a title, a tip, button labels and a ButtonListener, then
 * shows it. onCreate reads those fields once to fill the layout, so values set after the dialog is
 * first created don't reach the views. Each button appears only when its label is non-null. The
 * listener receives yes clicks, no clicks and back-cancels, so it must be set before the user can
 * act.
 */
package com.webank.facelight.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.webank.facelight.R;
import com.webank.facelight.tools.DensityUtils;

public class ConfirmDialog extends Dialog implements View.OnClickListener {
    private ButtonListener listener;
    private String title;
    private String tip;
    private String yesText;
    private String noText;

    public ConfirmDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wbcf_dialog_layout);

        LinearLayout rootView = findViewById(R.id.wbcf_root_view);
        // The cast requires the root view's parent in the layout to be a FrameLayout, otherwise a
        // ClassCastException is thrown here.
        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) rootView.getLayoutParams();
        // Leaves a 30dp margin on each side: if 30dp converts to 90px, a 1080px-wide display gives
        // 1080 - 2 * 90 = 900px.
        layoutParams.width =
                getWindow().getWindowManager().getDefaultDisplay().getWidth()
                        - 2 * DensityUtils.dp2px(getContext(), 30);
        rootView.setLayoutParams(layoutParams);

        TextView titleView = findViewById(R.id.wbcf_dialog_title);
        titleView.setText(title);

        TextView tipView = findViewById(R.id.wbcf_dialog_tip);
        tipView.setText(tip);

        TextView btnYes = findViewById(R.id.wbcf_button_yes);
        btnYes.setText(yesText);
        float textLengthYes = btnYes.getPaint().measureText(yesText);

        TextView btnNo = findViewById(R.id.wbcf_button_no);
        btnNo.setText(noText);
        float textLengthNo = 0f;
        if (noText != null) {
            // measured with the yes button's paint
            textLengthNo = btnYes.getPaint().measureText(noText);
        }

        int paddingHorizontal = DensityUtils.dp2px(getContext(), 30);

        float maxWidth = Math.max(textLengthYes, textLengthNo);

        LinearLayout.LayoutParams layoutParamsYes =
                (LinearLayout.LayoutParams) btnYes.getLayoutParams();

        LinearLayout.LayoutParams layoutParamsNo =
                (LinearLayout.LayoutParams) btnNo.getLayoutParams();

        btnYes.setLayoutParams(layoutParamsYes);
        btnNo.setLayoutParams(layoutParamsNo);

        btnNo.setOnClickListener(this);
        btnYes.setOnClickListener(this);

        // Both buttons start hidden and are revealed per non-null label, so the dialog can show
        // one button or two.
        btnYes.setVisibility(View.GONE);
        btnNo.setVisibility(View.GONE);

        if (yesText != null) {
            btnYes.setVisibility(View.VISIBLE);
        }
        if (noText != null) {
            btnNo.setVisibility(View.VISIBLE);
        }

        // The dialog can only be left through a button or back, which counts as the no button, so
        // the listener is informed of every outcome.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancel();
            }
        });
    }

    /**
     * Setters return this for chaining, and must run before the dialog is first shown to take
     * effect.
     */
    public ConfirmDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ConfirmDialog setTip(String tip) {
        this.tip = tip;
        return this;
    }

    public ConfirmDialog setYesText(String yesText) {
        this.yesText = yesText;
        return this;

    }

    public ConfirmDialog setNoText(String noText) {
        this.noText = noText;
        return this;
    }

    public void setListener(ButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Buttons are told apart by view id, and the listener is called before dismiss. Dismissing
        // does not fire the cancel listener, so a no click reaches onCancel only once.
        if (id == R.id.wbcf_button_yes) {
            listener.onConfirm();
        } else if (id == R.id.wbcf_button_no) {
            listener.onCancel();
        }
        dismiss();
    }

    /**
     * onConfirm answers the yes button; onCancel answers the no button and a back-press cancel
     * alike.
     */
    public interface ButtonListener {

        void onConfirm();

        void onCancel();
    }
}
