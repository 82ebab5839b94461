/*
 * Drives the template details screen end to end under Robolectric against the in-process server.
 * The @Before method registers a user before every test, but only logIn copies that user into
 * UserConfig and storage, so a test that never calls it runs logged out. openTile starts
 * HomeActivity, clicks the Home tab tile whose tag carries the template id, and waits through
 * openDetails until the started TemplateDetailsActivity shows a title. Tests then click views,
 * check the activity's fields, started intents, toasts and dialogs, and query the server through
 * api with the user's token to confirm what changed there.
 */
package cn.zallevan.mobile.word.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDocInfo;
import cc.norsavio.dblib.dao.NorsavioLocalDoc;
import cc.norsavio.doc.base.utils.DocUtils;
import cc.norsavio.lib.bean.BannerItemBean;
import cc.norsavio.lib.bean.TemplateDetailsBean;
import cc.norsavio.lib.bean.TemplateDownAddrBean;
import cc.norsavio.lib.bean.UserBean;
import cc.norsavio.lib.config.UserConfig;
import cn.zallevan.mobile.word.ApiServerTestBase;
import cn.zallevan.mobile.word.R;
import cn.zallevan.mobile.word.fragment.HomeFragment;
import com.liulishuo.filedownloader.services.FileDownloadService;

