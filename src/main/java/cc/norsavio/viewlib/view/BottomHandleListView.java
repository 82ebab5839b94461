/*
 * Bottom popup built in code: a vertical white LinearLayout whose first child is the title,
 * followed by one row per HandleItem and a trailing cancel row. Tapping an item row dismisses the
 * popup and then passes that item's id to the listener; cancel only dismisses.
 */
package cc.norsavio.viewlib.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.BottomPopupView;

import java.util.List;

/**
 * 底部操作列表: 标题, 各操作项, 取消; 选中一项后关闭并回调该项的 id
 */
public class BottomHandleListView extends BottomPopupView {
    public LinearLayout layout;
    public TextView titleView;
    public OnBottomHandleListener listener;

    public interface OnBottomHandleListener {
        void onBottomHandleSelected(int id);
    }

    /**
     * 一个操作项
     */
    public static class HandleItem {
        public int id;
        public String name;

        public HandleItem(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public BottomHandleListView(Context context) {
        super(context);
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // The title must stay child 0, because setHandleList keeps only that child.
        titleView = row("", Color.GRAY);
        layout.addView(titleView);
        addView(layout);
    }

    private TextView row(String text, int color) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(16);
        view.setGravity(Gravity.CENTER);
        // Text size is 16 sp and vertical padding is 36 raw pixels.
        view.setPadding(0, 36, 0, 36);
        return view;
    }

    public void setHandleTitle(String title) {
        titleView.setText(title);
    }

    /**
     * 操作项; 每项的 tag 为其 id
     */
    public void setHandleList(List<HandleItem> items) {
        // Removes every row after the title, including an earlier cancel row, so calling again
        // replaces the list; with 3 children it removes 2.
        layout.removeViews(1, layout.getChildCount() - 1);
        for (HandleItem item : items) {
            TextView view = row(item.name, Color.BLACK);
            view.setTag(item.id);
            view.setOnClickListener(v -> {
                dismiss();
                if (listener != null) {
                    // Each row's lambda captures its own item; with a null listener a tap only
                    // dismisses.
                    listener.onBottomHandleSelected(item.id);
                }
            });
            layout.addView(view);
        }
        TextView cancel = row("取消", Color.GRAY);
        cancel.setOnClickListener(v -> dismiss());
        // The cancel row is always added last, so an empty list still shows the title and cancel.
        layout.addView(cancel);
    }

    public void setOnBottomHandleListener(OnBottomHandleListener listener) {
        this.listener = listener;
    }
}
