/*
 * Title bar for template details with back, search and share. The constructor does not inflate
 * anything; the owner must call init() before the views exist or respond. Search and share go to
 * the listener, back goes straight to the hosting Activity.
 */
package cn.zallevan.mobile.word.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import cn.zallevan.mobile.word.R;

/**
 * 模板详情头部: 返回 | 搜索同类模板 | 分享
 */
public class HeaderSearchTitleView extends LinearLayout {

    public interface OnHeaderSearchTitleListener {
        void onSearchCategory();

        void onShareClick();

        void onRefresh();
    }

    public OnHeaderSearchTitleListener listener;

    public HeaderSearchTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Calling init twice would inflate the layout a second time into this view.
     */
    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.headersearchtitleview, this, true);
        // The context must be an Activity; any other context type makes this cast throw
        // ClassCastException on tap.
        findViewById(R.id.rlAppBack).setOnClickListener(v -> ((Activity) getContext()).onBackPressed());
        findViewById(R.id.tvTemplateSearch).setOnClickListener(v -> {
            // Taps before a listener is set are ignored.
            if (listener != null) {
                listener.onSearchCategory();
            }
        });
        findViewById(R.id.rlAppShare).setOnClickListener(v -> {
            if (listener != null) {
                listener.onShareClick();
            }
        });
    }

    public void setOnHeaderSearchTitleListener(OnHeaderSearchTitleListener listener) {
        this.listener = listener;
    }
}
