/*
 * Search box with a button: the constructor inflates the layout, and both the keyboard's search
 * action and the button call search(), which hands the trimmed text to the listener. With no
 * listener set, searching does nothing.
 */
package cn.zallevan.mobile.word.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zallevan.mobile.word.R;

/**
 * 搜索头部: 输入框和"搜索"按钮, 点按钮或键盘的搜索键时回传输入的关键词
 */
public class HeaderSearchView extends LinearLayout {

    public interface OnHeaderSearchListener {
        void onSearch(String keyWord);
    }

    public EditText searchEdit;
    public OnHeaderSearchListener listener;

    public HeaderSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.headersearchview, this, true);
        searchEdit = findViewById(R.id.etSearch);
        // Returning true marks the search action as handled; other actions return false so the
        // editor's default handling still runs.
        searchEdit.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
                return true;
            }
            return false;
        });
        findViewById(R.id.tvSearch).setOnClickListener(v -> search());
    }

    public void search() {
        if (listener != null) {
            // Input is trimmed, e.g. "  report " arrives as "report"; empty or whitespace-only
            // input arrives as an empty string.
            listener.onSearch(searchEdit.getText().toString().trim());
        }
    }

    public void setOnHeaderSearchListener(OnHeaderSearchListener listener) {
        this.listener = listener;
    }
}
