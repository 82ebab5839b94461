/*
 * Tests MarkEditActivity without a script engine. The test sends JSON messages to the
 * JsCallbackReceiver registered under the name system, and it decodes the last script Java
 * evaluated on the WebView to learn what the page was told. Every editor must go through
 * openEditor before any message, because openEditor checks the loaded url and delivers both load
 * signals. A save is checked in three places: the DiskLruCache entry, the server's document
 * details, and the raw object fetched from the server's oss/data path by its mkey.
 */
package cn.zallevan.mobile.word.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.doc.base.utils.DocUtils;
import cc.norsavio.lib.bean.DocDetailsBean;
import cc.norsavio.lib.bean.UserBean;
import cc.norsavio.lib.utils.MarkUtils;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.marklib.web.JsCallbackReceiver;
import cc.norsavio.marklib.web.MarkWebViewAbstract;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cn.zallevan.mobile.word.ApiServerTestBase;
import cn.zallevan.mobile.word.R;

/**
 * The Markdown editor as the app opens it (Home's new document, the Local list), against the
 * in-process server. No script runs under Robolectric: the test is the page, it calls the bridge
 * (window.system) as mark.html does and reads what the Java side sends to NorsavioMark.
 */
@RunWith(RobolectricTestRunner.class)
public class MarkEditActivityTest extends ApiServerTestBase {
    /**
     * Mixes ASCII and Chinese characters, so its UTF-8 byte count is larger than its character
     * count. The server's position must equal the byte count.
     */
    private static final String TEXT = "# 周报\n本周完成了 **编辑器**。";
    private UserBean user;
    /**
     * Each test assigns this through launchHome before calling newMarkdownDoc, which reads it.
     */
    private HomeActivity home;

    @Before
    public void storeLoggedInUser() throws Exception {
        // Every test starts with a stored login. The logged-out tests clear it again with
        // setUserInfo(ctx, null) before they launch.
        user = registerAndLogIn("13900139000", "secret123", "小李");
        storeUser(user);
    }

    /** Home -> new document -> Markdown: the editor it starts */
    private Intent newMarkdownDoc() {
        home.findViewById(R.id.llNewDoc).performClick();
        // createDocsView is the chooser Home shows after the new-document click. Its tvCreateDocx
        // entry is the one that starts MarkEditActivity here.
        home.createDocsView.findViewById(R.id.tvCreateDocx).performClick();
        return startedIntent(home, MarkEditActivity.class);
    }

    /** The editor, its page loaded: the page says so (LOADED), the WebView reports it. */
    private MarkEditActivity openEditor(Intent intent) throws Exception {
        MarkEditActivity editor = open(MarkEditActivity.class, intent);
        WebView page = editor.markView.webView;
        // The editor must have asked for the bundled mark page before anything is sent to it.
        assertEquals(MarkWebViewAbstract.MARK_PAGE_URL, shadowOf(page).getLastLoadedUrl());
        page(editor, "LOADED", true);
        // The WebView client's finish callback is called directly, after the page's LOADED
        // message.
        shadowOf(page).getWebViewClient().onPageFinished(page, MarkWebViewAbstract.MARK_PAGE_URL);
        return editor;
    }

    /** The page's message, through the bridge it calls (window.system.onMessage). */
    private static void page(MarkEditActivity editor, String target, Object data) throws Exception {
        // Robolectric records each addJavascriptInterface by name. The object named system is the
        // one the page script would call.
        JsCallbackReceiver bridge = (JsCallbackReceiver) shadowOf(editor.markView.webView).getJavascriptInterface("system");
        // Builds the same envelope the page sends, for example {"target":"LOADED","data":true}.
        bridge.onMessage(new JSONObject().put("target", target).put("data", data).toString());
    }

    /** The user types: the page reports the edit and its text. */
    private static void type(MarkEditActivity editor, String text) throws Exception {
        page(editor, "MARKEDITSTATUS", true);
        // The edit flag goes first and the text second, as two separate messages.
        page(editor, "MARKDATA", new JSONObject().put("markdown", text));
    }

