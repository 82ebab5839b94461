/*
 * Walks the Docs tab the way a user does, from a launch that logs the stored user in again,
 * through the local list, the recycle bin, the cloud list and the folder manager. Local documents
 * are made as other screens make them, with a database row, a file under the document's key
 * directory and an EventBus insert event, so each list must react to the event rather than to a
 * reload. Each action is reached through a row's more button and a bottom-list entry chosen by its
 * view tag, then confirmed in a dialog. The tests check the list, the database row and the file
 * together. Cloud editing goes through the Markdown editor's JavaScript bridge, called directly
 * since no script runs.
 */
package cn.zallevan.mobile.word.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.impl.InputConfirmPopupView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.dblib.dao.NorsavioFolder;
import cc.norsavio.dblib.dao.NorsavioLocalDoc;
import cc.norsavio.doc.base.event.HandleEventMsg;
import cc.norsavio.doc.base.utils.DocUtils;
import cc.norsavio.lib.bean.UserBean;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.marklib.web.JsCallbackReceiver;
import cc.norsavio.marklib.web.MarkWebViewAbstract;
import cc.norsavio.utilslib.utils.KeyUtils;
import cn.zallevan.mobile.word.ApiServerTestBase;
import cn.zallevan.mobile.word.R;
import cn.zallevan.mobile.word.activity.FolderManagerActivity;
import cn.zallevan.mobile.word.activity.HomeActivity;
import cn.zallevan.mobile.word.activity.FolderDocsActivity;
import cn.zallevan.mobile.word.activity.MarkEditActivity;
import cn.zallevan.mobile.word.activity.TemplateDetailsActivity;
import cn.zallevan.mobile.word.adapter.FolderAdapter;

/**
 * The Docs tab from the start: launch (a stored user is logged in again) -> home -> Docs -> Local.
 */
@RunWith(RobolectricTestRunner.class)
public class DocsTabTest extends ApiServerTestBase {
    /**
     * Registered with the server before each test; its token is used to create server folders
     * ahead of the UI.
     */
    private UserBean user;
    /**
     * Set by openLocalList or newMarkdownDoc; later steps tap its views and read the intents it
     * starts from its shadow.
     */
    private HomeActivity home;

    @Before
    public void storeLoggedInUser() throws Exception {
        user = registerAndLogIn("13900139000", "secret123", "小李");
        storeUser(user);
    }

    /** launch -> home -> Docs tab -> Local page */
    private LocalDocFragment openLocalList() throws Exception {
        home = launchHome();
        return openDocsTab(home).localFragment;
    }