/**
 * The template details screen as the Home tab's tiles open it, against the in-process server: the
 * template shown, collect, use (download, document, editor), VIP-only and paid templates.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateDetailsTest extends ApiServerTestBase {
    /**
     * Joined with a simple class name, this gives the full component class name that started
     * intents are compared against.
     */
    private static final String APP = "cn.zallevan.mobile.word.activity.";
    /**
     * Set anew before every test by registerUser; the app only sees it after logIn.
     */
    private UserBean user;

    @Before
    public void registerUser() throws Exception {
        // The returned user's token is later passed to api for direct server checks, independent
        // of the app's own login state.
        user = registerAndLogIn("13900139001", "secret123", "小王");
    }

    /** What the login screen leaves behind: the user in memory and stored. */
    private void logIn() {
        // The user goes both into the in-memory UserConfig field and into storage through
        // storeUser; the screens only see a logged-in user after this.
        UserConfig.userBean = user;
        storeUser(user);
    }

    /** Home tab -> the tile of the template -> the details screen it starts, once the details are shown. */
    private TemplateDetailsActivity openTile(int templateId) throws Exception {
        HomeActivity home = open(HomeActivity.class, null);
        HomeFragment fragment = homeTab(home);
        // tile stays null when no tile matches, so performClick then throws a NullPointerException
        // that fails the test; the loop does not stop at a match, so the last matching tile wins.
        View tile = null;
        // templateLayout holds rows, each a ViewGroup whose children are tiles tagged with their
        // BannerItemBean.
        for (int r = 0; r < fragment.templateLayout.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) fragment.templateLayout.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                Object tag = row.getChildAt(i).getTag();
                if (tag instanceof BannerItemBean && ((BannerItemBean) tag).getTemplateId() == templateId) {
                    tile = row.getChildAt(i);
                }
            }
        }
        tile.performClick();
        return openDetails(home);
    }

    /** The details screen `from` started, once the details are shown. */
    private TemplateDetailsActivity openDetails(android.app.Activity from) throws Exception {
        TemplateDetailsActivity details = openNext(from, TemplateDetailsActivity.class);
        // The title stays empty until the details arrive from the server, so waitFor polls for it
        // and the assertion fails if it never appears.
        assertTrue("details shown", waitFor(() -> details.titleView.getText().length() > 0));
        return details;
    }

    /**
     * Robolectric records a started service without running it: run the one the app starts (FileDownloader's
     * download service), as Android would.
     */
    static void runStartedService() throws Exception {
        // A one-element array lets the lambda store the intent it found, since a lambda cannot
        // assign a local variable.
        Intent[] started = new Intent[1];
        // getNextStartedService removes the intent it returns, so it is captured here once and
        // reused below.
        assertTrue("a service started", waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null));
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 10000, 10000, 10000); // the downloader checks free space; the host reports none
        // Creating the service and calling startCommand with the recorded intent makes it do its
        // work in the test; the download only happens through this call.
        Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, started[0]).create().startCommand(0, 1);
    }

    /**
     * Unlike a direct getNextStartedActivity call, this polls for starts that follow asynchronous
     * work. The result of waitFor is ignored, so a timeout returns null and the caller's assertion
     * reports it.
     */
    private static Intent nextStarted(android.app.Activity activity) throws Exception {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void tileShowsTheServersTemplate() throws Exception {
        TemplateDetailsActivity details = openTile(2001);
        // Every value shown for template 2001 comes from the server, including the first
        // recommended template.
        assertEquals("应届生求职简历", details.titleView.getText().toString());
        assertEquals("热度512", details.browseNumView.getText().toString());
        assertEquals("收藏0", details.collectNumView.getText().toString());
        assertEquals("会员免费", details.priceView.getText().toString());
        assertEquals(1, details.pageAdapter.getItemCount());
        assertEquals(View.VISIBLE, details.useLayout.getVisibility());
        assertEquals(View.VISIBLE, details.recommendsLayout.getVisibility());
        assertEquals("房屋租赁合同", details.recommendsAdapter.recommends.get(0).getTitle());
        assertEquals("收藏", details.collectView.getText().toString());
    }

    @Test
    public void collectNeedsLoginAndTogglesOnTheServer() throws Exception {
        TemplateDetailsActivity details = openTile(2001);
        // While logged out, the collect click shows a toast and starts the login screen instead of
        // calling the server.
        details.findViewById(R.id.tvCollect).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(APP + "QuickLoginActivity", shadowOf(details).getNextStartedActivity().getComponent().getClassName());

        // Logging in after the screen is open is enough for the next click to collect.
        logIn();
        details.findViewById(R.id.tvCollect).performClick();
        assertTrue(waitFor(() -> details.collectView.getText().toString().equals("已收藏")));
        // A direct request with the user's token confirms the collect reached the server and
        // raised its count to 1.
        TemplateDetailsBean.DataBean onServer = api(user.getToken()).getTemplateDetails(2001).execute().body().getData();
        assertNotNull(onServer.getCollect());
        assertEquals(1, onServer.getColNum());

        details.findViewById(R.id.tvCollect).performClick(); // uncollect asks first
        AlertDialog dialog = latestDialog();
        assertEquals("您确认取消当前收藏吗？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button confirms, and only then is the collect removed on the server.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> details.collectView.getText().toString().equals("收藏")));
        assertNull(api(user.getToken()).getTemplateDetails(2001).execute().body().getData().getCollect());
    }

    @Test
    public void usingAFreeTemplateDownloadsItAndOpensItsEditor() throws Exception {
        logIn();
        TemplateDetailsActivity details = openTile(2001);
        details.findViewById(R.id.tvUseApply).performClick();
        // The apply click only records a service start; the editor is started after the download
        // finishes.
        runStartedService();
        Intent editor = nextStarted(details);
        assertNotNull("an editor opens", editor);
        assertEquals(APP + "KdocHandleActivity", editor.getComponent().getClassName());
        DaoManager dao = DaoManager.getInstance(ctx);
        // The docId extra finds the local document record; a missing extra gives 0.
        NorsavioLocalDoc doc = dao.getLocalDoc(editor.getLongExtra("docId", 0));
        assertEquals("应届生求职简历", doc.getTitle());
        assertEquals(2, doc.getType());
        assertEquals(DaoManager.ROOT_FOLDER_ID, doc.getFolderId());
        assertTrue(doc.isDownloaded());
        assertEquals("DOCX", dao.getLocalDocInfo(doc.getId()).getSuffix());
        // The path is the document directory for type 2, then the document's key, then the title
        // with the DOCX suffix.
        File file = new File(DocUtils.getDocDir(ctx, 2) + doc.getDocKey() + "/应届生求职简历.DOCX");
        try (ZipFile zip = new ZipFile(file)) { // the server's template file
            // A DOCX file is a zip archive whose body text lives in word/document.xml, so the
            // title is searched there.
            String text = new String(zip.getInputStream(zip.getEntry("word/document.xml")).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(text.contains("应届生求职简历"));
        }
    }

    @Test
    public void usingAnAiTemplateMakesASlideDocForTheSlideEditor() throws Exception {
        logIn();
        TemplateDetailsActivity details = openTile(1001);
        // Template 1001 shows the AI card, and applying it starts the slide editor directly, with
        // no download service run.
        assertEquals(View.VISIBLE, details.aiCard.getVisibility());
        details.findViewById(R.id.btnUserApply).performClick();
        Intent editor = nextStarted(details);
        assertEquals(APP + "SlideEditorActivity", editor.getComponent().getClassName());
        assertEquals(1001, editor.getIntExtra("templateId", 0));
        long docId = editor.getLongExtra("docId", 0);
        // The new document has type 3, and its info record keeps the template id.
        assertEquals(3, DaoManager.getInstance(ctx).getDoc(docId).getType());
        NorsavioDocInfo info = DaoManager.getInstance(ctx).getDocInfo(docId);
        assertEquals(Integer.valueOf(1001), info.getTemplateId());
    }

    @Test
    public void vipOnlyTemplateShowsTheVipTipAndStaysLocked() throws Exception {
        logIn();
        TemplateDetailsActivity first = openTile(1001);
        assertEquals(1002, first.recommendsAdapter.recommends.get(0).getId());
        // The RecyclerView must be measured and laid out before its layout manager has item views
        // to find.
        first.recommendsRecycler.measure(1080, 1920);
        first.recommendsRecycler.layout(0, 0, 1080, 1920);
        first.recommendsRecycler.getLayoutManager().findViewByPosition(0).findViewById(R.id.llTopTemplate).performClick();
        TemplateDetailsActivity details = openDetails(first);
        assertEquals("年终总结汇报", details.titleView.getText().toString());

        // For this template the apply click shows the VIP tips view rather than starting an
        // editor.
        details.findViewById(R.id.btnUserApply).performClick();
        assertTrue(waitFor(() -> details.vipTipsView.isShow()));
        assertEquals("非会员使用提醒", details.vipTipsView.titleView.getText().toString());
        assertEquals("购买使用", ((TextView) details.vipTipsView.buyView).getText().toString());
        assertNull("no editor", shadowOf(details).getNextStartedActivity());
        // The server confirms the template is not applied for this user and gives an empty
        // download address.
        TemplateDownAddrBean addr = api(user.getToken()).getTemplateDownAddr(1002).execute().body();
        assertFalse(addr.getData().getApply().isApply());
        assertEquals("", addr.getData().getDownAddr());

        details.vipTipsView.buyView.performClick(); // a free VIP-only template can't be bought
        assertTrue(details.vipUpgradeTipsView.isShow());
        assertEquals("此模板会员用户独享使用", details.vipUpgradeTipsView.contentView.getText().toString());
        // The join button starts the recharge screen with the source extra set to TD.
        details.vipUpgradeTipsView.joinView.performClick();
        Intent recharge = shadowOf(details).getNextStartedActivity();
        assertEquals(APP + "RechargeVipActivity", recharge.getComponent().getClassName());
        assertEquals("TD", recharge.getStringExtra("source"));
    }

    @Test
    public void paidTemplateMakesAnUnpaidOrder() throws Exception {
        logIn();
        TemplateDetailsActivity details = openTile(1003);
        // A price takes the place of the label shown for template 2001.
        assertEquals("¥9.9", details.priceView.getText().toString());
        details.findViewById(R.id.btnUserApply).performClick();
        assertTrue(waitFor(() -> details.vipTipsView.isShow()));
        details.vipTipsView.buyView.performClick();
        // The buy click reaches the payment screen only after asynchronous work, so nextStarted
        // polls for it.
        Intent pay = nextStarted(details);
        assertEquals(APP + "OrderPayActivity", pay.getComponent().getClassName());
        assertTrue(pay.getStringExtra("no").startsWith("NS"));
        TemplateDownAddrBean addr = api(user.getToken()).getTemplateDownAddr(1003).execute().body();
        // Opening the payment screen does not mark the template as applied on the server.
        assertFalse("the order stays unpaid", addr.getData().getApply().isApply());
    }

    @Test
    public void aiCardMakesAnOutlineDocAndOpensGenerate() throws Exception {
        TemplateDetailsActivity details = openTile(1001);
        details.findViewById(R.id.tvThemeEdit).performClick();
        assertTrue(details.aiEditView.isShow());
        details.aiEditView.findViewById(R.id.llAiGenerate).performClick();
        // Generating while logged out starts the login screen and no generate screen.
        assertEquals("logged out: log in first", APP + "QuickLoginActivity", shadowOf(details).getNextStartedActivity().getComponent().getClassName());

        logIn();
        details.aiEditView.themeEdit.setText("季度复盘");
        details.aiEditView.findViewById(R.id.tvLanguageEn).performClick();
        // This opens the export view, where the reference text is typed; submitting closes it.
        details.aiEditView.findViewById(R.id.tvUploadDocName).performClick(); // type the reference text
        assertTrue(details.aiExportView.isShow());
        details.aiExportView.textEdit.setText("本季度销售额增长两成");
        details.aiExportView.findViewById(R.id.btnSumbit).performClick();
        assertFalse(details.aiExportView.isShow());
        details.aiEditView.findViewById(R.id.llAiGenerate).performClick();
        Intent generate = shadowOf(details).getNextStartedActivity();
        assertEquals(APP + "GenerateActivity", generate.getComponent().getClassName());
        assertEquals("英文", generate.getStringExtra("language"));
        // The text extra is the theme in 【】 brackets, a newline, then the reference text, as this
        // theme and text show.
        assertEquals("【季度复盘】\n本季度销售额增长两成", generate.getStringExtra("text"));
        assertEquals(1001, generate.getIntExtra("templateId", 0));
        // The document made for generating has type 7.
        assertEquals(7, DaoManager.getInstance(ctx).getDoc(generate.getLongExtra("docId", 0)).getType());
    }

    @Test
    public void shareHandsTheTemplateLinkToTheSystem() throws Exception {
        TemplateDetailsActivity details = openTile(2001);
        details.findViewById(R.id.rlAppShare).performClick();
        assertTrue(details.shareLinkView.isShow());
        details.shareLinkView.shareView.performClick();
        Intent chooser = shadowOf(details).getNextStartedActivity();
        // The started intent is a chooser; the ACTION_SEND intent travels inside it as
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text begins with the template title and a newline.
        assertTrue(text, text.startsWith("应届生求职简历\n"));
        assertTrue(text, text.endsWith("/T2001")); // the share url with the template's code
    }
}
