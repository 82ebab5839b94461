/*
 * Drives one AI outline run and the step from it to a presentation. initLogic checks the outline
 * document, then generate resets the state and has the subclass open a stream. The subclass feeds
 * text through appendOutline and ends with finishGenerate or onGenerateFailed. Each of these posts
 * to the main thread through handler and is ignored once generating is false. The next button
 * retries after a failure and calls openSlides once saved is true.
 */
package cc.norsavio.slideextlib.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.doc.base.event.HandleEventMsg;
import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cc.norsavio.slideextlib.R;
import cc.norsavio.utilslib.utils.KeyUtils;
import cc.norsavio.utilslib.utils.ToastUtils;

import com.google.gson.Gson;

import java.util.Collections;

import org.greenrobot.eventbus.EventBus;

/**
 * AI 生成页: 由主题(desc)或参考文本(text)生成大纲, 存入大纲文档(docId, 类型 7), 再由大纲和模板(templateId)生成演示.
 * 大纲是 Markdown(# 标题, ## 章节, ### 小节, - 要点: 内容), 存在 DiskLruCache 中大纲文档 key 下的 JSON {mark},
 * 演示编辑器由此生成页面. 生成请求由子类完成: openStream 打开生成流, 每段文字交给 appendOutline, 结束时 finishGenerate,
 * 失败时 onGenerateFailed; openSlides 由大纲生成演示(没有模板时子类先取得模板).
 */
public abstract class BaseGenerateActivity extends BaseActivity {
    // 生成流已结束(子类的生成流监听写入)
    public boolean isGenerateFinished;
    // 生成中; 大纲已存入大纲文档
    public boolean generating, saved;
    public NorsavioDoc outlineDoc;
    public String desc, text, language;
    public int templateId;
    /**
     * Collects the streamed pieces. It is touched only on the main thread through handler posts,
     * and generate clears it at the start of each run.
     */
    public StringBuilder outline = new StringBuilder();
    public TextView stateText, outlineText, nextButton;
    public ScrollView outlineScroll;
    public Handler handler = new Handler(Looper.getMainLooper());

    public abstract void openStream();

