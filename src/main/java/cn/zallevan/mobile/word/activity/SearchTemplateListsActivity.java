/*
 * Shows up to 40 templates for a category, with an optional sub-category, edit type or keyword, in
 * a two-column grid, and opens the details of a tapped one. The intent extras read in initData
 * become one page-1 request in initLogic, and a good reply replaces the shared templates list that
 * the inline adapter reads. Each cell carries its TemplateBean as view tag so onClick, the single
 * listener, can pass its id and the caller's folder to TemplateDetailsActivity.
 */
package cn.zallevan.mobile.word.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.TemplateBean;
import cc.norsavio.lib.bean.TemplateListsBean;
import cc.norsavio.lib.utils.ImgUtils;

import cn.zallevan.mobile.word.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

/**
 * 模板列表: 某分类(子分类)或关键词下的模板, 点击打开模板详情
 */
public class SearchTemplateListsActivity extends BaseActivity {
    public RecyclerView templateList;
    /**
     * Backing list for the adapter; refilled in place on each good reply.
     */
    public List<TemplateBean> templates = new ArrayList<>();

    //上级界面传递的参数
    public int categoryId;
    public int categoryItemId;
    public int editType;
    public long folderId;
    public String keyWord;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_search_template_lists);
    }

    @Override
    public void initView() {
        templateList = findViewById(R.id.recyclerTemplates);
        templateList.setLayoutManager(new GridLayoutManager(this, 2));
        templateList.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // A bare anonymous ViewHolder is enough because each bind looks its views up by
                // id.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.template_lists_item, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                TemplateBean template = templates.get(position);
                ((TextView) holder.itemView.findViewById(R.id.tvTemplateTitle)).setText(template.getTitle());
                ImgUtils.loadRoundImage(SearchTemplateListsActivity.this, template.getImgUrl(), (ImageView) holder.itemView.findViewById(R.id.ivTemplateCover), 10);
                // The tag lets onClick recover the template; the activity is the listener of every
                // cell.
                holder.itemView.setTag(template);
                holder.itemView.setOnClickListener(SearchTemplateListsActivity.this);
            }

            @Override
            public int getItemCount() {
                return templates.size();
            }
        });
    }

    @Override
    public void initData() {
        categoryId = getIntent().getIntExtra("categoryId", 0);
        categoryItemId = getIntent().getIntExtra("categoryItemId", 0);
        editType = getIntent().getIntExtra("editType", 0);
        // folderId defaults to 1 when the extra is absent, unlike the other extras that default to
        // 0 or null.
        folderId = getIntent().getLongExtra("folderId", 1L);
        keyWord = getIntent().getStringExtra("keyWord");
    }

    @Override
    public void initTitle() {
        // With a keyword the title is that keyword; otherwise the template-create title.
        setTitleText(TextUtils.isEmpty(keyWord) ? getString(R.string.template_create) : keyWord);
    }

    @Override
    public void initLogic() {
        params = new HashMap<>();
        // categoryId is sent even when 0; sub-category and edit type only when positive, keyword
        // only when non-empty.
        params.put("categoryId", categoryId + "");
        if (categoryItemId > 0) {
            params.put("categoryItemId", categoryItemId + "");
        }
        if (editType > 0) {
            params.put("editType", editType + "");
        }
        if (!TextUtils.isEmpty(keyWord)) {
            params.put("keyWord", keyWord);
        }
        // Fixed query: ordered by recTime, page 1, 40 items; this page never asks for a second
        // page.
        params.put("order", "recTime");
        params.put("page", "1");
        params.put("num", "40");
        params.put("project", getPackageName());
        sendRequest(((ApiAskService) apiService).getTemplateLists(params), 2);
    }

    @Override
    public void onResponse(Response response, int requestCode, Object tag) {
        if (response.body() instanceof TemplateListsBean) {
            TemplateListsBean body = (TemplateListsBean) response.body();
            // A failed state or null data leaves the grid as it was.
            if (body.getStateCode() == 0 && body.getData() != null) {
                templates.clear();
                templates.addAll(body.getData());
                templateList.getAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof TemplateBean) {
            intent = new Intent(this, TemplateDetailsActivity.class);
            intent.putExtra("id", ((TemplateBean) v.getTag()).getId());
            // The caller's folderId is forwarded unchanged to the details page.
            intent.putExtra("folderId", folderId);
            openActivity(intent);
        }
    }
}
