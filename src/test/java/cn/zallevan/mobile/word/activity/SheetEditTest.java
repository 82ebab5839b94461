/*
 * Tests the sheet editor from the app's entries under Robolectric, where no JavaScript runs, so
 * the test plays the page on both sides. PageShadow records every script the editor evaluates.
 * script() waits for the next script of one NorsavioSheet function and consumes it, and page()
 * answers by posting a {target, data} message to the bridge registered as system. Each test starts
 * home with or without the stored user, and openEditor fires onPageFinished before any script is
 * awaited. Saves are checked in the disk cache, the database row, the API and the server's object
 * storage.
 */
package cn.zallevan.mobile.word.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.doc.base.utils.DocUtils;
import cc.norsavio.lib.bean.BannerItemBean;
import cc.norsavio.lib.bean.DocBean;
import cc.norsavio.lib.bean.DocDetailsBean;
import cc.norsavio.lib.bean.UserBean;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cc.norsavio.sheetlib.web.JsCallbackReceiver;
import cc.norsavio.sheetlib.web.SheetWebViewAbstract;
import cc.norsavio.utilslib.utils.KeyUtils;
import cn.zallevan.mobile.word.ApiServerTestBase;
import cn.zallevan.mobile.word.R;
import cn.zallevan.mobile.word.fragment.HomeFragment;
import stubs.api.ApiServer;