    public abstract void openSlides();

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_generate);
    }

    @Override
    public void initView() {
        stateText = findViewById(R.id.tvGenerateState);
        outlineText = findViewById(R.id.tvOutlineContent);
        outlineScroll = findViewById(R.id.svOutline);
        nextButton = findViewById(R.id.tvGenerateNext);
    }

    @Override
    public void initData() {
        desc = getIntent().getStringExtra("desc");
        text = getIntent().getStringExtra("text");
        language = getIntent().getStringExtra("language");
        templateId = getIntent().getIntExtra("templateId", 0);
        // A missing docId extra reads as 0L and is looked up as such; initLogic rejects the result
        // unless it is a type 7 document.
        outlineDoc = DaoManager.getInstance(this).getDoc(getIntent().getLongExtra("docId", 0L));
    }

    @Override
    public void initTitle() {
        setTitleText(getString(R.string.generate_title));
    }

    @Override
    public void initListener() {
        nextButton.setOnClickListener(this);
    }

    @Override
    public void initLogic() {
        if (outlineDoc == null || outlineDoc.getType() != 7) {
            ToastUtils.show(this, "大纲文档不存在");
            finish();
            return;
        }
        generate();
    }

    @Override
    public void onClick(View v) {
        // Clicks during a run are ignored. After a save the button opens slides; otherwise, after
        // a failure or an empty result, it starts a new run.
        if (v.getId() == R.id.tvGenerateNext && !generating) {
            if (saved) {
                openSlides();
            } else {
                generate();
            }
        }
    }

    public void generate() {
        // The flags are set before openStream so that pieces arriving at once pass the generating
        // check in appendOutline.
        generating = true;
        isGenerateFinished = false;
        // Clearing matters on a retry, because otherwise a failed run's partial text would prefix
        // the new outline.
        outline.setLength(0);
        outlineText.setText("");
        stateText.setText(R.string.generate_running);
        nextButton.setText(R.string.generate_running);
        openStream();
    }

    /**
     * 生成的一段文字(任意线程)
     */
    public void appendOutline(String piece) {
        handler.post(() -> {
            // Drops pieces that arrive after finish, failure or destroy, so a late stream callback
            // cannot alter a saved outline.
            if (!generating) {
                return;
            }
            outline.append(piece);
            outlineText.setText(outline);
            outlineScroll.fullScroll(View.FOCUS_DOWN);
        });
    }

    /**
     * 大纲生成结束(任意线程): 存入大纲文档, 标题取大纲的 "# " 行
     */
    public void finishGenerate() {
        handler.post(() -> {
            if (!generating) {
                return;
            }
            // Cleared first, so a second finish or a late failure post returns early instead of
            // saving twice.
            generating = false;
            String mark = outline.toString().trim();
            // Whitespace-only output counts as empty and is treated as a failure; saved stays
            // false, so the button offers another run.
            if (TextUtils.isEmpty(mark)) {
                showFailed();
                return;
            }
            // Stored as a one-key JSON object, for example {"mark":"# Solar\n## Intro"}, which
            // OutlineDataBean reads back.
            DiskLruCacheUtils.write(this, outlineDoc.getDocKey(), new Gson().toJson(Collections.singletonMap("mark", mark)));
            DaoManager.getInstance(this).updateDocSaved(outlineDoc.getId(), true);
            String title = outlineTitle();
            if (!TextUtils.isEmpty(title)) {
                // Titles are capped at 35 characters: a 40-character heading keeps its first 35,
                // and shorter ones are stored whole.
                DaoManager.getInstance(this).updateTitle(outlineDoc.getId(), title.length() > 35 ? title.substring(0, 35) : title);
            }
            // Tells EventBus subscribers that the outline document changed, with the CLOUD way.
            postDocEvent(outlineDoc.getDocKey(), HandleEventMsg.Type.UPDATE);
            saved = true;
            stateText.setText(R.string.generate_done);
            nextButton.setText(R.string.generate_slides);
        });
    }

    /**
     * 生成失败(任意线程)
     */
    public void onGenerateFailed() {
        handler.post(() -> {
            if (!generating) {
                return;
            }
            generating = false;
            showFailed();
        });
    }

    public void showFailed() {
        stateText.setText(R.string.generate_failed);
        nextButton.setText(R.string.generate_again);
        ToastUtils.show(this, getString(R.string.generate_failed));
    }

    /**
     * 大纲的 "# " 标题, 没有时为 ""
     */
    public String outlineTitle() {
        // Returns the first line that starts with "# ", so "## Intro" is skipped. For "## Intro\n#
        // Solar Power " the result is "Solar Power".
        for (String line : outline.toString().split("\n")) {
            if (line.startsWith("# ")) {
                return line.substring(2).trim();
            }
        }
        return "";
    }

    /**
     * 由大纲和模板新建演示文档(类型 3, 与大纲文档同一文件夹), 打开演示编辑器
     */
    public void createSlides(int templateId) {
        String key = KeyUtils.createKey("SLIDE");
        String title = outlineTitle();
        // With no heading, the title falls back to KeyUtils.createTitle. The outline's id is
        // passed last so that the new presentation refers to it.
        long docId = DaoManager.getInstance(this).insertSlideDoc(key, TextUtils.isEmpty(title) ? KeyUtils.createTitle("演示") : title,
                3, 0L, outlineDoc.getFolderId(), templateId, outlineDoc.getId());
        // The editor is looked up by class name under the app's own package, so it must exist as
        // <package>.activity.SlideEditorActivity.
        intent = new Intent().setClassName(this, getPackageName() + ".activity.SlideEditorActivity");
        intent.putExtra("docId", docId);
        intent.putExtra("outlineId", outlineDoc.getId());
        intent.putExtra("templateId", templateId);
        openActivity(intent);
        // The INSERT event is posted after the editor is opened and is keyed by the new
        // presentation's key.
        postDocEvent(key, HandleEventMsg.Type.INSERT);
    }

    public void postDocEvent(String key, HandleEventMsg.Type type) {
        HandleEventMsg eventMsg = new HandleEventMsg();
        eventMsg.setDocKey(key);
        eventMsg.setWay(HandleEventMsg.Way.CLOUD);
        eventMsg.setType(type);
        EventBus.getDefault().post(eventMsg);
    }

    @Override
    protected void onDestroy() {
        // Cleared before the callbacks are removed, so a post that is already running returns at
        // its generating check.
        generating = false;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
