/*
 * Search bar with a back button and a text field that reports each edit and each search submit to
 * an OnSearchListener. The constructor inflates header_search, binds the field and button, sets up
 * the keyboard's search action and registers the watchers. It then adds the inflated view, so the
 * listeners work from construction on. A submit with empty text shows a toast instead of calling
 * onSearch.
 */
package cn.zallevan.mobile.word.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zallevan.mobile.word.R;
import cn.zallevan.mobile.word.listener.OnSearchListener;

import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;

public class SearchView extends RelativeLayout implements View.OnClickListener {
    private OnSearchListener onSearchListener;
    private View view;
    private RelativeLayout.LayoutParams layoutParams;
    private ClearEditText etSearch;
    private ImageButton ibtnBack;

    /**
     * Setting empty text fires the text watcher, so a registered listener receives onInput with an
     * empty string.
     */
    public void clearSearch(){
        if (etSearch!=null){
            etSearch.setText("");
        }
    }

    public void setOnSearchListener(OnSearchListener onSearchListener) {
        this.onSearchListener = onSearchListener;
    }

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with no parent, so the fill-parent params are applied by hand.
        view = LayoutInflater.from(getContext()).inflate(R.layout.header_search, null);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        initView();
        setDatas();
        setListener();
        this.addView(view);
    }

    private void setListener() {
        // Makes the keyboard show a search key, whose action onEditorAction below checks for.
        etSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        etSearch.setInputType(InputType.TYPE_CLASS_TEXT);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, including programmatic ones such as clearSearch.
                if (onSearchListener != null) {
                    onSearchListener.onInput(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the keyboard's search action, or any editor action that comes with an
                // Enter key event. The event can be null for IME actions, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
//                   点击搜索
                    if (!StringUtils.isEmpty(etSearch.getText().toString())) {
                        if (onSearchListener != null) {
                            onSearchListener.onSearch(etSearch.getText().toString());
                        }
                    } else ToastUtils.show(getContext(), "搜索关键字不能为空！");
                    // Returning false leaves the event unconsumed, so the field's default handling
                    // still follows.
                    return false;
                }
                return false;
            }
        });
        ibtnBack.setOnClickListener(this);
    }

    public void setRequestFocus(){
        if (etSearch!=null){
            etSearch.requestFocus();
        }
    }

    private void setDatas() {
    }

    private void initView() {
        etSearch = (ClearEditText) view.findViewById(R.id.etSearch);
        ibtnBack = (ImageButton) view.findViewById(R.id.ibtnBack);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibtnBack:
                // Back is only forwarded to the listener; the view itself does nothing else.
                if (onSearchListener != null) {
                    onSearchListener.onBack();
                }
                break;
            default:
                break;
        }
    }

}
