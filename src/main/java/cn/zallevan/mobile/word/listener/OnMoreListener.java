/*
 * Item callbacks: a more-button tap with its view and position, or a banner tap.
 */
package cn.zallevan.mobile.word.listener;

import android.view.View;

public interface OnMoreListener {
    public void onClickMore(View view, int position);
    public void onBannerItem(int position);
}
