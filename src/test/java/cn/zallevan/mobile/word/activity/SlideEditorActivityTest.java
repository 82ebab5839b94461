/*
 * Runs the slide editor through the app's entries under Robolectric, with the test acting as the
 * page. page() posts {target, data} messages through the system bridge. call() and calls() decode
 * the base64 JSON argument array of the NorsavioSlide function the editor last evaluated.
 * openEditor fixes the handshake every test needs: the page URL loads, the page reports loaded,
 * the editor sends receive, the page reports loadslided, and slideReady is awaited. Saves are
 * answered in the order exportDocument asks (json, then pptx) and checked in the local JSON file,
 * the cache, the encrypted diff object in storage and the cloud position.
 */
package cn.zallevan.mobile.word.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.dblib.dao.NorsavioHistoryDoc;
import cc.norsavio.dblib.dao.NorsavioLocalDoc;
import cc.norsavio.lib.bean.BannerItemBean;
import cc.norsavio.lib.bean.DocDetailsBean;
import cc.norsavio.lib.bean.UserBean;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cc.norsavio.slideextlib.bean.SlideDataBean;
import cc.norsavio.slideextlib.bean.SlideOutlineBean;
import cc.norsavio.slidelib.activity.BaseSlideActivity;
import cc.norsavio.utilslib.utils.AesUtils;
import cn.zallevan.mobile.word.ApiServerTestBase;
import cn.zallevan.mobile.word.R;
import cn.zallevan.mobile.word.fragment.DocFragment;
import cn.zallevan.mobile.word.fragment.HomeFragment;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;

/**
 * The slide editor as the app opens it (Home -> new document -> slides -> blank slide; AI PPT; a slide
 * template's details -> 使用), against the in-process server. No script runs under Robolectric: the test is the page (slide.html), it calls the
 * bridge (window.system) and reads what the Java side calls of NorsavioSlide.
 */
@RunWith(RobolectricTestRunner.class)
public class SlideEditorActivityTest extends ApiServerTestBase {
    /**
     * Two slides with one text box each. Edits in the tests change the second page's text and
     * check that it survives local saves and cloud loads.
     */
    private static final String DECK = "[{\"id\":\"S1\",\"elements\":[{\"id\":\"T1\",\"type\":\"text\",\"content\":\"季度汇报\",\"left\":80,\"top\":80}]},"
            + "{\"id\":\"S2\",\"elements\":[{\"id\":\"T2\",\"type\":\"text\",\"content\":\"第二页\"}]}]";
    private UserBean user;

    @Before
    public void storeLoggedInUser() throws Exception {
        user = registerAndLogIn("13900139005", "secret123", "小周");
        // Stored before each test, so every launch starts logged in; the logged-out test clears it
        // itself.
        storeUser(user);
    }

    /** launch -> home -> new document -> slides -> blank slide: the editor it starts */
    private SlideEditorActivity newSlideDoc() throws Exception {
        return newSlideDoc(launchHome());
    }

    private SlideEditorActivity newSlideDoc(HomeActivity home) throws Exception {
        home.findViewById(R.id.llNewDoc).performClick();
        home.createDocsView.findViewById(R.id.tvCreatePptx).performClick();
        NewSlideActivity newSlide = openNext(home, NewSlideActivity.class);
        // Templates load asynchronously. The list is then measured and laid out at 1080 by 1920 by
        // hand, so the layout manager has a view at position 0 whose new-document entry can be
        // clicked.
        assertTrue("templates shown", waitFor(() -> newSlide.templates.size() > 0));
        newSlide.templateList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        newSlide.templateList.layout(0, 0, 1080, 1920);
        newSlide.templateList.getLayoutManager().findViewByPosition(0).findViewById(R.id.rlNewDoc).performClick();
        return openEditor(startedIntent(newSlide, SlideEditorActivity.class));
    }