    /** The text last given to the page (NorsavioMark.create('<base64>', ...)), or null. */
    private static String shown(MarkEditActivity editor) {
        String script = shadowOf(editor.markView.webView).getLastEvaluatedJavascript();
        String start = "javascript:NorsavioMark.create('";
        // Only the last evaluated script is read. If any other script ran after create, this
        // returns null even though text was given earlier.
        if (script == null || !script.startsWith(start)) {
            return null;
        }
        // The base64 argument runs from just after the opening quote to the next quote. Base64
        // never contains a quote, so the first quote found ends it.
        String b64 = script.substring(start.length(), script.indexOf('\'', start.length()));
        return new String(Base64.decode(b64, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    private static void assertShows(MarkEditActivity editor, String text) throws Exception {
        // The failure message names both the expected text and the shown text. The wait lets
        // scripts scheduled after the open reach the WebView.
        assertTrue("page shows " + text + ", not " + shown(editor), waitFor(() -> text.equals(shown(editor))));
    }

    /** The document's content in the local store. */
    private String localContent(NorsavioDoc doc) {
        String cache = DiskLruCacheUtils.read(ctx, doc.getDocKey());
        // An empty cache entry counts as no local copy and gives null. Otherwise the stored record
        // is parsed and its content field is returned.
        return cache.isEmpty() ? null : (String) MarkUtils.parseMarkData(cache).get("content");
    }

    private String stored(String mkey) throws Exception {
        // Reads the stored object straight from the server over HTTP, without going through the
        // app.
        try (InputStream in = new URL(server.baseUrl() + "oss/data/" + mkey).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A new document from Home, typed and saved to the cloud. */
    private MarkEditActivity savedDoc() throws Exception {
        home = launchHome();
        MarkEditActivity editor = openEditor(newMarkdownDoc());
        // A new document starts with empty text on the page.
        assertShows(editor, "");
        type(editor, TEXT);
        editor.findViewById(cc.norsavio.marklib.R.id.tvMarkSave).performClick();
        // The save finishes after the click returns. The success toast marks its end.
        assertTrue(waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast())));
        return editor;
    }

    @Test
    public void newDocFromHomeSavesLocallyAndToTheCloudAndReopens() throws Exception {
        MarkEditActivity editor = savedDoc();
        // Reloads the row from the database, so serverId is the value the save wrote.
        NorsavioDoc doc = DaoManager.getInstance(ctx).getDoc(editor.currentDoc.getId());
        assertEquals(TEXT, localContent(doc));
        assertNotNull(doc.getServerId());
        DocDetailsBean details = api(user.getToken()).getDocDetails(doc.getServerId()).execute().body();
        assertEquals(0, details.getStateCode());
        // The server links the document by its local key, holds the exact text under mkey, and
        // records position as the UTF-8 byte count.
        assertEquals(doc.getDocKey(), details.getData().getK());
        assertEquals(TEXT, stored(details.getData().getMkey()));
        assertEquals(TEXT.getBytes(StandardCharsets.UTF_8).length, details.getData().getPosition());

        // Reopens from the stored id alone, passed as a long extra.
        Intent again = new Intent(ctx, MarkEditActivity.class).putExtra("docId", (long) doc.getId());
        MarkEditActivity reopened = openEditor(again);
        assertShows(reopened, TEXT);
        assertEquals(doc.getTitle(), ((TextView) reopened.findViewById(cc.norsavio.marklib.R.id.tvMarkTitle)).getText().toString());
    }

    @Test
    public void cloudCopyOpensWhereTheLocalCopyIsGone() throws Exception {
        MarkEditActivity editor = savedDoc();
        NorsavioDoc doc = editor.currentDoc;
        // Writing an empty entry makes localContent return null, so the server copy is the only
        // source the editor has.
        DiskLruCacheUtils.write(ctx, doc.getDocKey(), "");
        MarkEditActivity reopened = openEditor(new Intent(ctx, MarkEditActivity.class).putExtra("docId", (long) doc.getId()));
        assertShows(reopened, TEXT);
        // Opening from the server copy also writes the content back into the local cache.
        assertEquals(TEXT, localContent(doc));
    }

    @Test
    public void oldMarkdownDocOpensFromTheLocalList() throws Exception {
        // the old database's Markdown document (type 3): its text is the "data" of its JSON file
        File json = new File(ctx.getFilesDir(), "assets/doc/json/c.json");
        json.getParentFile().mkdirs();
        // The old file row written below names c.json. The file holds its text under the data key.
        Files.write(json.toPath(), new Gson().toJson(Map.of("data", "# 旧笔记\n迁移来的内容")).getBytes(StandardCharsets.UTF_8));
        SQLiteDatabase old = oldDatabase(user.getUnionid());
        old.execSQL("INSERT INTO file VALUES (1, 'c.json')");
        old.execSQL("INSERT INTO docs (ID, title, status, type, folderId, createTime, updateTime, userId, fileId) VALUES (1, '旧笔记', 1, 3, 1, 1000, 1000, 7, 1)");
        old.close();
        restartAppWithServer();
        assertMigrated(1);

        home = launchHome();
        // The document is reached through its titled row in the Local list.
        row(openDocsTab(home).localFragment, "旧笔记").performClick();
        MarkEditActivity editor = openEditor(startedIntent(home, MarkEditActivity.class));
        assertEquals("旧笔记", editor.currentDoc.getTitle());
        assertShows(editor, "# 旧笔记\n迁移来的内容");
    }

    @Test
    public void exportIsForMembers() throws Exception {
        MarkEditActivity editor = savedDoc();
        // The export path is computed before the click: the type-1 doc directory, then the doc
        // key, then the title with .md.
        File exported = new File(DocUtils.getDocDir(ctx, 1) + editor.currentDoc.getDocKey() + "/" + editor.currentDoc.getTitle() + ".md");
        editor.findViewById(cc.norsavio.marklib.R.id.tvMarkExport).performClick();
        assertTrue(waitFor(() -> editor.vipTipsView.isShow()));
        assertEquals("此功能会员用户独享使用", editor.vipTipsView.contentView.getText().toString());
        // Without membership, no file is written.
        assertFalse(exported.exists());

        giveVip(); // a member (set here: billing stays unpaid)
        editor.vipTipsView.dismiss();
        editor.findViewById(cc.norsavio.marklib.R.id.tvMarkExport).performClick();
        assertTrue(waitFor(() -> editor.shareDocView.isShow()));
        // After membership is given, the exported file holds exactly the saved markdown.
        assertEquals(TEXT, new String(Files.readAllBytes(exported.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aCallRightAfterCreateReachesThePageAfterIt() throws Exception {
        SharedUtils.setUserInfo(ctx, null); // logged out: no cloud lookup that shows the content again later
        home = launchHome();
        MarkEditActivity editor = openEditor(newMarkdownDoc());
        assertShows(editor, "");
        editor.markView.webView.create(TEXT, "markdown", 0);
        editor.markView.webView.getHTML();
        // create and getHTML are called back to back. The last evaluated script must be getHTML,
        // so create reached the page first and getHTML was neither lost nor overtaken.
        assertTrue(waitFor(() -> "javascript:NorsavioMark.getHTML()".equals(shadowOf(editor.markView.webView).getLastEvaluatedJavascript())));
    }

    @Test
    public void saveWithoutLoginStaysLocalAndOffersLogin() throws Exception {
        SharedUtils.setUserInfo(ctx, null);
        home = launchHome();
        MarkEditActivity editor = openEditor(newMarkdownDoc());
        type(editor, TEXT);
        editor.findViewById(cc.norsavio.marklib.R.id.tvMarkSave).performClick();
        NorsavioDoc doc = editor.currentDoc;
        assertEquals(TEXT, localContent(doc));
        // No serverId: the save stayed local.
        assertNull(doc.getServerId());
        assertTrue(latestDialog().isShowing());
        confirmDialog();
        // The login screen is checked by its class name inside the app package.
        assertEquals(ctx.getPackageName() + ".activity.QuickLoginActivity", shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }
}
