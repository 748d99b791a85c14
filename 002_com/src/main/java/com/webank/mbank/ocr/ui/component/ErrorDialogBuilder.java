package com.webank.mbank.ocr.ui.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The SDK's tip and error dialog: a title, a message and up to two buttons whose clicks reach the
 * TipDialogListener (confirm for the positive button, cancel for the negative one). A button click
 * also dismisses the dialog.
 */
public class ErrorDialogBuilder extends AlertDialog implements DialogInterface.OnClickListener {

    private TipDialogListener listener;

    public ErrorDialogBuilder(Context context) {
        super(context);
    }

    /**
     * Returns this so calls can be chained. The String overload passes through to the dialog's own
     * setTitle.
     */
    public ErrorDialogBuilder setTitle(String title) {
        super.setTitle(title);
        return this;
    }

    public ErrorDialogBuilder setMessage(String message) {
        super.setMessage(message);
        return this;
    }

    public ErrorDialogBuilder setPositiveButton(String text) {
        // Both buttons share this listener. onClick tells them apart by which.
        setButton(BUTTON_POSITIVE, text, this);
        return this;
    }

    public ErrorDialogBuilder setNegativeButton(String text) {
        setButton(BUTTON_NEGATIVE, text, this);
        return this;
    }

    public void setTipDialogListener(TipDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Without a listener, a click still dismisses the dialog but reports nothing.
        if (listener == null) {
            return;
        }
        if (which == BUTTON_POSITIVE) {
            listener.onConfirm();
        } else {
            listener.onCancel();
        }
    }

    public interface TipDialogListener {
        void onConfirm();

        void onCancel();
    }
}