    /** The editor with its page: the page has loaded (loaded) and shows the deck it was given (loadslided). */
    private SlideEditorActivity openEditor(Intent intent) throws Exception {
        SlideEditorActivity editor = open(SlideEditorActivity.class, intent);
        // The editor loads BaseSlideActivity.SLIDE_PAGE_URL; nothing renders, so the shadow's last
        // loaded URL is compared.
        assertTrue(waitFor(() -> BaseSlideActivity.SLIDE_PAGE_URL.equals(shadowOf(editor.webView).getLastLoadedUrl())));
        page(editor, "action", "loaded");
        // The editor answers the loaded message with receive; for a new document that call carries
        // no data, which shown() turns into null.
        assertTrue("deck given", waitFor(() -> call(editor, "receive") != null));
        page(editor, "action", "loadslided");
        assertTrue("ready to save", waitFor(() -> editor.slideReady));
        return editor;
    }

    /** launch -> home -> the tile of slide template 1001 -> its details -> 使用: the editor it starts, its page loaded */
    private SlideEditorActivity templateDoc() throws Exception {
        HomeFragment tab = homeTab(launchHome());
        for (int r = 0; r < tab.templateLayout.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) tab.templateLayout.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                // Clicks the tile, in any row, whose template id is 1001, the template these tests
                // expect to open as slides.
                if (row.getChildAt(i).getTag() instanceof BannerItemBean && ((BannerItemBean) row.getChildAt(i).getTag()).getTemplateId() == 1001) {
                    row.getChildAt(i).performClick();
                }
            }
        }
        TemplateDetailsActivity details = openNext(tab.getActivity(), TemplateDetailsActivity.class);
        assertTrue("details shown", waitFor(() -> details.titleView.getText().length() > 0));
        details.findViewById(R.id.btnUserApply).performClick();
        // The editor is started asynchronously, so the details screen's next started activity is
        // polled for.
        assertTrue("editor started", waitFor(() -> shadowOf(details).peekNextStartedActivity() != null));
        return openEditor(startedIntent(details, SlideEditorActivity.class));
    }

    /** The page's message, through the bridge it calls (window.system.onMessage). */
    private static void page(SlideEditorActivity editor, String target, Object data) throws Exception {
        BaseSlideActivity.SlideBridge bridge = (BaseSlideActivity.SlideBridge) shadowOf(editor.webView).getJavascriptInterface("system");
        bridge.onMessage(new JSONObject().put("target", target).put("data", data).toString());
    }

    /** The arguments of the last NorsavioSlide call, if it was fn; else null. */
    private static JsonArray call(SlideEditorActivity editor, String fn) {
        // Only the last evaluated script is examined. For a script like
        // javascript:NorsavioSlide.receive('<b64>'), the text up to the next quote is
        // base64-decoded as UTF-8 and parsed as a JSON array, such as ["json", {title, data}]. A
        // script of any other function gives null.
        String script = shadowOf(editor.webView).getLastEvaluatedJavascript();
        String start = "javascript:NorsavioSlide." + fn + "('";
        if (script == null || !script.startsWith(start)) {
            return null;
        }
        String b64 = script.substring(start.length(), script.indexOf('\'', start.length()));
        return JsonParser.parseString(new String(Base64.decode(b64, Base64.NO_WRAP), StandardCharsets.UTF_8)).getAsJsonArray();
    }

    /** The page's side while the app runs until it has called NorsavioSlide.fn count times more: each call's arguments. */
    private static List<JsonArray> calls(SlideEditorActivity editor, String fn, int count) throws Exception {
        List<JsonArray> calls = new ArrayList<>();
        // seen holds the last script already looked at, so the same script is not counted twice
        // while waitFor polls. A call is recorded whenever the last script changes and names fn.
        // Up to three waitFor rounds run before the count is asserted, for example seven receive
        // calls for the AI deck.
        String[] seen = {shadowOf(editor.webView).getLastEvaluatedJavascript()};
        for (int i = 0; i < 3 && calls.size() < count; i++) {
            waitFor(() -> {
                String script = shadowOf(editor.webView).getLastEvaluatedJavascript();
                if (script != null && !script.equals(seen[0]) && call(editor, fn) != null) {
                    calls.add(call(editor, fn));
                }
                seen[0] = script;
                return calls.size() >= count;
            });
        }
        assertEquals(fn + " calls", count, calls.size());
        return calls;
    }

    /** The texts of a slide's text boxes. */
    private static List<String> texts(JsonElement slide) {
        List<String> texts = new ArrayList<>();
        for (JsonElement element : slide.getAsJsonObject().getAsJsonArray("elements")) {
            // Elements without a content field are skipped, so the list holds only text.
            if (element.getAsJsonObject().has("content")) {
                texts.add(element.getAsJsonObject().get("content").getAsString());
            }
        }
        return texts;
    }

    /** The deck the page was last given (receive("json", {title, data})). */
    private static JsonElement shown(SlideEditorActivity editor) {
        JsonArray args = call(editor, "receive");
        // Gives null both when the last call was not receive and when receive carried no data, as
        // for a new document.
        if (args == null || !args.get(1).getAsJsonObject().has("data")) {
            return null;
        }
        // The data field is itself a JSON string and is parsed a second time.
        return JsonParser.parseString(args.get(1).getAsJsonObject().get("data").getAsString());
    }

    /** The user edits and goes back: the page reports the edit, the editor saves and closes. */
    private void editAndGoBack(SlideEditorActivity editor) throws Exception {
        editAndGoBack(editor, DECK);
    }

    private void editAndGoBack(SlideEditorActivity editor, String deck) throws Exception {
        // The edit flag makes going back trigger a save. exportDocument('json') is asked for
        // first, answerSave handles the rest, and the editor finishes only after both answers.
        page(editor, "edit", true);
        page(editor, "action", "back");
        JsonArray export = call(editor, "exportDocument");
        assertNotNull("the deck asked for", export);
        assertEquals("json", export.get(0).getAsString());
        answerSave(editor, deck);
        assertTrue("closed after the save", waitFor(editor::isFinishing));
    }

    /** The page answers the save the app asks for (the deck, then its PPTX). */
    private static void answerSave(SlideEditorActivity editor, String deck) throws Exception {
        // Idling the main looper lets the editor make its second request, exportDocument('pptx'),
        // before the answers are posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("pptx", call(editor, "exportDocument").get(0).getAsString());
        page(editor, "json", deck);
        // The PPTX arrives as base64 bytes; the exported file's existence is what the first test
        // checks.
        page(editor, "pptx", Base64.encodeToString("pptx bytes".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
    }

    /** The deck saved in the document's local file, once there. */
    private SlideDataBean savedDeck(SlideEditorActivity editor) throws Exception {
        // The file is <dataDir><docKey>.JSON and holds a SlideDataBean whose jsonData is the deck;
        // waitFor covers the asynchronous write.
        File file = new File(editor.dataDir + DaoManager.getInstance(ctx).getDoc(editor.docId).getDocKey() + ".JSON");
        assertTrue("saved", waitFor(file::isFile));
        return new Gson().fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), SlideDataBean.class);
    }

    /** Where the cloud document says its content ends. */
    private long cloudPosition(NorsavioDoc doc) {
        try {
            return api(user.getToken()).getDocDetails(doc.getServerId()).execute().body().getData().getPosition();
        } catch (java.io.IOException e) {
            // Gives -1 on an I/O failure, so a waitFor comparing positions keeps polling instead
            // of throwing.
            return -1;
        }
    }

    private String stored(String key) throws Exception {
        // Reads an object straight from the server's storage under oss/data/.
        try (InputStream in = new URL(server.baseUrl() + "oss/data/" + key).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void newSlideDocFromHomeSavesLocallyAndToTheCloudAndReopens() throws Exception {
        SlideEditorActivity editor = newSlideDoc();
        assertEquals("a new document shows no pages yet", null, shown(editor));
        editAndGoBack(editor);

        // The row is read after the save has finished.
        NorsavioDoc doc = DaoManager.getInstance(ctx).getDoc(editor.docId);
        // the local store: the saved file and the cache entry hold the deck
        SlideDataBean saved = new Gson().fromJson(new String(Files.readAllBytes(new File(editor.dataDir + doc.getDocKey() + ".JSON").toPath()),
                StandardCharsets.UTF_8), SlideDataBean.class);
        assertEquals(JsonParser.parseString(DECK), JsonParser.parseString(saved.getJsonData()));
        assertEquals(JsonParser.parseString(DECK), JsonParser.parseString(new Gson().fromJson(DiskLruCacheUtils.read(ctx, doc.getDocKey()), SlideDataBean.class).getJsonData()));
        assertTrue(new File(editor.exportDir + doc.getTitle() + ".PPTX").isFile());

        // the cloud: the diff object holds the deck as its first record, the cloud document its length
        String object = stored("data.diff/" + user.getUnionid() + "/" + doc.getDocKey() + ".DIFF");
        Map record = new Gson().fromJson(AesUtils.decrypt(doc.getDocKey(), object), Map.class);
        assertEquals(JsonParser.parseString(DECK), JsonParser.parseString((String) record.get("d")));
        // Gson reads numbers in an untyped Map as doubles, hence 0.0.
        assertEquals(0.0, record.get("p"));
        // The local pos equals the object's length, which is where the next appended record will
        // start.
        assertEquals(object.length(), (long) saved.getPos());
        assertTrue("cloud document made", waitFor(() -> doc.getServerId() != null));
        assertTrue(waitFor(doc::isSynced));
        DocDetailsBean details = api(user.getToken()).getDocDetails(doc.getServerId()).execute().body();
        assertEquals(doc.getDocKey(), details.getData().getK());
        // The cloud document's position is likewise the object's length.
        assertEquals(object.length(), details.getData().getPosition());

        // reopening shows the saved deck
        Intent again = new Intent(ctx, SlideEditorActivity.class).putExtra("docId", editor.docId);
        SlideEditorActivity reopened = openEditor(again);
        assertTrue(waitFor(() -> JsonParser.parseString(DECK).equals(shown(reopened))));

        // with the local copy gone the deck comes back from the cloud
        new File(editor.dataDir + doc.getDocKey() + ".JSON").delete();
        // Deleting the JSON file and emptying the cache entry leaves the cloud as the only copy.
        DiskLruCacheUtils.write(ctx, doc.getDocKey(), "");
        SlideEditorActivity fromCloud = openEditor(again);
        assertTrue(waitFor(() -> JsonParser.parseString(DECK).equals(shown(fromCloud))));
    }

    @Test
    public void aSecondSaveAppendsAPatchThatTheCloudCopyReplays() throws Exception {
        SlideEditorActivity editor = newSlideDoc();
        editAndGoBack(editor);
        NorsavioDoc doc = DaoManager.getInstance(ctx).getDoc(editor.docId);
        assertTrue("cloud document made", waitFor(() -> doc.getServerId() != null && doc.isSynced()));
        String first = stored("data.diff/" + user.getUnionid() + "/" + doc.getDocKey() + ".DIFF");

        Intent again = new Intent(ctx, SlideEditorActivity.class).putExtra("docId", editor.docId);
        SlideEditorActivity second = openEditor(again);
        assertTrue(waitFor(() -> JsonParser.parseString(DECK).equals(shown(second))));
        String changed = DECK.replace("第二页", "第二页（修改）");
        editAndGoBack(second, changed);

        // the object grew by one record: a JSON patch from the first deck, based on the first record's end
        String object = stored("data.diff/" + user.getUnionid() + "/" + doc.getDocKey() + ".DIFF");
        // The second save appends a comma and one more encrypted record, which is decrypted on its
        // own.
        assertTrue(object.startsWith(first + ","));
        Map record = new Gson().fromJson(AesUtils.decrypt(doc.getDocKey(), object.substring(first.length() + 1)), Map.class);
        // The record's base p is the length of the first object: if the first object was N
        // characters long, p is N.
        assertEquals((double) first.length(), record.get("p"));
        // Its d is a JSON patch array rather than a whole deck.
        assertTrue(JsonParser.parseString((String) record.get("d")).isJsonArray());
        // The cloud position catches up to the grown object's length.
        assertTrue(waitFor(() -> cloudPosition(doc) == object.length()));

        new File(editor.dataDir + doc.getDocKey() + ".JSON").delete();
        DiskLruCacheUtils.write(ctx, doc.getDocKey(), "");
        SlideEditorActivity fromCloud = openEditor(again);
        // A cloud load replays the base record and then the patch, giving the changed deck.
        assertTrue(waitFor(() -> JsonParser.parseString(changed).equals(shown(fromCloud))));
    }

    @Test
    public void withoutLoginTheDeckIsSavedLocallyOnly() throws Exception {
        // With the stored user cleared before launch, the save stays local: no server id and no
        // position.
        SharedUtils.setUserInfo(ctx, null);
        SlideEditorActivity editor = newSlideDoc();
        editAndGoBack(editor);
        NorsavioDoc doc = DaoManager.getInstance(ctx).getDoc(editor.docId);
        SlideDataBean saved = new Gson().fromJson(new String(Files.readAllBytes(new File(editor.dataDir + doc.getDocKey() + ".JSON").toPath()),
                StandardCharsets.UTF_8), SlideDataBean.class);
        assertEquals(JsonParser.parseString(DECK), JsonParser.parseString(saved.getJsonData()));
        assertEquals(null, doc.getServerId());
        assertEquals(null, saved.getPos());

        SlideEditorActivity reopened = openEditor(new Intent(ctx, SlideEditorActivity.class).putExtra("docId", editor.docId));
        assertTrue(waitFor(() -> JsonParser.parseString(DECK).equals(shown(reopened))));
    }

    @Test
    public void aiPptMakesTheOutlinesSlidesFromTheTemplateAndSavesThem() throws Exception {
        GenerateActivity generate = openAiPptOutline("年度工作总结");
        // The outline streams in; generating turns false once it ends, and only then is Next
        // pressed.
        assertTrue("outline streamed", waitFor(() -> !generate.generating));
        generate.findViewById(cc.norsavio.slideextlib.R.id.tvGenerateNext).performClick();
        assertTrue(waitFor(() -> shadowOf(generate).peekNextStartedActivity() != null));
        SlideEditorActivity editor = openEditor(startedIntent(generate, SlideEditorActivity.class));

        // cover, contents, four sections, end: each the template page of its type, filled from the outline
        List<JsonArray> slides = calls(editor, "receive", 7);
        JsonArray deck = new JsonArray();
        for (JsonArray slide : slides) {
            assertEquals("slide", slide.get(0).getAsString());
            deck.addAll(JsonParser.parseString(slide.get(1).getAsJsonObject().get("data").getAsString()).getAsJsonArray());
        }
        assertTrue(texts(deck.get(0)).contains("年度工作总结"));
        // After its heading, the contents page lists the four section titles built from the topic.
        assertEquals(List.of("目录", "年度工作总结的背景", "年度工作总结的现状", "年度工作总结的关键举措", "年度工作总结的未来展望"),
                texts(deck.get(1)).subList(0, 5));
        List<String> section = texts(deck.get(2));
        assertTrue(section.toString(), section.containsAll(List.of("01", "年度工作总结的背景", "问题", "年度工作总结的背景要回答什么", "说明")));
        assertTrue(texts(deck.get(5)).contains("04"));
        assertTrue(texts(deck.get(6)).containsAll(List.of("谢谢观看", "年度工作总结")));

        // the deck is saved as the document, and shown again on reopening
        assertTrue("saved", waitFor(() -> call(editor, "exportDocument") != null));
        answerSave(editor, deck.toString());
        assertEquals(deck, JsonParser.parseString(savedDeck(editor).getJsonData()));
        // The document takes the topic as its title.
        assertEquals("年度工作总结", DaoManager.getInstance(ctx).getDoc(editor.docId).getTitle());
        SlideEditorActivity reopened = openEditor(new Intent(ctx, SlideEditorActivity.class).putExtra("docId", editor.docId));
        assertTrue(waitFor(() -> deck.equals(shown(reopened))));
    }

    @Test
    public void slideTemplateOpensWithItsPagesAndSavingKeepsThem() throws Exception {
        SlideEditorActivity editor = templateDoc();
        // the template's pages, each on its master
        assertTrue("template shown", waitFor(() -> shown(editor) != null && shown(editor).getAsJsonArray().size() == 5));
        JsonArray deck = shown(editor).getAsJsonArray();
        assertEquals(List.of("演示标题"), texts(deck.get(0)));
        assertEquals("目录", texts(deck.get(1)).get(0));
        assertEquals("谢谢观看", texts(deck.get(4)).get(0));

        editAndGoBack(editor, deck.toString());
        assertEquals(deck, JsonParser.parseString(savedDeck(editor).getJsonData()));
        SlideEditorActivity reopened = openEditor(new Intent(ctx, SlideEditorActivity.class).putExtra("docId", editor.docId));
        assertTrue(waitFor(() -> deck.equals(shown(reopened))));
    }

    @Test
    public void anUnreadableBaseStillStoresTheEditsAsARecordTheCloudCopyLoads() throws Exception {
        SlideEditorActivity editor = newSlideDoc();
        editAndGoBack(editor);
        NorsavioDoc doc = DaoManager.getInstance(ctx).getDoc(editor.docId);
        assertTrue("cloud document made", waitFor(() -> doc.getServerId() != null && doc.isSynced()));
        Intent again = new Intent(ctx, SlideEditorActivity.class).putExtra("docId", editor.docId);
        SlideEditorActivity second = openEditor(again);
        assertTrue(waitFor(() -> JsonParser.parseString(DECK).equals(shown(second))));
        // Corrupting the base held in memory leaves nothing valid to diff against. The test shows
        // that the save still stores the edits, so that a cloud load yields the changed deck.
        second.baseData.setJsonData("[broken");
        String changed = DECK.replace("第二页", "第二页（修改）");
        editAndGoBack(second, changed);

        new File(editor.dataDir + doc.getDocKey() + ".JSON").delete();
        DiskLruCacheUtils.write(ctx, doc.getDocKey(), "");
        SlideEditorActivity fromCloud = openEditor(again);
        assertTrue(waitFor(() -> JsonParser.parseString(changed).equals(shown(fromCloud))));
    }

    /** One encrypted diff record whose base position is 0 and whose "d" is d. */
    private static String baseRecord(SlideEditorActivity editor, String d) {
        // p is 0, t and v are fixed at 1, and only d varies; the record is encrypted with the
        // document key, like the stored records.
        return AesUtils.encrypt(editor.currentDoc.getDocKey(), new Gson().toJson(Map.of("p", 0, "t", 1, "v", 1, "d", d)));
    }

    @Test
    public void aBrokenBaseRecordOrHistoryEntryEndsInTheLoadErrorWithNoPositionKept() throws Exception {
        SlideEditorActivity editor = newSlideDoc();
        // an empty or unparsable base: the load fails, and the next load starts afresh
        for (String bad : new String[]{"", "[broken"}) {
            // For an empty or unparsable d, loadSlide leaves cachedBean null, so the next load
            // starts afresh.
            editor.loadSlide(baseRecord(editor, bad));
            assertNull(bad, editor.cachedBean);
        }
        editor.loadSlide(baseRecord(editor, DECK));
        // A valid base then loads and is shown.
        assertTrue(waitFor(() -> JsonParser.parseString(DECK).equals(shown(editor))));
        // a history entry without a position, its draft loaded
        editor.historyDoc = new NorsavioHistoryDoc();
        editor.currentSlideData = new SlideDataBean();
        // With a history entry that has no position and a blank draft, checking the history
        // position sets finishFlag.
        editor.checkHistoryPosition("");
        assertTrue(editor.finishFlag);
        // restoring from an unparsable base keeps no position and shows the error
        editor.restoreFromDiff(baseRecord(editor, "[broken"));
        // Restoring from an unparsable base clears currentSlideData, and the editor then finishes.
        assertNull(editor.currentSlideData);
        assertTrue(waitFor(editor::isFinishing));
    }

    @Test
    public void aTemplatePageWithBrokenElementJsonShowsTheLoadErrorAndKeepsTheDocument() throws Exception {
        SlideEditorActivity editor = newSlideDoc();
        SlideOutlineBean page = new SlideOutlineBean();
        page.setK("P1");
        editor.outlineList = List.of(page);
        // One outline page, P1, whose cached element JSON is cut off. Merging fails, the editor
        // closes, and the document row stays in the database.
        editor.elementJsonCache = new HashMap<>(Map.of("P1", "{\"elements\":"));
        editor.mergeSlideElements();
        assertTrue(waitFor(editor::isFinishing));
        assertNotNull(DaoManager.getInstance(ctx).getDoc(editor.docId));
    }

    @Test
    public void morePdfMakesAPdfDocumentTheLocalListShowsAndOpens() throws Exception {
        HomeActivity home = launchHome();
        SlideEditorActivity editor = newSlideDoc(home);
        page(editor, "action", "more");
        editor.moreView.findViewById(R.id.tvCreatePdf).performClick();
        // The more menu's PDF entry asks the page for a pdf export; the answer is a minimal PDF,
        // base64-encoded.
        assertEquals("pdf", call(editor, "exportDocument").get(0).getAsString());
        byte[] pdf = "%PDF-1.4\n1 0 obj\n<< /Type /Catalog >>\nendobj\ntrailer\n<< /Root 1 0 R >>\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);
        page(editor, "pdf", Base64.encodeToString(pdf, Base64.NO_WRAP));

        DocFragment docs = openDocsTab(home);
        row(docs.localFragment, DaoManager.getInstance(ctx).getDoc(editor.docId).getTitle()).performClick();
        // The local list opens the new document in KdocActivity by its local doc id.
        NorsavioLocalDoc doc = DaoManager.getInstance(ctx).getLocalDoc(startedIntent(home, KdocActivity.class).getLongExtra("docId", 0));
        // The PDF document is stored as local type 5.
        assertEquals(5, doc.getType());
        // The file written holds exactly the bytes the page sent.
        assertArrayEquals(pdf, Files.readAllBytes(new File(KdocActivity.getFilePath(ctx, doc, "PDF")).toPath()));
    }

    @Test
    public void fontsTheDeckNamesAreDownloadedFromStorageAndGivenToThePage() throws Exception {
        SlideEditorActivity editor = templateDoc();
        // The template deck names the SourceHanSans font; the page then reports the fonts it uses.
        assertTrue(waitFor(() -> shown(editor) != null && shown(editor).toString().contains("\"fontFamily\":\"SourceHanSans\"")));
        page(editor, "fonts", new JSONArray().put(new JSONObject().put("fontFamily", "SourceHanSans")));
        // FileDownloader's download service, which Robolectric records without running
        Intent[] started = new Intent[1];
        // The download service start is taken from the application shadow, which recorded it.
        assertTrue("a download started", waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null));
        // StatFs figures for the files directory are registered before the download service runs.
        ShadowStatFs.registerStats(ctx.getFilesDir(), 10000, 10000, 10000);
        // Building and starting the recorded service by hand makes the download really run against
        // the server.
        Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, started[0]).create().startCommand(0, 1);
        try {
            File font = new File(editor.localDataDir + "SourceHanSans.woff2");
            assertTrue("font downloaded", waitFor(font::isFile));
            try (InputStream in = new URL(server.baseUrl() + "oss/fonts/SourceHanSans.woff2").openStream()) {
                assertArrayEquals(in.readAllBytes(), Files.readAllBytes(font.toPath()));
            }
            assertTrue("the page told", waitFor(() -> call(editor, "refreshFonts") != null));
            // refreshFonts is given the directory the font was written to.
            assertEquals(editor.localDataDir, call(editor, "refreshFonts").get(0).getAsString());
        } finally {
            // the service goes with this app: the next one starts its own, as a new process would
            FileDownloader.getImpl().unBindService();
        }
    }
}
