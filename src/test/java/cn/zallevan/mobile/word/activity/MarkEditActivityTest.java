package cn.zallevan.mobile.word.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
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

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cc.norsavio.baselib.api.LocalServer;
import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.doc.base.utils.DocUtils;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.DocDetailsBean;
import cc.norsavio.lib.bean.UserBean;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.MarkUtils;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.marklib.web.JsCallbackReceiver;
import cc.norsavio.marklib.web.MarkWebViewAbstract;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cc.norsavio.utilslib.utils.MD5Utils;
import cn.zallevan.mobile.word.AppTestBase;
import cn.zallevan.mobile.word.R;
import cn.zallevan.mobile.word.fragment.DocFragment;
import cn.zallevan.mobile.word.fragment.LocalDocFragment;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import stubs.api.ApiServer;

/**
 * The Markdown editor as the app opens it (Home's new document, the Local list), against the
 * in-process server. No script runs under Robolectric: the test is the page, it calls the bridge
 * (window.system) as mark.html does and reads what the Java side sends to NorsavioMark.
 */
@RunWith(RobolectricTestRunner.class)
public class MarkEditActivityTest extends AppTestBase {
    private static final String TEXT = "# 周报\n本周完成了 **编辑器**。";
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private ApiServer server;
    private UserBean user;
    private HomeActivity home;

    @Before
    public void startServerAndUser() throws Exception {
        server = ApiServer.start(0);
        System.setProperty(LocalServer.PROPERTY, server.baseUrl());
        Map<String, String> params = new HashMap<>();
        params.put("mobile", "13900139000");
        params.put("pwd", MD5Utils.md5("secret123"));
        params.put("nickname", "小李");
        api().register(params, new HashMap<>()).execute();
        params.put("way", "account");
        user = api().login(params, new HashMap<>()).execute().body().getData();
        SharedUtils.setUserInfo(ctx, new Gson().toJson(user));
        SharedUtils.setPrivacy(ctx, true);
    }

    @After
    public void stop() {
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        JsCallbackReceiver.instance = null;
        server.stop();
    }

