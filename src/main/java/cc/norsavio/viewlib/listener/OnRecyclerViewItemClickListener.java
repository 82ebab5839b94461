/*
 * Callback for taps and long presses on a list item, given the tapped view and its position.
 */
package cc.norsavio.viewlib.listener;

import android.view.View;

/**
 * 列表项点击: 点击的控件和项的位置
 */
public interface OnRecyclerViewItemClickListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