    /** As a screen that makes a local document does (template download, import): the row, its file, the event. */
    private NorsavioLocalDoc makeDoc(String title) throws Exception {
        DaoManager dao = DaoManager.getInstance(ctx);
        // The key names the document's directory, so the file below lives at the doc dir, then the
        // key, then the title with .docx.
        String key = KeyUtils.createKey("DOC");
        long id = dao.insertLocalDoc(key, title, 2, 1);
        dao.updateLocalDocFormat(id, "docx");
        // The row is marked as having a file, and the file is written to match, as the rename and
        // delete tests check.
        dao.setDocHasFile(id, true);
        File file = new File(DocUtils.getDocDir(ctx, 2) + key + "/" + title + ".docx");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "docx".getBytes());
        HandleEventMsg msg = new HandleEventMsg();
        msg.setDocKey(key);
        msg.setWay(HandleEventMsg.Way.LOCAL);
        msg.setType(HandleEventMsg.Type.INSERT);
        // Posting a LOCAL insert event for the key is what makes an already open list show the new
        // row without a reload.
        EventBus.getDefault().post(msg);
        // The stored row is read back by id and returned, so tests hold its id and key.
        return dao.getLocalDoc(id);
    }

    /** more -> the handle with this id in the bottom list */
    private void handle(LocalDocFragment fragment, String title, int id) throws Exception {
        // The tag picks the action from the bottom list; in these tests 1 shares, 2 moves, 3
        // renames, 5 deletes and 6 restores.
        row(fragment, title).findViewById(R.id.ibtnMore).performClick();
        assertTrue(fragment.bottomHandleListView.isShow());
        fragment.bottomHandleListView.findViewWithTag(id).performClick();
    }

    private static void confirm() throws Exception {
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The condition never holds, so this runs until waitFor gives up, giving the confirmed
        // work time to finish; the result is ignored.
        waitFor(() -> false);
    }

    /**
     * Depth-first search in child order for the first TextView whose text equals the given text,
     * the view itself included; returns null when nothing matches.
     */
    private static View viewWithText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The folder manager from its intent, once the server's list has arrived; taps the folder's row. */
    private FolderManagerActivity tapFolder(Intent intent, String name) throws Exception {
        FolderManagerActivity manager = open(FolderManagerActivity.class, intent);
        RecyclerView list = manager.findViewById(R.id.recyclerFolders);
        // A one-element array lets the lambda hand the found row back, since captured locals must
        // be effectively final.
        View[] found = new View[1];
        assertTrue("folder " + name, waitFor(() -> {
            List<String> names = new ArrayList<>();
            ((FolderAdapter) list.getAdapter()).folders.forEach(f -> names.add(f.getName()));
            // An absent name gives index -1, and a row not yet laid out gives no holder; either
            // way found stays null and the wait goes on.
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(names.indexOf(name));
            found[0] = holder == null ? null : holder.itemView;
            return names.contains(name) && found[0] != null;
        }));
        found[0].performClick();
        return manager;
    }

    // ---------------------------------------------------------------- the local list

    @Test
    public void madeDocShowsInLocalListAndOpensInItsEditor() throws Exception {
        LocalDocFragment local = openLocalList();
        // With no documents yet, the empty view is shown.
        assertEquals(View.VISIBLE, local.emptyView.getVisibility());
        NorsavioLocalDoc doc = makeDoc("周报");
        // The row shows only because the list handled makeDoc's insert event.
        row(local, "周报").performClick();
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertNotNull(editor);
        assertEquals(ctx.getPackageName() + ".activity.KdocActivity", editor.getComponent().getClassName());
        assertEquals((long) doc.getId(), editor.getLongExtra("docId", 0));
        // The new row also hides the empty view.
        assertEquals(View.GONE, local.emptyView.getVisibility());
    }

    @Test
    public void renameChangesListAndDatabase() throws Exception {
        LocalDocFragment local = openLocalList();
        NorsavioLocalDoc doc = makeDoc("草稿");
        handle(local, "草稿", 3);
        // The rename action opens an input popup that the fragment keeps as popupView.
        InputConfirmPopupView input = (InputConfirmPopupView) local.popupView;
        input.editText.setText("定稿");
        viewWithText(input, "确定").performClick();
        // The list refreshes asynchronously: the new title must appear and the old one must go.
        assertTrue(waitFor(() -> titles(local).contains("定稿") && !titles(local).contains("草稿")));
        assertEquals("定稿", DaoManager.getInstance(ctx).getLocalDoc((long) doc.getId()).getTitle());
        // The file is renamed inside the same key directory, so the path changes only in its name.
        assertTrue(new File(DocUtils.getDocDir(ctx, 2) + doc.getDocKey() + "/定稿.docx").isFile());
        // A successful rename closes the popup.
        assertFalse(input.isShow());
    }

    @Test
    public void moveChangesListAndDatabase() throws Exception {
        // The folder is created on the server first; state code 0 means it was made.
        assertEquals(0, api(user.getToken()).createFolder("工作").execute().body().getStateCode());
        LocalDocFragment local = openLocalList();
        NorsavioLocalDoc doc = makeDoc("合同");
        handle(local, "合同", 2);
        Intent move = shadowOf(home).getNextStartedActivity();
        assertEquals((long) doc.getId(), move.getLongExtra("docId", 0));
        FolderManagerActivity manager = tapFolder(move, "工作");
        confirm();
        // The folder is found in the local database by name, since the server folder was synced
        // in.
        NorsavioFolder folder = DaoManager.getInstance(ctx).getFolderByName("工作");
        assertNotNull(folder);
        assertEquals((long) folder.getId(), DaoManager.getInstance(ctx).getLocalDoc((long) doc.getId()).getFolderId());
        assertEquals("移动成功", ShadowToast.getTextOfLatestToast());
        // Once moved, the document leaves the root list it was shown in.
        assertTrue(waitFor(() -> !titles(local).contains("合同")));
        assertTrue(waitFor(manager::isFinishing));
    }

    @Test
    public void deleteMovesToRecycleBin() throws Exception {
        LocalDocFragment local = openLocalList();
        NorsavioLocalDoc doc = makeDoc("旧稿");
        handle(local, "旧稿", 5);
        confirm();
        assertTrue(waitFor(() -> !titles(local).contains("旧稿")));
        // Deleting from the normal list only moves the row to the recycle folder; the row itself
        // remains.
        assertEquals(DaoManager.RECYCLE_FOLDER_ID, DaoManager.getInstance(ctx).getLocalDoc((long) doc.getId()).getFolderId());
    }

    /** Docs tab -> folders -> the recycle bin, as the folder manager opens it. */
    private LocalDocFragment openRecycleBin(LocalDocFragment local, String title) throws Exception {
        handle(local, title, 5);
        confirm();
        // The folders button opens the folder manager, whose recycle-bin row opens a
        // FolderDocsActivity listing the bin.
        home.findViewById(R.id.ivFolders).performClick();
        Intent managerIntent = shadowOf(home).getNextStartedActivity();
        FolderManagerActivity manager = tapFolder(managerIntent, "回收站");
        LocalDocFragment recycle = openNext(manager, FolderDocsActivity.class).localDocFragment;
        // docs is non-null once the bin page has loaded, and the deleted title must be among its
        // rows.
        assertTrue(waitFor(() -> recycle.docs != null && titles(recycle).contains(title)));
        return recycle;
    }

    @Test
    public void restoreBringsDocBack() throws Exception {
        LocalDocFragment local = openLocalList();
        NorsavioLocalDoc doc = makeDoc("方案");
        LocalDocFragment recycle = openRecycleBin(local, "方案");
        // Tag 6 restores; inside the bin, tag 5 deletes for good instead of moving again.
        handle(recycle, "方案", 6);
        confirm();
        assertTrue(waitFor(() -> !titles(recycle).contains("方案")));
        assertEquals("恢复成功", ShadowToast.getTextOfLatestToast());
        assertEquals(DaoManager.ROOT_FOLDER_ID, DaoManager.getInstance(ctx).getLocalDoc((long) doc.getId()).getFolderId());
        // The open local list picks the restored document up again.
        assertTrue(waitFor(() -> titles(local).contains("方案")));
    }

    @Test
    public void deleteForGoodRemovesRowAndFile() throws Exception {
        LocalDocFragment local = openLocalList();
        NorsavioLocalDoc doc = makeDoc("废稿");
        LocalDocFragment recycle = openRecycleBin(local, "废稿");
        handle(recycle, "废稿", 5);
        confirm();
        assertTrue(waitFor(() -> !titles(recycle).contains("废稿")));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // Deleting from the bin removes the row and the document's file.
        assertNull(DaoManager.getInstance(ctx).getLocalDoc((long) doc.getId()));
        assertFalse(new File(DocUtils.getDocDir(ctx, 2) + doc.getDocKey() + "/废稿.docx").exists());
    }

    @Test
    public void shareWithoutVipShowsVipTip() throws Exception {
        LocalDocFragment local = openLocalList();
        makeDoc("简历");
        handle(local, "简历", 1);
        // Sharing needs VIP, so a user without it gets the tip view and the share view stays
        // hidden.
        assertTrue(waitFor(() -> local.vipTipsView.isShow()));
        assertEquals("此功能会员用户独享使用", local.vipTipsView.contentView.getText().toString());
        assertFalse(local.shareDocView.isShow());
    }

    @Test
    public void renameWithTheSameNameKeepsTheFile() throws Exception {
        LocalDocFragment local = openLocalList();
        NorsavioLocalDoc doc = makeDoc("草稿");
        handle(local, "草稿", 3);
        // Confirming without editing keeps the old name: the toast is prefixed with the type name
        // from DocUtils.getDocTypeName(2), and neither title nor file changes.
        viewWithText(local.popupView, "确定").performClick();
        assertEquals(DocUtils.getDocTypeName(2) + "名称未改变", ShadowToast.getTextOfLatestToast());
        assertEquals("草稿", DaoManager.getInstance(ctx).getLocalDoc((long) doc.getId()).getTitle());
        assertTrue(new File(DocUtils.getDocDir(ctx, 2) + doc.getDocKey() + "/草稿.docx").isFile());
    }

    /** launch -> home -> Docs -> Local -> Home -> import (the picker hands back the file): the row shows at once */
    private void importShowsAtOnce(String name) throws Exception {
        LocalDocFragment local = openLocalList();
        home.findViewById(R.id.btnHome).performClick();
        home.findViewById(R.id.llExportDoc).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        // Draining it here keeps this picker out of later getNextStartedActivity reads.
        shadowOf(home).getNextStartedActivity(); // kept in both lists
        File picked = new File(ctx.getCacheDir(), name);
        Files.write(picked.toPath(), "docx".getBytes());
        // The picker's result carries a file Uri for a file just written to the cache.
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Tab index 1 is the Docs tab, since home.fragments[1] is the DocFragment.
        assertEquals(1, home.currentTab);
        // The row is awaited by the name without extension, so 周报.docx gives 周报.
        row(local, name.substring(0, name.lastIndexOf('.')));
    }

    @Test
    public void importedDocShowsAtOnceLoggedInOrOut() throws Exception {
        importShowsAtOnce("周报.docx");
        // The second import runs after a restart with the stored user cleared, so it covers the
        // logged-out path.
        restartAppWithServer();
        SharedUtils.setUserInfo(ctx, null);
        importShowsAtOnce("月报.docx");
        assertNull(UserConfig.userBean);
    }

    // ---------------------------------------------------------------- the cloud list

    private static final String TEXT = "# 周报\n本周完成了编辑器。";

    /** launch -> home -> new document -> Markdown: the editor it starts (its cloud document is made at once) */
    private Intent newMarkdownDoc() throws Exception {
        home = launchHome();
        home.findViewById(R.id.llNewDoc).performClick();
        home.createDocsView.findViewById(R.id.tvCreateDocx).performClick();
        // Creating the document starts MarkEditActivity; the intent returned is the one it was
        // started with.
        return startedIntent(home, MarkEditActivity.class);
    }

    /** The page's message through the bridge mark.html calls (no script runs under Robolectric). */
    private static void page(MarkEditActivity editor, String target, Object data) throws Exception {
        // The page talks to the app through the interface registered as system; passing a JSON
        // object with target and data has the same effect as a page message.
        JsCallbackReceiver bridge = (JsCallbackReceiver) shadowOf(editor.markView.webView).getJavascriptInterface("system");
        bridge.onMessage(new JSONObject().put("target", target).put("data", data).toString());
    }

    /** The Markdown editor, its page loaded: the text it shows (NorsavioMark.create('<base64>', ...)) once given. */
    private MarkEditActivity openEditor(Intent intent, String[] shown) throws Exception {
        MarkEditActivity editor = open(MarkEditActivity.class, intent);
        page(editor, "LOADED", true);
        // The page must report LOADED and then finish loading before the editor sends the text it
        // shows.
        shadowOf(editor.markView.webView).getWebViewClient().onPageFinished(editor.markView.webView, MarkWebViewAbstract.MARK_PAGE_URL);
        String start = "javascript:NorsavioMark.create('";
        assertTrue(waitFor(() -> {
            String script = shadowOf(editor.markView.webView).getLastEvaluatedJavascript();
            // The Base64 between the opening quote and the next single quote is decoded with
            // NO_WRAP as UTF-8 into shown[0]; the assignment is never null, so the wait ends once
            // such a script has run.
            return script != null && script.startsWith(start) && (shown[0] = new String(Base64.decode(
                    script.substring(start.length(), script.indexOf('\'', start.length())), Base64.NO_WRAP), StandardCharsets.UTF_8)) != null;
        }));
        return editor;
    }

    /** A new Markdown document, typed and saved by the logged-in user: a cloud document. */
    private NorsavioDoc savedCloudDoc() throws Exception {
        MarkEditActivity editor = openEditor(newMarkdownDoc(), new String[1]);
        // The editor is told the page is in edit state and given the Markdown, after which the
        // save button stores it.
        page(editor, "MARKEDITSTATUS", true);
        page(editor, "MARKDATA", new JSONObject().put("markdown", TEXT));
        editor.findViewById(cc.norsavio.marklib.R.id.tvMarkSave).performClick();
        assertTrue(waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast())));
        // Saving for a logged-in user gives a cloud document, read from the editor's currentDoc.
        return editor.currentDoc;
    }

    /** home -> Docs: the Cloud page, once loaded */
    private CloudDocFragment openCloudPage() throws Exception {
        home.findViewById(R.id.btnDoc).performClick();
        // The cloud page lives in the DocFragment at home.fragments[1], and loaded is set once its
        // list has arrived.
        CloudDocFragment cloud = ((DocFragment) home.fragments[1]).cloudFragment;
        assertTrue(waitFor(() -> cloud.loaded));
        return cloud;
    }

    /** The row of a cloud document as the list shows it. */
    private static View cloudRow(CloudDocFragment cloud, String title) throws Exception {
        View[] found = new View[1];
        assertTrue("row " + title, waitFor(() -> {
            // Every position is checked; holders of positions not laid out are null and skipped,
            // and when titles repeat the last match is kept.
            for (int i = 0; i < cloud.docs.size(); i++) {
                RecyclerView.ViewHolder holder = cloud.recyclerView.findViewHolderForAdapterPosition(i);
                if (holder != null && title.equals(((TextView) holder.itemView.findViewById(R.id.tvDocName)).getText().toString())) {
                    found[0] = holder.itemView;
                }
            }
            return found[0] != null;
        }));
        return found[0];
    }

    @Test
    public void cloudRowOpensItsEditorShowingWhatWasSaved() throws Exception {
        NorsavioDoc doc = savedCloudDoc();
        cloudRow(openCloudPage(), doc.getTitle()).performClick();
        Intent intent = startedIntent(home, MarkEditActivity.class);
        assertEquals((long) doc.getId(), intent.getLongExtra("docId", 0));
        String[] shown = new String[1];
        openEditor(intent, shown);
        // The decoded text the editor shows must equal what was saved, which proves the full save
        // and reopen round trip.
        assertEquals(TEXT, shown[0]);
    }

    @Test
    public void cloudDocMovesToAFolderAndIsListedThere() throws Exception {
        assertEquals(0, api(user.getToken()).createFolder("工作").execute().body().getStateCode());
        NorsavioDoc doc = savedCloudDoc();
        CloudDocFragment cloud = openCloudPage();
        cloudRow(cloud, doc.getTitle()).findViewById(R.id.ibtnMore).performClick();
        assertTrue(cloud.bottomHandleListView.isShow());
        cloud.bottomHandleListView.findViewWithTag(2).performClick();
        FolderManagerActivity manager = tapFolder(startedIntent(home, FolderManagerActivity.class), "工作");
        confirmDialog();
        assertTrue(waitFor(() -> "移动成功".equals(ShadowToast.getTextOfLatestToast()) && manager.isFinishing()));
        NorsavioFolder folder = DaoManager.getInstance(ctx).getFolderByName("工作");
        assertEquals((long) folder.getId(), DaoManager.getInstance(ctx).getDoc((long) doc.getId()).getFolderId());
        // The moved document leaves the root cloud list, which then holds nothing.
        assertTrue(waitFor(() -> cloud.docs.isEmpty()));

        home.findViewById(R.id.ivFolders).performClick(); // Docs (Cloud page) -> folders -> 工作
        FolderManagerActivity folders = tapFolder(startedIntent(home, FolderManagerActivity.class), "工作");
        // In the target folder's cloud page the document's row must show.
        cloudRow(openNext(folders, FolderDocsActivity.class).cloudDocFragment, doc.getTitle());
    }

    @Test
    public void aiCardPicksACloudDoc() throws Exception {
        // The Markdown document is stored as soon as the editor is started, so its row can be read
        // before the editor opens.
        NorsavioDoc doc = DaoManager.getInstance(ctx).getDoc(newMarkdownDoc().getLongExtra("docId", 0));
        TemplateDetailsActivity details = open(TemplateDetailsActivity.class, new Intent(ctx, TemplateDetailsActivity.class).putExtra("id", 1001));
        details.findViewById(R.id.tvThemeEdit).performClick();
        details.aiEditView.findViewById(R.id.tvUploadCloudDoc).performClick(); // 云文档
        ShadowActivity.IntentForResult pick = shadowOf(details).getNextStartedActivityForResult();
        // The cloud-doc picker starts the folder manager for a result, and tapping the root folder
        // starts FolderDocsActivity for a result.
        FolderManagerActivity manager = tapFolder(pick.intent, "根目录");
        ShadowActivity.IntentForResult folder = shadowOf(manager).getNextStartedActivityForResult();
        FolderDocsActivity docs = open(FolderDocsActivity.class, folder.intent);
        cloudRow(docs.cloudDocFragment, doc.getTitle()).performClick();
        // Tapping a row ends the picker at once, returning the document's key and isCloud=true.
        assertTrue(docs.isFinishing());
        assertEquals(doc.getDocKey(), shadowOf(docs).getResultIntent().getStringExtra("key"));
        assertTrue(shadowOf(docs).getResultIntent().getBooleanExtra("isCloud", false));
        shadowOf(manager).receiveResult(folder.intent, 10001, shadowOf(docs).getResultIntent());
        // Robolectric passes no results between activities, so each result is handed up the chain
        // by hand with code 10001.
        shadowOf(details).receiveResult(pick.intent, 10001, shadowOf(manager).getResultIntent());
        // The AI card then shows the picked title followed by DocUtils.getDocSuffix(1).
        assertEquals(doc.getTitle() + DocUtils.getDocSuffix(1), details.aiEditView.contentView.getText().toString());
    }

    // ---------------------------------------------------------------- the old database

    @Test
    public void oldDatabaseShowsAfterStart() throws Exception {
        // The directory matches userId 7 in the rows below, so the first document has a file on
        // disk.
        File userDir = new File(ctx.getFilesDir(), "assets/doc/user_7");
        userDir.mkdirs();
        Files.write(new File(userDir, "年度总结.docx").toPath(), "docx".getBytes());
        SQLiteDatabase old = oldDatabase(user.getUnionid());
        // The two file rows are the ones the documents name through fileId 1 and 2.
        old.execSQL("INSERT INTO file VALUES (1, 'a.json'), (2, 'b.json')");
        old.execSQL("INSERT INTO docs (ID, title, status, type, folderId, createTime, updateTime, userId, fileId) VALUES"
                + " (1, '年度总结', 1, 4, 1, 1000, 1000, 7, 1), (2, '报价单', 1, 2, 1, 2000, 2000, 7, 2)");
        // The old database is closed before the restart so the migration can open it.
        old.close();

        restartAppWithServer();
        assertMigrated(2);
        LocalDocFragment local = openLocalList();
        assertTrue(waitFor(() -> titles(local).contains("年度总结") && titles(local).contains("报价单")));
        // Banner rows are subtracted from the adapter count, leaving just the two migrated
        // documents, neither doubled.
        assertEquals(2, local.adapter.getItemCount() - local.adapter.getBannerCount());
    }
}
