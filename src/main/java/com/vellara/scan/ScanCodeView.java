/*
 * A RelativeLayout whose single ImageView is created in the constructor, so getImageView returns
 * it from construction on. The image fills the layout below a 6-pixel top margin (raw pixels, not
 * dp), and FIT_CENTER scales its content to fit, centred, keeping the aspect ratio.
 */
package com.vellara.scan;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Preview container given to the reader, holding one image view.
 */
public class ScanCodeView extends RelativeLayout {
    private ImageView imageView;

    public ScanCodeView(Context context, AttributeSet attrs) {
        // Passes defStyleAttr 0, so both constructors reach initView.
        this(context, attrs, 0);
    }

    public ScanCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }
    public ImageView getImageView() {
        return imageView;
    }
    private void initView(Context context, AttributeSet attrs) {
        imageView = new ImageView(context);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        layoutParams.topMargin = 6;
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, layoutParams);
    }
}