    private ApiAskService api() {
        okhttp3.OkHttpClient client = new okhttp3.OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(
                chain.request().newBuilder().header("token", user == null ? "" : user.getToken()).build())).build();
        return new Retrofit.Builder().baseUrl(server.baseUrl()).client(client)
                .addConverterFactory(GsonConverterFactory.create()).build().create(ApiAskService.class);
    }

    private <T extends android.app.Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** launch (the stored user is logged in again) -> home */
    private void launchHome() throws Exception {
        LaunchActivity launch = open(LaunchActivity.class, null);
        assertTrue("home opened", waitFor(() -> shadowOf(launch).peekNextStartedActivity() != null));
        home = open(HomeActivity.class, shadowOf(launch).getNextStartedActivity());
    }

    /** Home -> new document -> Markdown: the editor it starts */
    private Intent newMarkdownDoc() {
        home.findViewById(R.id.llNewDoc).performClick();
        home.createDocsView.findViewById(R.id.tvCreateDocx).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MarkEditActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The editor, its page loaded: the page says so (LOADED), the WebView reports it. */
    private MarkEditActivity openEditor(Intent intent) throws Exception {
        MarkEditActivity editor = open(MarkEditActivity.class, intent);
        WebView page = editor.markView.webView;
        assertEquals(MarkWebViewAbstract.MARK_PAGE_URL, shadowOf(page).getLastLoadedUrl());
        page(editor, "LOADED", true);
        shadowOf(page).getWebViewClient().onPageFinished(page, MarkWebViewAbstract.MARK_PAGE_URL);
        return editor;
    }

    /** The page's message, through the bridge it calls (window.system.onMessage). */
    private static void page(MarkEditActivity editor, String target, Object data) throws Exception {
        JsCallbackReceiver bridge = (JsCallbackReceiver) shadowOf(editor.markView.webView).getJavascriptInterface("system");
        bridge.onMessage(new JSONObject().put("target", target).put("data", data).toString());
    }

    /** The user types: the page reports the edit and its text. */
    private static void type(MarkEditActivity editor, String text) throws Exception {
        page(editor, "MARKEDITSTATUS", true);
        page(editor, "MARKDATA", new JSONObject().put("markdown", text));
    }

    /** The text last given to the page (NorsavioMark.create('<base64>', ...)), or null. */
    private static String shown(MarkEditActivity editor) {
        String script = shadowOf(editor.markView.webView).getLastEvaluatedJavascript();
        String start = "javascript:NorsavioMark.create('";
        if (script == null || !script.startsWith(start)) {
            return null;
        }
        String b64 = script.substring(start.length(), script.indexOf('\'', start.length()));
        return new String(Base64.decode(b64, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    private static void assertShows(MarkEditActivity editor, String text) throws Exception {
        assertTrue("page shows " + text + ", not " + shown(editor), waitFor(() -> text.equals(shown(editor))));
    }

    /** The document's content in the local store. */
    private String localContent(NorsavioDoc doc) {
        String cache = DiskLruCacheUtils.read(ctx, doc.getDocKey());
        return cache.isEmpty() ? null : (String) MarkUtils.parseMarkData(cache).get("content");
    }

    private String stored(String mkey) throws Exception {
        try (InputStream in = new URL(server.baseUrl() + "oss/data/" + mkey).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A new document from Home, typed and saved to the cloud. */
    private MarkEditActivity savedDoc() throws Exception {
        launchHome();
        MarkEditActivity editor = openEditor(newMarkdownDoc());
        assertShows(editor, "");
        type(editor, TEXT);
        editor.findViewById(cc.norsavio.marklib.R.id.tvMarkSave).performClick();
        assertTrue(waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast())));
        return editor;
    }

    @Test
    public void newDocFromHomeSavesLocallyAndToTheCloudAndReopens() throws Exception {
        MarkEditActivity editor = savedDoc();
        NorsavioDoc doc = DaoManager.getInstance(ctx).getDoc(editor.currentDoc.getId());
        assertEquals(TEXT, localContent(doc));
        assertNotNull(doc.getServerId());
        DocDetailsBean details = api().getDocDetails(doc.getServerId()).execute().body();
        assertEquals(0, details.getStateCode());
        assertEquals(doc.getDocKey(), details.getData().getK());
        assertEquals(TEXT, stored(details.getData().getMkey()));
        assertEquals(TEXT.getBytes(StandardCharsets.UTF_8).length, details.getData().getPosition());

        Intent again = new Intent(ctx, MarkEditActivity.class).putExtra("docId", (long) doc.getId());
        MarkEditActivity reopened = openEditor(again);
        assertShows(reopened, TEXT);
        assertEquals(doc.getTitle(), ((TextView) reopened.findViewById(cc.norsavio.marklib.R.id.tvMarkTitle)).getText().toString());
    }

    @Test
    public void cloudCopyOpensWhereTheLocalCopyIsGone() throws Exception {
        MarkEditActivity editor = savedDoc();
        NorsavioDoc doc = editor.currentDoc;
        DiskLruCacheUtils.write(ctx, doc.getDocKey(), "");
        MarkEditActivity reopened = openEditor(new Intent(ctx, MarkEditActivity.class).putExtra("docId", (long) doc.getId()));
        assertShows(reopened, TEXT);
        assertEquals(TEXT, localContent(doc));
    }

    @Test
    public void oldMarkdownDocOpensFromTheLocalList() throws Exception {
        // the old database's Markdown document (type 3): its text is the "data" of its JSON file
        File json = new File(ctx.getFilesDir(), "assets/doc/json/c.json");
        json.getParentFile().mkdirs();
        Files.write(json.toPath(), new Gson().toJson(Map.of("data", "# 旧笔记\n迁移来的内容")).getBytes(StandardCharsets.UTF_8));
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(ctx.getDatabasePath("telririx_docs.db"), null);
        old.execSQL("CREATE TABLE user (ID INTEGER PRIMARY KEY, unionID TEXT, nickname TEXT, userType INTEGER, imgId INTEGER)");
        old.execSQL("CREATE TABLE images (ID INTEGER PRIMARY KEY, url TEXT)");
        old.execSQL("CREATE TABLE folder (ID INTEGER PRIMARY KEY, name TEXT, createTime INTEGER, updateTime INTEGER, userId INTEGER, cloudId INTEGER)");
        old.execSQL("CREATE TABLE file (ID INTEGER PRIMARY KEY, fileName TEXT)");
        old.execSQL("CREATE TABLE docs (ID INTEGER PRIMARY KEY, title TEXT, status INTEGER, type INTEGER, kdocId TEXT, kgroupId TEXT, kopenfileid TEXT,"
                + " folderId INTEGER, createTime INTEGER, updateTime INTEGER, userId INTEGER, fileId INTEGER, syncStatus INTEGER DEFAULT 0)");
        old.execSQL("INSERT INTO user VALUES (7, ?, '小李', 1, 1)", new Object[]{user.getUnionid()});
        old.execSQL("INSERT INTO images VALUES (1, '')");
        old.execSQL("INSERT INTO folder VALUES (1, '根目录', 0, 0, 7, NULL), (2, '回收站', 0, 0, 7, NULL)");
        old.execSQL("INSERT INTO file VALUES (1, 'c.json')");
        old.execSQL("INSERT INTO docs (ID, title, status, type, folderId, createTime, updateTime, userId, fileId) VALUES (1, '旧笔记', 1, 3, 1, 1000, 1000, 7, 1)");
        old.close();
        restartApp();
        System.setProperty(LocalServer.PROPERTY, server.baseUrl());
        SQLiteDatabase check = SQLiteDatabase.openDatabase(ctx.getDatabasePath("telririx_docs.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertTrue("migrated", waitFor(() -> {
            android.database.Cursor c = check.rawQuery("SELECT syncStatus FROM docs", null);
            c.moveToFirst();
            int done = c.getInt(0);
            c.close();
            return done == 1;
        }));
        check.close();

        launchHome();
        home.findViewById(R.id.btnDoc).performClick();
        DocFragment docs = (DocFragment) home.fragments[1];
        assertTrue("cloud page shown", waitFor(() -> docs.cloudFragment.loaded));
        docs.tabLayout.getTabAt(1).select();
        LocalDocFragment local = docs.localFragment;
        View[] row = new View[1];
        assertTrue("row shown", waitFor(() -> {
            RecyclerView.ViewHolder holder = local.docs == null || local.docs.isEmpty() ? null
                    : local.recyclerView.findViewHolderForAdapterPosition(local.adapter.getBannerCount());
            row[0] = holder == null ? null : holder.itemView;
            return row[0] != null && "旧笔记".equals(((TextView) row[0].findViewById(R.id.tvDocName)).getText().toString());
        }));
        row[0].performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MarkEditActivity.class.getName(), intent.getComponent().getClassName());
        MarkEditActivity editor = openEditor(intent);
        assertEquals("旧笔记", editor.currentDoc.getTitle());
        assertShows(editor, "# 旧笔记\n迁移来的内容");
    }

    @Test
    public void exportIsForMembers() throws Exception {
        MarkEditActivity editor = savedDoc();
        File exported = new File(DocUtils.getDocDir(ctx, 1) + editor.currentDoc.getDocKey() + "/" + editor.currentDoc.getTitle() + ".md");
        editor.findViewById(cc.norsavio.marklib.R.id.tvMarkExport).performClick();
        assertTrue(waitFor(() -> editor.vipTipsView.isShow()));
        assertEquals("此功能会员用户独享使用", editor.vipTipsView.contentView.getText().toString());
        assertFalse(exported.exists());

        // a member (set here: billing stays unpaid)
        JsonObject member = new Gson().toJsonTree(UserConfig.userBean).getAsJsonObject();
        member.add("vips", JsonParser.parseString("[{\"vipId\":1,\"endTime\":" + (System.currentTimeMillis() / 1000 + 3600) + "}]"));
        UserConfig.userBean = new Gson().fromJson(member, UserBean.class);
        editor.vipTipsView.dismiss();
        editor.findViewById(cc.norsavio.marklib.R.id.tvMarkExport).performClick();
        assertTrue(waitFor(() -> editor.shareDocView.isShow()));
        assertEquals(TEXT, new String(Files.readAllBytes(exported.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void saveWithoutLoginStaysLocalAndOffersLogin() throws Exception {
        SharedUtils.setUserInfo(ctx, null);
        launchHome();
        MarkEditActivity editor = openEditor(newMarkdownDoc());
        type(editor, TEXT);
        editor.findViewById(cc.norsavio.marklib.R.id.tvMarkSave).performClick();
        NorsavioDoc doc = editor.currentDoc;
        assertEquals(TEXT, localContent(doc));
        assertNull(doc.getServerId());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ctx.getPackageName() + ".activity.QuickLoginActivity", shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }
}