/**
 * The sheet editor from the app's entries (Home → new document → sheet; Docs → Local → a sheet)
 * against the local API server. No JS runs under Robolectric: the test plays the page, reading the
 * NorsavioSheet.* scripts the editor evaluates and answering through the bridge the page calls
 * (window.system.onMessage).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SheetEditTest.PageShadow.class)
public class SheetEditTest extends ApiServerTestBase {
    /**
     * A one-sheet workbook whose B2 holds "42" with a style object. Tests hand it over as the
     * page's SHEETDATA, and cellB2 reads B2 back from wherever it was stored.
     */
    private static final String SHEET = "{\"sheets\":[{\"name\":\"Sheet1\",\"rows\":30,\"cols\":10,"
            + "\"cells\":{\"B2\":{\"v\":\"42\",\"s\":{\"b\":true}}}}],\"active\":0}";
    private UserBean user;
    private HomeActivity home;

    /** Keeps every script the WebView evaluates (the stock shadow keeps only the last). */
    @Implements(WebView.class)
    public static class PageShadow extends ShadowWebView {
        /**
         * Static because Robolectric makes one shadow per WebView. The list is therefore shared by
         * every editor opened in a test, and registerUser clears it before each test.
         */
        static final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // The stock behaviour is kept, so getLastEvaluatedJavascript and the callback still
            // work; the script is also appended to the full list.
            super.evaluateJavascript(script, callback);
            scripts.add(script);
        }
    }

    @Before
    public void registerUser() throws Exception {
        user = registerAndLogIn("13900139000", "secret123", "小李");
        // Without this, scripts left over from an earlier test's editor could satisfy this test's
        // waits.
        PageShadow.scripts.clear();
    }

    /** launch (the stored user, if any, is logged in again) -> home */
    private void startHome(boolean loggedIn) throws Exception {
        if (loggedIn) {
            storeUser(user);
        }
        home = launchHome();
        // Checks the launch's outcome: a user is held in memory exactly when one was stored.
        assertTrue(loggedIn == (UserConfig.userBean != null));
    }

    /** Home -> new document -> sheet: the editor as the app starts it, its page loaded */
    private SheetEditActivity newSheet() throws Exception {
        home.findViewById(R.id.llNewDoc).performClick();
        // The create-docs view belongs to home; its sheet entry starts SheetEditActivity, and the
        // recorded intent is opened below.
        home.createDocsView.findViewById(R.id.tvCreateXlsx).performClick();
        return openEditor(startedIntent(home, SheetEditActivity.class));
    }

    private SheetEditActivity openEditor(Intent intent) {
        SheetEditActivity sheet = open(SheetEditActivity.class, intent);
        // The page never loads under Robolectric, so the editor's WebViewClient is told that the
        // sheet URL finished. The tests then expect the first scripts, such as setThemeColor and
        // create.
        shadowOf(sheet.sheetView).getWebViewClient().onPageFinished(sheet.sheetView, SheetWebViewAbstract.SHEET_URL);
        return sheet;
    }

    /** The next script the page receives for this NorsavioSheet function. */
    private static String script(String function) throws Exception {
        String prefix = "javascript:NorsavioSheet." + function + "(";
        String[] found = new String[1];
        // Polls until some recorded script starts with the call prefix, then removes it, so a
        // later call for the same function must wait for a new script. The removal is followed at
        // once by a return, so the loop never continues over the changed list. The one-element
        // array carries the match out of the lambda.
        assertTrue(function + " sent", waitFor(() -> {
            for (String s : PageShadow.scripts) {
                if (s.startsWith(prefix)) {
                    found[0] = s;
                    PageShadow.scripts.remove(s);
                    return true;
                }
            }
            return false;
        }));
        return found[0];
    }

    /** The page reports through the bridge it was given. */
    private static void page(SheetEditActivity sheet, String target, Object data) throws Exception {
        // Fetches the object the editor added as the system JavaScript interface and calls
        // onMessage with JSON such as {"target":"SELECTCELLTAG","data":"B2"}, the shape a page
        // message has.
        JsCallbackReceiver bridge = (JsCallbackReceiver) shadowOf(sheet.sheetView).getJavascriptInterface("system");
        bridge.onMessage(new JSONObject().put("target", target).put("data", data).toString());
    }

    private static String b64(String text) {
        // Base64 without line breaks of the UTF-8 bytes, the form in which the editor puts cell
        // values and content into its scripts.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private static String cellB2(String json) {
        // Returns the v of B2 in the first sheet; a missing sheet, cells object or B2 makes it
        // throw.
        JsonObject sheet = JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("sheets").get(0).getAsJsonObject();
        return sheet.getAsJsonObject("cells").getAsJsonObject("B2").get("v").getAsString();
    }

    // ---------------------------------------------------------------- open, edit, save, reopen

    @Test
    public void newSheetIsEditedSavedLocallyAndToTheCloudAndReopened() throws Exception {
        startHome(true);
        SheetEditActivity sheet = newSheet();
        NorsavioDoc doc = sheet.currentDoc;
        // A new sheet gets document type 4.
        assertEquals(4, doc.getType());
        // A new sheet is created with flag 0, its title and empty content. A reopened sheet uses
        // flag 1 and its base64 JSON instead.
        assertEquals("javascript:NorsavioSheet.create(0,'" + doc.getTitle() + "','')", script("create"));

        // the user taps B2 in the page, types 42 in the edit bar and confirms; the page reports the edit
        page(sheet, "SELECTCELLTAG", "B2");
        // Before the edit, the page reports an empty value for the selected cell.
        page(sheet, "GETCELLVALUE", "");
        assertEquals("B2", sheet.cellTagView.getText().toString());
        sheet.cellValueView.setText("42");
        sheet.findViewById(cc.norsavio.sheetlib.R.id.tvCellConfirm).performClick();
        // Confirming sends the edit bar's text to the page, base64-encoded.
        assertEquals("javascript:NorsavioSheet.setCellValue('" + b64("42") + "')", script("setCellValue"));
        page(sheet, "GETCELLVALUE", "42");
        assertEquals("42", sheet.cellValueView.getText().toString());

        // save: the page hands over its sheet, the editor stores it and creates the cloud document
        sheet.findViewById(cc.norsavio.sheetlib.R.id.tvSheetSave).performClick();
        script("getSheetData");
        // Answering the editor's request with SHEET makes the editor write the JSON to the disk
        // cache under the document key and mark the row saved.
        page(sheet, "SHEETDATA", new JSONObject(SHEET));
        assertEquals("42", cellB2(DiskLruCacheUtils.read(ctx, doc.getDocKey())));
        assertTrue(DaoManager.getInstance(ctx).getDoc(doc.getId()).isSaved());
        // The cloud document is created in the background, so its server id is polled for.
        assertTrue("cloud document created", waitFor(() -> DaoManager.getInstance(ctx).getDoc(doc.getId()).getServerId() != null));
        long serverId = DaoManager.getInstance(ctx).getDoc(doc.getId()).getServerId();
        // The cloud copy is checked through the API: state code 0 and the same document key.
        DocDetailsBean details = api(user.getToken()).getDocDetails(serverId).execute().body();
        assertEquals(0, details.getStateCode());
        assertEquals(doc.getDocKey(), details.getData().getK());
        // the save waiting for the cloud document is made again
        script("getSheetData");
        page(sheet, "SHEETDATA", new JSONObject(SHEET));
        // The success toast appears only after this second hand-over.
        assertTrue(waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast())));

        // reopen: the saved sheet goes back into the page
        controllers.remove(controllers.size() - 1).pause().stop().destroy();
        openEditor(new Intent(ctx, SheetEditActivity.class).putExtra("docId", doc.getId()));
        String reopened = script("create");
        assertTrue(reopened.startsWith("javascript:NorsavioSheet.create(1,'" + doc.getTitle() + "','"));
        // Takes the text between the last ,' and the closing ') of create(1,'title','<base64>'),
        // which is the saved sheet.
        String sent = reopened.substring(reopened.lastIndexOf(",'") + 2, reopened.length() - 2);
        assertEquals("42", cellB2(new String(Base64.decode(sent, Base64.NO_WRAP), StandardCharsets.UTF_8)));
    }

    @Test
    public void sheetFromLocalListOpensWithItsSavedContent() throws Exception {
        // a sheet as the old database's migration leaves it: a local row and its JSON under its key
        String key = KeyUtils.createKey("SHEET");
        long now = System.currentTimeMillis();
        // Type 4 marks a sheet, and user id 0 leaves the row with no owner. The content is written
        // separately under the same key.
        DaoManager.getInstance(ctx).addLocalDoc(key, "预算", 4, true, "", 0L, DaoManager.ROOT_FOLDER_ID, now, now, 0L, false);
        DiskLruCacheUtils.write(ctx, key, SHEET);
        startHome(true);
        row(openDocsTab(home).localFragment, "预算").performClick();
        Intent intent = startedIntent(home, SheetEditActivity.class);
        // A row from the local list opens as a document, not as an import. The default of true
        // makes the check fail if the extra is missing.
        assertFalse(intent.getBooleanExtra("isImport", true));

        SheetEditActivity sheet = openEditor(intent);
        assertEquals(key, sheet.currentDoc.getDocKey());
        assertEquals("预算", ((TextView) sheet.findViewById(cc.norsavio.sheetlib.R.id.tvSheetTitle)).getText().toString());
        // The stored JSON goes to the page base64-encoded, with flag 1.
        assertEquals("javascript:NorsavioSheet.create(1,'预算','" + b64(SHEET) + "')", script("create"));

        // a command sent right after a create reaches the page after it
        sheet.sheetView.createSheet(1, "预算", SHEET);
        sheet.sheetView.setCellValue("42");
        // Waits until both scripts are recorded in either order; the next check then demands
        // create first, so a failure points at ordering rather than timing.
        assertTrue(waitFor(() -> String.join("\n", PageShadow.scripts).matches("(?s).*(create\\(1.*setCellValue|setCellValue.*create\\(1).*")));
        assertTrue(String.join("\n", PageShadow.scripts).matches("(?s).*create\\(1.*setCellValue.*"));
    }

    /** The sheet the page decoded from the last NorsavioSheet.create(1, name, '<base64>'). */
    private static String created() throws Exception {
        String created = script("create");
        assertTrue(created, created.startsWith("javascript:NorsavioSheet.create(1,"));
        // Same extraction as the reopen check: the base64 between the last ,' and the closing '),
        // decoded as UTF-8.
        String sent = created.substring(created.lastIndexOf(",'") + 2, created.length() - 2);
        return new String(Base64.decode(sent, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    /** Save as a logged-in user: the page hands its sheet over, then again once the cloud document is made. */
    private static void save(SheetEditActivity sheet, String json) throws Exception {
        sheet.findViewById(cc.norsavio.sheetlib.R.id.tvSheetSave).performClick();
        // A logged-in save asks the page twice: once for the local write, and again after the
        // cloud document exists. The toast confirms that both completed.
        script("getSheetData");
        page(sheet, "SHEETDATA", new JSONObject(json));
        script("getSheetData");
        page(sheet, "SHEETDATA", new JSONObject(json));
        assertTrue(waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void savedSheetIsInStorageAndOpensFromTheCloudWhereTheLocalCopyIsGone() throws Exception {
        startHome(true);
        SheetEditActivity sheet = newSheet();
        NorsavioDoc doc = sheet.currentDoc;
        script("create");
        save(sheet, SHEET);
        // The cloud record names the storage key (mkey) and a position; the object itself is read
        // from the server's oss/data path.
        DocBean cloud = api(user.getToken()).getDocDetails(doc.getServerId()).execute().body().getData();
        String stored;
        try (InputStream in = new URL(server.baseUrl() + "oss/data/" + cloud.getMkey()).openStream()) {
            stored = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertEquals("42", cellB2(stored));
        // The position is the byte length of the stored UTF-8 JSON, which differs from its
        // character count whenever the text has multi-byte characters.
        assertEquals(stored.getBytes(StandardCharsets.UTF_8).length, cloud.getPosition());

        // another device, a cleared cache: the local copy is gone, the cloud copy opens and is kept
        controllers.remove(controllers.size() - 1).pause().stop().destroy();
        // Writing an empty entry removes the local copy, so the editor must fetch the cloud
        // object.
        DiskLruCacheUtils.write(ctx, doc.getDocKey(), "");
        openEditor(new Intent(ctx, SheetEditActivity.class).putExtra("docId", doc.getId()));
        assertEquals("42", cellB2(created()));
        // After a cloud load, the editor writes the fetched object into the cache unchanged.
        assertEquals(stored, DiskLruCacheUtils.read(ctx, doc.getDocKey()));
    }

    @Test
    public void sheetTemplateOpensWithItsCellsAndSavingKeepsThem() throws Exception {
        startHome(true);
        HomeFragment tab = homeTab(home);
        for (int r = 0; r < tab.templateLayout.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) tab.templateLayout.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                View tile = row.getChildAt(i);
                // Clicks every tile, in any row, whose template id is 3001, the template that
                // leads to the sheet editor.
                if (tile.getTag() instanceof BannerItemBean && ((BannerItemBean) tile.getTag()).getTemplateId() == 3001) {
                    tile.performClick();
                }
            }
        }
        TemplateDetailsActivity details = openNext(home, TemplateDetailsActivity.class);
        assertTrue(waitFor(() -> "月度财务报表".equals(details.titleView.getText().toString())));
        details.findViewById(R.id.tvUseApply).performClick();
        // The use button starts a service that Robolectric records without running;
        // runStartedService is called before the editor start is awaited.
        TemplateDetailsTest.runStartedService();
        assertTrue("editor started", waitFor(() -> shadowOf(details).peekNextStartedActivity() != null));
        Intent intent = startedIntent(details, SheetEditActivity.class);
        // isImport marks an editor started from a template file.
        assertTrue(intent.getBooleanExtra("isImport", false));

        // the workbook's first sheet: shared strings, an inline string and a number
        SheetEditActivity sheet = openEditor(intent);
        // The first sheet's cells reach the page through importData as a cell-to-text JSON,
        // together with the file name.
        assertEquals("javascript:NorsavioSheet.importData('{\"A1\":\"月度财务报表\",\"A2\":\"收支与利润月报\","
                + "\"A3\":\"合计\",\"B3\":\"12800\"}','月度财务报表.XLSX')", script("importData"));

        // saved, the sheet reopens as saved and is not imported again
        String book = "{\"sheets\":[{\"name\":\"月度财务报表\",\"rows\":30,\"cols\":10,\"cells\":{\"B2\":{\"v\":\"12800\",\"s\":{}}}}],\"active\":0}";
        save(sheet, book);
        controllers.remove(controllers.size() - 1).pause().stop().destroy();
        openEditor(intent);
        // Reopening with the same import intent loads the saved sheet through create, and
        // importData is not sent again.
        assertEquals("12800", cellB2(created()));
        assertTrue(PageShadow.scripts.stream().noneMatch(s -> s.contains("importData")));
        FileDownloader.getImpl().unBindService(); // the download service stops: the next test's download starts its own
    }

    // ---------------------------------------------------------------- VIP

    @Test
    public void exportIsForVipsOnly() throws Exception {
        startHome(true);
        SheetEditActivity sheet = newSheet();
        script("create");
        sheet.findViewById(cc.norsavio.sheetlib.R.id.tvSheetExport).performClick();
        // The member tip opens asynchronously, and no NorsavioSheet.save is sent while the user is
        // not a member.
        assertTrue(waitFor(() -> sheet.vipTipsView.isShow()));
        assertEquals("非会员提醒", sheet.vipTipsView.titleView.getText().toString());
        assertEquals("此功能会员用户独享使用", sheet.vipTipsView.contentView.getText().toString());
        assertTrue(PageShadow.scripts.stream().noneMatch(s -> s.contains("NorsavioSheet.save(")));
        sheet.vipTipsView.dismiss();

        // a member (set by the test): the page exports the sheet, the editor writes the CSV
        giveVip();
        sheet.findViewById(cc.norsavio.sheetlib.R.id.tvSheetExport).performClick();
        // Export asks the page for the file, passing the title base64-encoded.
        assertEquals("javascript:NorsavioSheet.save('" + b64(sheet.currentDoc.getTitle()) + "')", script("save"));
        // The page answers with the MIME type as target and the base64 CSV as data.
        page(sheet, "application/octet-stream", b64(",42\n"));
        // The CSV lands in the type-4 document directory, in a folder named by the doc key, as
        // <title>.csv.
        File csv = new File(DocUtils.getDocDir(ctx, 4) + sheet.currentDoc.getDocKey() + "/" + sheet.currentDoc.getTitle() + ".csv");
        assertEquals(",42\n", new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8));
        assertFalse(sheet.vipTipsView.isShow());
    }

    // ---------------------------------------------------------------- rules and failures

    @Test
    public void loggedOutSaveStaysLocal() throws Exception {
        startHome(false);
        SheetEditActivity sheet = newSheet();
        script("create");
        sheet.findViewById(cc.norsavio.sheetlib.R.id.tvSheetSave).performClick();
        script("getSheetData");
        page(sheet, "SHEETDATA", new JSONObject(SHEET));
        assertEquals("42", cellB2(DiskLruCacheUtils.read(ctx, sheet.currentDoc.getDocKey())));
        // Logged out, the toast is already showing right after the local write.
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // A wait that can only time out, giving any background upload time to start before the
        // checks.
        waitFor(() -> false);
        assertNull(sheet.currentDoc.getServerId());
        // No second getSheetData is sent, since no cloud document is waited for.
        assertTrue(PageShadow.scripts.stream().noneMatch(s -> s.contains("getSheetData")));
    }

    @Test
    public void cloudFailureKeepsTheLocalSave() throws Exception {
        startHome(true);
        SheetEditActivity sheet = newSheet();
        script("create");
        // With the server down, the local write still happens, but the cloud create fails.
        server.stop();
        sheet.findViewById(cc.norsavio.sheetlib.R.id.tvSheetSave).performClick();
        script("getSheetData");
        page(sheet, "SHEETDATA", new JSONObject(SHEET));
        assertEquals("42", cellB2(DiskLruCacheUtils.read(ctx, sheet.currentDoc.getDocKey())));
        // This toast reports that the local save held while the cloud save failed.
        assertTrue(waitFor(() -> "已保存到本地，云端保存失败".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(sheet.currentDoc.getServerId());
        // The field is reassigned so that it refers to a running server again.
        server = ApiServer.start(0);
    }

    @Test
    public void cloudDocumentWithoutLocalCopyIsLookedUpInTheCloud() throws Exception {
        startHome(true);
        // known locally by a server id the server does not have: both lookups fail, a new sheet opens
        long id = DaoManager.getInstance(ctx).insertDoc(KeyUtils.createKey("SHEET"), "旧表", 4, DaoManager.ROOT_FOLDER_ID);
        DaoManager.getInstance(ctx).updateServerId(id, 999);
        // The themeColor extra reaches the page through setThemeColor, passed as both arguments.
        openEditor(new Intent(ctx, SheetEditActivity.class).putExtra("docId", id).putExtra("themeColor", "#1fbb7d"));
        assertEquals("javascript:NorsavioSheet.setThemeColor('#1fbb7d','#1fbb7d')", script("setThemeColor"));
        // Neither lookup finds content, so an empty sheet is created under the row's title and a
        // load-failure toast is shown.
        assertEquals("javascript:NorsavioSheet.create(0,'旧表','')", script("create"));
        assertEquals("云文档加载失败", ShadowToast.getTextOfLatestToast());
    }
}
