/*
 * Template search start screen: it reads the caller's folder, category, edit-type and outline
 * extras, shows the keyword history for search type 2 and a tappable list of the categories
 * allowed for search, and sends each search to SearchTemplateListsActivity with those extras.
 * Categories are resolved on a worker thread and their views built on the UI thread. History is
 * rebuilt synchronously from DaoManager whenever a search is stored or the history cleared. One
 * onClick serves the clear button, history tags and category tags, telling them apart by view id
 * and tag type. Clearing goes through a confirm dialog whose result returns in onDialogConfirm.
 */
package cn.zallevan.mobile.word.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioSearch;
import cc.norsavio.lib.R;
import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.CategoryBean;
import cc.norsavio.lib.bean.CategoryItemBean;
import cc.norsavio.lib.bean.CategoryListsBean;
import cc.norsavio.lib.config.CategoryConfig;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.CategoryUtils;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.utilslib.utils.DisplayUtils;
import cc.norsavio.viewlib.view.FlowLayout;

import cn.zallevan.mobile.word.view.HeaderSearchView;

import java.util.List;

import retrofit2.Call;

/**
 * @description:搜索模板素材得页面
 **/

public class SearchTemplateActivity extends BaseActivity implements HeaderSearchView.OnHeaderSearchListener {

    /**
     * Request code passed to showConfirmDialog for clearing history and matched again in
     * onDialogConfirm.
     */
    public static final int REQUEST_CLEAR_HISTORY = 20001;

    public HeaderSearchView searchView;
    public LinearLayout historyLayout;
    public ImageButton clearHistoryButton;
    public FlowLayout historyFlow;
    public LinearLayout categoryLayout;

    //传递过来的下级界面需要得参数
    public int categoryId;
    public long folderId;
    public int editType;
    public long outlineId;

    @Override
    public void setContentLayout() {
        setContentView(cn.zallevan.mobile.word.R.layout.activity_search_template);
    }

    @Override
    public void initData() {
        initDatas();
    }

    @Override
    public void initView() {
        searchView = findViewById(cn.zallevan.mobile.word.R.id.headerSearchView);
        historyLayout = findViewById(cn.zallevan.mobile.word.R.id.llHistory);
        clearHistoryButton = findViewById(cn.zallevan.mobile.word.R.id.ibtnClearHistory);
        historyFlow = findViewById(cn.zallevan.mobile.word.R.id.flHistorys);
        categoryLayout = findViewById(cn.zallevan.mobile.word.R.id.llCategorys);
    }

    @Override
    public void initListener() {
        // Both registrations pass this activity, so onClick and onSearch below receive these
        // events; initView must have run before this, or these fields are null.
        clearHistoryButton.setOnClickListener(this);
        searchView.setOnHeaderSearchListener(this);
    }

    @Override
    public void initLogic() {
        // Categories load in the background while history is read on this thread, so the history
        // row can appear before the category list.
        searchView.requestFocus();

        loadCategories();
        refreshHistory();
    }


    private void initDatas(){
        // Absent extras fall back to categoryId 1, folderId 1, editType 0 and outlineId 0; they
        // are only stored here and passed on to the list screen.
        categoryId = getIntent().getIntExtra("categoryId", 1);
        folderId = getIntent().getLongExtra("folderId", 1L);
        editType = getIntent().getIntExtra("editType", 0);
        outlineId = getIntent().getLongExtra("outlineId", 0L);
    }

    private void refreshHistory() {
        // Type 2 is the same history type that onSearch inserts and onDialogConfirm clears, so the
        // three calls must keep the same number.
        showSearchHistory(this, 2, historyLayout, historyFlow, this);
    }

