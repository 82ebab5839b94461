/*
 * Tests the outline-generation screen. Each test opens GenerateActivity, waits in generated until
 * its generating flag clears, and then checks three things: the outline text shown on screen, the
 * Markdown saved in the disk cache under the document's key, and the document row. The next button
 * then either starts the slide editor, passing the outline id, a template id and a newly created
 * slide document, or, after a failure, starts generation again.
 */
package cn.zallevan.mobile.word.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.dblib.dao.NorsavioDocInfo;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cn.zallevan.mobile.word.ApiServerTestBase;

/**
 * AI generation: the outline streams from the LLM stand-in, built from the topic or text sent, into the
 * outline document; the next step opens the slide editor with the outline and a template.
 */
@RunWith(RobolectricTestRunner.class)
public class GenerateTest extends ApiServerTestBase {
    /**
     * The slide editor is referred to by its class name string, so comparisons are made against
     * the started component's class name.
     */
    private static final String SLIDE_EDITOR = "cn.zallevan.mobile.word.activity.SlideEditorActivity";

    /** The screen once its outline is stored (or its generation failed). */
    private GenerateActivity generated(GenerateActivity generate) throws Exception {
        // Polls the activity's generating flag and returns the same activity, so a test can wrap
        // open(...) in this call directly.
        assertTrue("generation ended", waitFor(() -> !generate.generating));
        return generate;
    }

    /** The Markdown the outline document holds in its local store. */
    private String storedOutline(long docId) {
        // The disk cache is keyed by the document's docKey and holds JSON whose "mark" field is
        // the Markdown. An empty read returns null, which lets a failed generation be asserted as
        // nothing stored.
        String json = DiskLruCacheUtils.read(ctx, DaoManager.getInstance(ctx).getDoc(docId).getDocKey());
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, JsonObject.class).get("mark").getAsString();
    }

    @Test
    public void aiPptTopicGivesAnOutlineAndSlides() throws Exception {
        GenerateActivity generate = generated(openAiPptOutline("年度工作总结"));

        String shown = generate.outlineText.getText().toString();
        // The outline opens with the topic as its title heading, then a second-level section built
        // from the topic, then a bullet.
        assertTrue(shown, shown.startsWith("# 年度工作总结\n## 年度工作总结的背景\n- "));
        long outlineId = generate.getIntent().getLongExtra("docId", 0);
        // What is saved is the shown text with its surrounding whitespace trimmed, and the
        // document's title becomes the topic.
        assertEquals(shown.trim(), storedOutline(outlineId));
        NorsavioDoc outlineDoc = DaoManager.getInstance(ctx).getDoc(outlineId);
        assertEquals("年度工作总结", outlineDoc.getTitle());
        assertTrue(outlineDoc.isSaved());

        generate.findViewById(cc.norsavio.slideextlib.R.id.tvGenerateNext).performClick();
        // The next step starts the editor asynchronously. peek leaves the intent in place, so
        // getNextStartedActivity below still returns it.
        assertTrue("slide editor started", waitFor(() -> shadowOf(generate).peekNextStartedActivity() != null));
        Intent editor = shadowOf(generate).getNextStartedActivity();
        assertEquals(SLIDE_EDITOR, editor.getComponent().getClassName());
        assertEquals(outlineId, editor.getLongExtra("outlineId", 0));
        // No template was passed in, so the editor gets id 1001.
        assertEquals("the first AI template", 1001, editor.getIntExtra("templateId", 0));
        long slideId = editor.getLongExtra("docId", 0);
        NorsavioDoc slide = DaoManager.getInstance(ctx).getDoc(slideId);
        // The new slide document has type 3, sits in the outline's folder, and its info row
        // records both the template and the outline.
        assertEquals(3, slide.getType());
        assertEquals(outlineDoc.getFolderId(), slide.getFolderId());
        NorsavioDocInfo info = DaoManager.getInstance(ctx).getDocInfo(slideId);
        assertEquals(1001, info.getTemplateId().intValue());
        assertEquals(outlineId, info.getOutlineId().longValue());
    }

    @Test
    public void templateCardTextGivesAnEnglishOutlineFromTheText() throws Exception {
        // as the template details' AI card starts it
        long outlineId = DaoManager.getInstance(ctx).insertDoc("OUTLINE_T", "演示大纲", 7, 1);
        Intent intent = new Intent(ctx, GenerateActivity.class).putExtra("language", "英文")
                .putExtra("text", "【季度复盘】\n本季度销售额增长两成。新客户数量翻倍").putExtra("docId", outlineId).putExtra("templateId", 1002);
        GenerateActivity generate = generated(open(GenerateActivity.class, intent));

        // The bracketed first line becomes the title. The rest is split at newlines and at the
        // full stop, so "本季度销售额增长两成。新客户数量翻倍" gives two sections, each with a "Point:" bullet
        // because the language extra is English.
        assertEquals("# 季度复盘\n## 本季度销售额增长两成\n- Point: 本季度销售额增长两成\n## 新客户数量翻倍\n- Point: 新客户数量翻倍",
                storedOutline(outlineId));
        assertEquals("季度复盘", DaoManager.getInstance(ctx).getDoc(outlineId).getTitle());
        generate.findViewById(cc.norsavio.slideextlib.R.id.tvGenerateNext).performClick();
        Intent editor = shadowOf(generate).getNextStartedActivity();
        assertEquals(SLIDE_EDITOR, editor.getComponent().getClassName());
        assertEquals("the card's template", 1002, editor.getIntExtra("templateId", 0));
        assertEquals(outlineId, editor.getLongExtra("outlineId", 0));
    }

    @Test
    public void noTopicFailsAndOffersAnotherTry() throws Exception {
        long outlineId = DaoManager.getInstance(ctx).insertDoc("OUTLINE_E", "演示大纲", 7, 1);
        // An empty desc with no text fails generation.
        Intent intent = new Intent(ctx, GenerateActivity.class).putExtra("desc", "").putExtra("docId", outlineId);
        GenerateActivity generate = generated(open(GenerateActivity.class, intent));

        assertNull("nothing stored", storedOutline(outlineId));
        assertFalse(DaoManager.getInstance(ctx).getDoc(outlineId).isSaved());
        // After the failure, the next button is relabelled with the generate-again string.
        assertEquals(generate.getString(cc.norsavio.slideextlib.R.string.generate_again), generate.nextButton.getText().toString());
        // Clicking it starts no editor and sets generating back to true.
        generate.nextButton.performClick();
        assertNull("no slides without an outline", shadowOf(generate).getNextStartedActivity());
        assertTrue("generates again", generate.generating);
    }
}
