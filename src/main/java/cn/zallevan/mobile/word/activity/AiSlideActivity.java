/*
 * Screen where the user types a presentation theme. Tapping generate stores a new document of type
 * 7 in the given folder, then opens GenerateActivity with the theme and the new document's id.
 */
package cn.zallevan.mobile.word.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.utilslib.utils.KeyUtils;
import cc.norsavio.utilslib.utils.ToastUtils;

import cn.zallevan.mobile.word.R;

/**
 * AI PPT: 输入主题, 新建大纲文档后到生成页生成大纲和幻灯片
 */
public class AiSlideActivity extends BaseActivity {
    public EditText themeEdit;
    public View generateLayout;
    public long folderId;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_ai_slide);
    }

    @Override
    public void initView() {
        themeEdit = findViewById(R.id.etThemeContent);
        generateLayout = findViewById(R.id.llAiGenerate);
    }

    @Override
    public void initData() {
        // Without a folderId extra, the document goes into folder 1.
        folderId = getIntent().getLongExtra("folderId", 1L);
    }

    @Override
    public void initTitle() {
        setTitleText(getString(R.string.aippt_doc));
    }

    @Override
    public void initListener() {
        generateLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.llAiGenerate) {
            // Whitespace-only input counts as empty and only shows a toast.
            String desc = themeEdit.getText().toString().trim();
            if (TextUtils.isEmpty(desc)) {
                ToastUtils.show(this, "请输入PPT主题");
                return;
            }
            // 7: 大纲文档
            long docId = DaoManager.getInstance(this).insertDoc(KeyUtils.createKey("OUTLINE"), desc, 7, folderId);
            // The new row's key has the form OUTLINE_millis_8hex and its title is the theme; its
            // id is what GenerateActivity receives.
            intent = new Intent(this, GenerateActivity.class);
            intent.putExtra("desc", desc);
            intent.putExtra("docId", docId);
            openActivity(intent);
        }
    }
}