    /**
     * The search history of one type as tags in historyFlow, each tagged with its row and clicked
     * through listener; historyLayout is hidden when there is none. The document search shows its
     * history the same way.
     */
    public static void showSearchHistory(Context context, int type, View historyLayout, FlowLayout historyFlow, View.OnClickListener listener) {
        // Cleared first so each refresh replaces the tags instead of appending a second copy.
        historyFlow.removeAllViews();
        List<NorsavioSearch> list = DaoManager.getInstance(context).getSearchList(type);
        if (null != list && list.size() > 0) {
            historyLayout.setVisibility(View.VISIBLE);
            int fontsize = (int) DisplayUtils.dp2px(context, 15);
            // One params object is shared by every tag view, so changing it after the loop would
            // affect all of them.
            ViewGroup.MarginLayoutParams flowParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins scale from the 15-unit size by integer math, multiplying before dividing: if
            // dp2px returns 45, horizontal is 5*45/15 = 15 and vertical 6*45/15 = 18; the
            // horizontal value is also reused as the tag's top and bottom padding.
            int horizontalMargin = 5 * fontsize / 15;
            int verticalMargin = 6 * fontsize / 15;
            flowParams.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
            for (NorsavioSearch item : list) {
                // A null row is skipped; a row with an empty keyword still gets a blank tag that
                // is clickable and carries the row.
                if (item == null) {
                    continue;
                }
                TextView tagView = new TextView(context);
                if (!TextUtils.isEmpty(item.getKeyWord())) {
                    tagView.setText(item.getKeyWord());
                }
                tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                tagView.setTextColor(ContextCompat.getColor(context, R.color.color555));

                tagView.setPadding(fontsize, horizontalMargin, fontsize, horizontalMargin);
                tagView.setGravity(Gravity.CENTER);
                tagView.setBackgroundResource(cc.norsavio.viewlib.R.drawable.btn_tag_selector);
                tagView.setLayoutParams(flowParams);
                // The row itself is the tag, which onClick detects by type to start a keyword
                // search.
                tagView.setTag(item);
                tagView.setOnClickListener(listener);
                historyFlow.addView(tagView);
            }
        } else {
            // The whole section is hidden when the query returns null or an empty list.
            historyLayout.setVisibility(View.GONE);
        }
    }


