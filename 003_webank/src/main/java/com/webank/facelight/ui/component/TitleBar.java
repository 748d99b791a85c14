/*
 * Inflates the title bar layout into itself, then sets its title, left image, left and right
 * texts, and the visibility of both images from the attributes given in the XML. An unset title or
 * left image leaves what the layout already has, while the two texts are set even when their
 * attributes are absent. The TypedArray is recycled at the end and must not be used afterwards.
 */
package com.webank.facelight.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.webank.facelight.R;

/**
 * The title bar over the SDK's pages: a title, a left image and text, a right text, set from the
 * WbcfTitleBarAttr attributes of the layout that holds it.
 */
public class TitleBar extends FrameLayout {

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.wbcf_title_bar_layout, this, true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WbcfTitleBarAttr);
        String title = a.getString(R.styleable.WbcfTitleBarAttr_wbcf_bar_title);
        if (title != null) {
            ((TextView) findViewById(R.id.wbcf_bar_title)).setText(title);
        }
        ImageView leftImage = findViewById(R.id.wbcf_left_image);
        // A value of 0 means the attribute is absent, so the image from the layout stays.
        int leftImageRes = a.getResourceId(R.styleable.WbcfTitleBarAttr_wbcf_left_image, 0);
        if (leftImageRes != 0) {
            leftImage.setImageResource(leftImageRes);
        }
        // The left image shows unless it is turned off; the right image below stays hidden unless
        // it is turned on.
        leftImage.setVisibility(a.getBoolean(R.styleable.WbcfTitleBarAttr_wbcf_left_image_visible, true) ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.wbcf_left_text)).setText(a.getString(R.styleable.WbcfTitleBarAttr_wbcf_left_text));
        ((TextView) findViewById(R.id.wbcf_right_text)).setText(a.getString(R.styleable.WbcfTitleBarAttr_wbcf_right_text));
        findViewById(R.id.wbcf_right_image).setVisibility(
                a.getBoolean(R.styleable.WbcfTitleBarAttr_wbcf_right_image_visible, false) ? View.VISIBLE : View.GONE);
        a.recycle();
    }
}
