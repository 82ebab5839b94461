package com.jzvd;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the Jzvd fork's standard player (see Jzvd): a poster image filling the view, and the
 * fork's listener of state changes and completion.
 */
public class JzvdStd extends Jzvd {
    public ImageView posterImageView;
    public OnJZVDListener listener;

    public interface OnJZVDListener {
        void onStateChanged(int state);

        void onCompletion();
    }

    public JzvdStd(Context context) {
        this(context, null);
    }

    public JzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
        posterImageView = new ImageView(context);
        posterImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(posterImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnJZVDListener(OnJZVDListener listener) {
        this.listener = listener;
    }
}