    /**
     * The lookup order is the in-memory list, then the stored copy, then the server. Whatever is
     * found is kept in UserConfig.categories, so later opens skip the reads. This runs off the
     * main thread, and views are only built when a list is present after the request call returns.
     */
    public final void loadCategories() {
        // A new thread is started on every call; the reads below run off the UI thread and only
        // the view building is posted back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (UserConfig.categories == null) {
                    UserConfig.categories = SharedUtils.getCategorys(SearchTemplateActivity.this);
                }
                if (UserConfig.categories == null) {
                    Call<CategoryListsBean> call = ((ApiAskService) apiService).getCategoryLists(0);
                    CategoryUtils.fetchAndCacheCategories(SearchTemplateActivity.this, call);
                }
                // Checked again because the server path may still leave the list null, in which
                // case no views are built.
                if (UserConfig.categories != null) {
                    buildCategoryViews();
                }
            }
        }).start();
    }

    public final void buildCategoryViews() {
        // Public, so it guards null itself; the list is read again inside the posted Runnable when
        // that runs on the UI thread.
        if (UserConfig.categories == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                int fontsize = (int) DisplayUtils.dp2px(SearchTemplateActivity.this, 15);
                ViewGroup.MarginLayoutParams categoryParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Same scaling as the history tags: with a fontsize of 45 the category header gets
                // 54 on each side, 24 on top and 6 below.
                int horizontalMargin = 18 * fontsize / 15;
                categoryParams.setMargins(horizontalMargin, 8 * fontsize / 15, horizontalMargin, 2 * fontsize / 15);


                ViewGroup.MarginLayoutParams flowParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // With a fontsize of 45 each tag flow gets 36 left, 15 top, 45 right and 36
                // bottom.
                flowParams.setMargins(12 * fontsize / 15, 5 * fontsize / 15, fontsize, 12 * fontsize / 15);


                ViewGroup.MarginLayoutParams tagParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                int verticalMargin = 6 * fontsize / 15;
                tagParams.setMargins(5 * fontsize / 15, verticalMargin, 5 * fontsize / 15, verticalMargin);

                for (CategoryBean item : UserConfig.categories) {
                    if (item == null) {
                        continue;
                    }
                    // Only categories whose id is listed in CategoryConfig.searchCategoryIds are
                    // shown; the others are skipped together with their items.
                    if(!CategoryConfig.searchCategoryIds.contains(item.getId())){
                        continue;
                    }
                    TextView categoryText = new TextView(SearchTemplateActivity.this);
                    // Styling and layout params apply only to a named category; an unnamed one
                    // still adds an empty default TextView before its tag flow.
                    if (!TextUtils.isEmpty(item.getName())) {
                        categoryText.setText(item.getName());
                        categoryText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                        categoryText.setTextColor(ContextCompat.getColor(SearchTemplateActivity.this,
                                cc.norsavio.viewlib.R.color.titleBlack));
                        categoryText.setTypeface(null,Typeface.BOLD);
                        categoryText.setLayoutParams(categoryParams);
                    }
                    categoryLayout.addView(categoryText);

                    // Each shown category gets its own FlowLayout, added after its header even
                    // when it has no items, so headers and flows alternate in categoryLayout.
                    FlowLayout tagFlow = new FlowLayout(SearchTemplateActivity.this);
                    tagFlow.setLayoutParams(flowParams);
                    if (null != item.getItems() && item.getItems().size() > 0) {
                        for (CategoryItemBean tag : item.getItems()) {
                            if (null == tag) {
                                continue;
                            }
                            // The parent id is written onto the item so that onClick can send
                            // categoryId from the tag alone. This changes the shared bean held in
                            // UserConfig.categories.
                            tag.setCategoryId(item.getId());
                            TextView tagView = new TextView(SearchTemplateActivity.this);
                            if (!TextUtils.isEmpty(tag.getName())) {
                                tagView.setText(tag.getName());
                            }
                            tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                            tagView.setTextColor(ContextCompat.getColor(SearchTemplateActivity.this, R.color.color555));

                            tagView.setPadding(fontsize, 5 * fontsize / 15, fontsize, 5 * fontsize / 15);
                            tagView.setGravity(Gravity.CENTER);
                            tagView.setBackgroundResource(cc.norsavio.viewlib.R.drawable.btn_tag_selector);
                            tagView.setLayoutParams(tagParams);
                            // Category tags carry a CategoryItemBean, which onClick tells apart
                            // from history tags by type.
                            tagView.setTag(tag);
                            tagView.setOnClickListener(SearchTemplateActivity.this);
                            tagFlow.addView(tagView);
                        }
                    }
                    categoryLayout.addView(tagFlow);
                }
            }
        });


    }

    @Override
    public void onSearch(String keyWord) {
        // Empty or null keywords are ignored: nothing is stored and no screen opens.
        if (TextUtils.isEmpty(keyWord)) {
            return;
        }

        // Stored before the refresh so the new keyword is already in the history list; the list
        // screen gets the keyword plus the extras read in initDatas.
        DaoManager.getInstance(this).insertSearch(keyWord, 2);
        refreshHistory();
        intent = new Intent(this, SearchTemplateListsActivity.class);
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("folderId", folderId);
        intent.putExtra("editType", editType);
        intent.putExtra("keyWord", keyWord);
        intent.putExtra("outlineId", outlineId);
        openActivity(intent);
    }

    @Override
    public void onDialogConfirm(int requestCode) {
        switch (requestCode){
            // Only the clear-history code acts; any other request code is ignored.
            case REQUEST_CLEAR_HISTORY:
                DaoManager.getInstance(this).clearSearch(2);
                refreshHistory();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == cn.zallevan.mobile.word.R.id.ibtnClearHistory) {
            showConfirmDialog("操作提醒", "确定要删除所有搜索记录？",
                    "取消", "确定", Color.parseColor("#fd3456"),
                    REQUEST_CLEAR_HISTORY);
        } else {
            // Views without a tag stop here; both tag kinds share folderId, editType and outlineId
            // and differ only in the category and search extras.
            if (v.getTag() == null) {
                return;
            }
            intent = new Intent(this, SearchTemplateListsActivity.class);
            intent.putExtra("folderId", folderId);
            intent.putExtra("editType", editType);
            intent.putExtra("outlineId", outlineId);
            if (v.getTag() instanceof CategoryItemBean){
                CategoryItemBean item = (CategoryItemBean) v.getTag();
                if (item != null) {
                    // This categoryId is the parent id written onto the item in
                    // buildCategoryViews, not this activity's own categoryId.
                    intent.putExtra("categoryId", item.getCategoryId());
                    intent.putExtra("categoryItemId", item.getId());
                    openActivity(intent);
                }
            }
            else if (v.getTag() instanceof NorsavioSearch){
                NorsavioSearch item = (NorsavioSearch) v.getTag();
                if (item != null) {
                    // A history search reuses this activity's categoryId with the stored keyword,
                    // matching what onSearch sends except that the keyword is not inserted again.
                    intent.putExtra("categoryId", categoryId);
                    intent.putExtra("keyWord", item.getKeyWord());
                    openActivity(intent);
                }
            }
        }
    }
}
