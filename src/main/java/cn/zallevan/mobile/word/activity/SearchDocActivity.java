/*
 * Searches documents by keyword, local or cloud as set by the "isCloud" extra, and keeps a keyword
 * history. A search stores the keyword under SEARCH_TYPE, redraws the history chips through
 * SearchTemplateActivity.showSearchHistory, then hands the keyword to a result fragment. That
 * fragment is created and attached on the first search; later searches set its keyword and call
 * loadDocs again. History chips route taps back into onClick, and clearing history goes through a
 * confirm dialog keyed by REQUEST_CLEAR_HISTORY.
 */
package cn.zallevan.mobile.word.activity;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioSearch;
import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.viewlib.view.FlowLayout;

import cn.zallevan.mobile.word.R;
import cn.zallevan.mobile.word.fragment.CloudDocFragment;
import cn.zallevan.mobile.word.fragment.LocalDocFragment;
import cn.zallevan.mobile.word.view.HeaderSearchView;

/**
 * 文档搜索(文档页的搜索): 搜索历史, 按关键词搜索根目录中的本地文档或云端文档("isCloud"),
 * 结果由本地/云端文档列表显示, 打开方式与列表相同
 */
public class SearchDocActivity extends BaseActivity implements HeaderSearchView.OnHeaderSearchListener {
    // 文档搜索历史的类型(模板搜索为 2)
    public static final int SEARCH_TYPE = 1;
    /**
     * Request code given to the confirm dialog and checked in onDialogConfirm.
     */
    public static final int REQUEST_CLEAR_HISTORY = 20001;

    public HeaderSearchView searchView;
    public LinearLayout historyLayout;
    public ImageButton clearHistoryButton;
    public FlowLayout historyFlow;

    public boolean isCloud;
    // 第一次搜索时放入结果区
    public LocalDocFragment localDocFragment;
    public CloudDocFragment cloudDocFragment;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_search_doc);
    }

    @Override
    public void initView() {
        searchView = findViewById(R.id.headerSearchView);
        historyLayout = findViewById(R.id.llHistory);
        clearHistoryButton = findViewById(R.id.ibtnClearHistory);
        historyFlow = findViewById(R.id.flHistorys);
    }

    @Override
    public void initData() {
        isCloud = getIntent().getBooleanExtra("isCloud", false);
    }

    @Override
    public void initListener() {
        clearHistoryButton.setOnClickListener(this);
        searchView.setOnHeaderSearchListener(this);
    }

    @Override
    public void initLogic() {
        // The hint names the search target, and focus goes to the field so typing can start at
        // once.
        searchView.searchEdit.setHint(isCloud ? "搜索云端文档" : "搜索本地文档");
        searchView.searchEdit.requestFocus();
        refreshHistory();
    }

    // 历史关键词标签, 最新的在前
    public void refreshHistory() {
        // This activity is passed as the listener, so chip taps arrive in onClick.
        SearchTemplateActivity.showSearchHistory(this, SEARCH_TYPE, historyLayout, historyFlow, this);
    }

    @Override
    public void onSearch(String keyWord) {
        // Empty keywords neither enter the history nor start a search.
        if (TextUtils.isEmpty(keyWord)) {
            return;
        }
        // History is saved and redrawn before results load, so the new keyword shows as a chip at
        // once.
        DaoManager.getInstance(this).insertSearch(keyWord, SEARCH_TYPE);
        refreshHistory();
        showResults(keyWord);
    }

    // 结果列表按关键词(重新)加载
    public void showResults(String keyWord) {
        if (isCloud) {
            if (cloudDocFragment == null) {
                cloudDocFragment = new CloudDocFragment();
                cloudDocFragment.keyWord = keyWord;
                // The keyword is set before the fragment is attached, and commitNow attaches it
                // synchronously.
                getSupportFragmentManager().beginTransaction().add(R.id.rlContainer, cloudDocFragment).commitNow();
            } else {
                cloudDocFragment.keyWord = keyWord;
                // An attached fragment is reused: it gets the new keyword and reloads rather than
                // being replaced.
                cloudDocFragment.loadDocs();
            }
        } else {
            if (localDocFragment == null) {
                localDocFragment = new LocalDocFragment();
                localDocFragment.keyWord = keyWord;
                getSupportFragmentManager().beginTransaction().add(R.id.rlContainer, localDocFragment).commitNow();
            } else {
                localDocFragment.keyWord = keyWord;
                localDocFragment.loadDocs();
            }
        }
    }

    @Override
    public void onDialogConfirm(int requestCode) {
        if (requestCode == REQUEST_CLEAR_HISTORY) {
            DaoManager.getInstance(this).clearSearch(SEARCH_TYPE);
            refreshHistory();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ibtnClearHistory) {
            showConfirmDialog("操作提醒", "确定要删除所有搜索记录？",
                    "取消", "确定", Color.parseColor("#fd3456"), REQUEST_CLEAR_HISTORY);
        } else if (v.getTag() instanceof NorsavioSearch) {
            // 点历史关键词: 填入搜索框并搜索
            String keyWord = ((NorsavioSearch) v.getTag()).getKeyWord();
            // The chip's keyword is filled in with the cursor at its end; searching it again also
            // stores it again in the history.
            searchView.searchEdit.setText(keyWord);
            searchView.searchEdit.setSelection(keyWord.length());
            onSearch(keyWord);
        }
    }
}
