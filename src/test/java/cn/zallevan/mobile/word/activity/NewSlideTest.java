/*
 * Opens NewSlideActivity the way Home does and checks its template list, its header entries and
 * its import. openNewSlide waits for the server's templates and lays the list out at 1080x1920, so
 * rows exist for findViewByPosition. It then drains the starts recorded so far, so each test reads
 * only the intents its own clicks produce. The import tests cover three gates: no login brings a
 * login dialog, no membership brings the VIP tip, and a member's pick over 9 MB is refused. A pick
 * within the limit is copied into the local document store and opened.
 */
package cn.zallevan.mobile.word.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.dblib.dao.NorsavioLocalDoc;
import cc.norsavio.doc.base.utils.DocUtils;
import cc.norsavio.lib.bean.TemplateBean;
import cc.norsavio.lib.config.UserConfig;
import cn.zallevan.mobile.word.ApiServerTestBase;
import cn.zallevan.mobile.word.R;

/**
 * The new-presentation screen as the app opens it: Home tab -> new document -> slides.
 */
@RunWith(RobolectricTestRunner.class)
public class NewSlideTest extends ApiServerTestBase {
    /**
     * Package prefix used to compare started class names as plain strings.
     */
    private static final String APP = "cn.zallevan.mobile.word.activity.";

    /** A registered user, stored as the app stores a login, so that the start logs in again. */
    private void storeRegisteredUser() throws Exception {
        // Stored before the launch, so the start logs this user in. Tests that do not call this
        // run logged out.
        storeUser(registerAndLogIn("13900139001", "secret123", "小王"));
    }

    /** launch -> home -> new document -> slides; waits for the slide templates. */
    private NewSlideActivity openNewSlide() throws Exception {
        HomeActivity home = launchHome();
        home.findViewById(R.id.llNewDoc).performClick();
        home.createDocsView.findViewById(R.id.tvCreatePptx).performClick();
        NewSlideActivity activity = openNext(home, NewSlideActivity.class);
        // The templates arrive from the server after the screen opens.
        assertTrue("templates shown", waitFor(() -> activity.templates.size() > 0));
        // A RecyclerView that was never measured and laid out has no child views, so
        // findViewByPosition would return null.
        activity.templateList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        activity.templateList.layout(0, 0, 1080, 1920);
        // Drops the starts made on the way to this screen. Otherwise the first
        // getNextStartedActivity would return one of those.
        forgetStarted(activity);
        return activity;
    }

    /** Robolectric keeps each start in two lists (started, started for result): empties both. */
    private static void forgetStarted(Activity activity) {
        // Each call removes one entry, so the empty loops run until both lists are empty.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
        }
    }

    /** The picker the import opens; null when none. */
    private static ShadowActivity.IntentForResult picker(Activity activity) {
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // A start for result is also recorded as a plain start. This removes that copy too, so
        // later getNextStartedActivity calls see only new starts.
        shadowOf(activity).getNextStartedActivity();
        return picker;
    }

    private static List<Integer> ids(List<TemplateBean> templates) {
        List<Integer> ids = new ArrayList<>();
        for (TemplateBean template : templates) {
            ids.add(template.getId());
        }
        return ids;
    }

    /** The row of the list at a position (0 = the header with the entries). */
    private static View row(NewSlideActivity activity, int position) {
        // Position 0 is the header. Each later row holds two templates, left and right.
        return activity.templateList.getLayoutManager().findViewByPosition(position);
    }

    private File pickedFile(String name, long length) throws Exception {
        File file = new File(ctx.getCacheDir(), name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.write("pptx bytes".getBytes(StandardCharsets.UTF_8));
            // The text written is 10 bytes long. setLength then grows the file to the requested
            // size, and the minimum of 10 keeps the text from being cut.
            out.setLength(Math.max(length, 10));
        }
        return file;
    }

    @Test
    public void newSlideShowsServersSlideTemplates() throws Exception {
        NewSlideActivity activity = openNewSlide();
        assertEquals("新建", activity.titleBar.titleView.getText().toString());
        assertEquals("导入", activity.titleBar.moreView.getText().toString());
        // categoryId 1 and editType 6: the catalogue's three slide templates, newest first
        assertEquals(Arrays.asList(1001, 1003, 1002), ids(activity.templates));
        // Three templates fill two rows. Row 1 holds 1001 on the left and 1003 on the right. Row 2
        // holds 1002 on the left, and its right slot is invisible.
        assertEquals("简约蓝色工作汇报", ((TextView) row(activity, 1).findViewById(R.id.tvLeftName)).getText().toString());
        assertEquals("小学数学课件", ((TextView) row(activity, 1).findViewById(R.id.tvRightName)).getText().toString());
        assertEquals("年终总结汇报", ((TextView) row(activity, 2).findViewById(R.id.tvLeftName)).getText().toString());
        assertEquals(View.INVISIBLE, row(activity, 2).findViewById(R.id.llRightTemplate).getVisibility());
    }

    @Test
    public void templateOpensItsDetails() throws Exception {
        NewSlideActivity activity = openNewSlide();
        row(activity, 1).findViewById(R.id.llRightTemplate).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(APP + "TemplateDetailsActivity", intent.getComponent().getClassName());
        // The right slot of row 1 is template 1003.
        assertEquals(1003, intent.getIntExtra("id", 0));
        assertEquals(DaoManager.ROOT_FOLDER_ID, intent.getLongExtra("folderId", 0));
    }

    @Test
    public void pullToRefreshReplacesTheTemplates() throws Exception {
        NewSlideActivity activity = openNewSlide();
        activity.refreshLayout.setRefreshing(true);
        // setRefreshing(true) does not call the listener, so the private listener field is read
        // and called directly, as a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener"); // what a pull calls
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.refreshLayout)).onRefresh();
        assertTrue(waitFor(() -> !activity.refreshLayout.isRefreshing()));
        // The refresh ends with the same three templates in the same order, so the list was
        // replaced, not added to.
        assertEquals(Arrays.asList(1001, 1003, 1002), ids(activity.templates));
    }

    @Test
    public void blankSlideCreatesSlideDocAndOpensEditor() throws Exception {
        NewSlideActivity activity = openNewSlide();
        row(activity, 0).findViewById(R.id.rlNewDoc).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(APP + "SlideEditorActivity", intent.getComponent().getClassName());
        long docId = intent.getLongExtra("docId", 0);
        NorsavioDoc doc = DaoManager.getInstance(ctx).getDoc(docId);
        // A blank presentation is stored as type 3 in the root folder.
        assertEquals(3, doc.getType());
        assertEquals(DaoManager.ROOT_FOLDER_ID, doc.getFolderId());
        assertTrue(doc.getTitle().startsWith("演示"));
        assertNotNull("the slide editor needs the doc info", DaoManager.getInstance(ctx).getDocInfo(docId));
    }

    @Test
    public void entriesOpenSearchMoreAndAi() throws Exception {
        NewSlideActivity activity = openNewSlide();
        View header = row(activity, 0);
        header.findViewById(R.id.tvSearch).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchTemplateActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("categoryId", 0));
        // Both search entries pass the same categoryId 1 and editType 6 that the list itself was
        // loaded with.
        assertEquals(6, intent.getIntExtra("editType", 0));
        header.findViewById(R.id.tvTemplateMore).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchTemplateListsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("categoryId", 0));
        assertEquals(6, intent.getIntExtra("editType", 0));
        header.findViewById(R.id.llAiPPT).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AiSlideActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(DaoManager.ROOT_FOLDER_ID, intent.getLongExtra("folderId", 0));
    }

    @Test
    public void importWithoutLoginAsksToLogIn() throws Exception {
        NewSlideActivity activity = openNewSlide();
        activity.titleBar.moreView.performClick();
        // No picker is started before login.
        assertNull("no picker", picker(activity));
        AlertDialog dialog = latestDialog();
        assertEquals("您未登录，请先登录", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The login screen may start after the dialog click returns. peek waits for it without
        // consuming the entry that the next line reads.
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        assertEquals(APP + "QuickLoginActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void importWithoutVipShowsVipTip() throws Exception {
        storeRegisteredUser();
        NewSlideActivity activity = openNewSlide();
        // Confirms the stored user was logged in again, so the tip below comes from the missing
        // membership, not from a missing login.
        assertNotNull("logged in again at the start", UserConfig.userBean);
        activity.titleBar.moreView.performClick();
        assertTrue(waitFor(() -> activity.vipTipsView.isShow()));
        assertEquals("此功能会员用户独享使用", activity.vipTipsView.contentView.getText().toString());
        assertNull("VIP stays locked: no picker", picker(activity));
        activity.vipTipsView.joinView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(APP + "RechargeVipActivity", intent.getComponent().getClassName());
        // The recharge screen is told where the request came from through the source extra.
        assertEquals("ID", intent.getStringExtra("source"));
    }

    @Test
    public void vipImportsPptxAsLocalDoc() throws Exception {
        storeRegisteredUser();
        NewSlideActivity activity = openNewSlide();
        // Membership is given after the screen opened, and the import still accepts it, so
        // membership is checked at click time.
        giveVip();
        activity.titleBar.moreView.performClick();
        ShadowActivity.IntentForResult picker = picker(activity);
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        // Exactly 9 MB is still accepted. importOver9MbIsRefused uses one byte more.
        File picked = pickedFile("季度汇报.pptx", 9 * 1024 * 1024);
        // Delivers the chooser's result with a file uri, standing in for the user's pick.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        List<NorsavioLocalDoc> docs = DaoManager.getInstance(ctx).queryDocs(DaoManager.ROOT_FOLDER_ID, null, null);
        assertEquals(1, docs.size());
        NorsavioLocalDoc doc = docs.get(0);
        assertEquals("季度汇报", doc.getTitle());
        assertEquals(3, doc.getType());
        // The title drops the extension, and the suffix is stored in upper case.
        assertEquals("PPTX", DaoManager.getInstance(ctx).getLocalDocInfo(doc.getId()).getSuffix());
        File copy = new File(DocUtils.getDocDir(ctx, 3) + doc.getDocKey() + "/季度汇报.PPTX");
        // The copy under the type-3 doc directory keeps the picked file's full length.
        assertEquals(picked.length(), copy.length());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(APP + "KdocActivity", intent.getComponent().getClassName());
        assertEquals(doc.getId().longValue(), intent.getLongExtra("docId", 0));
    }

    @Test
    public void importOver9MbIsRefused() throws Exception {
        storeRegisteredUser();
        NewSlideActivity activity = openNewSlide();
        giveVip();
        activity.titleBar.moreView.performClick();
        ShadowActivity.IntentForResult picker = picker(activity);
        // 9 MB plus one byte, the smallest size that is refused.
        File picked = pickedFile("大文件.ppt", 9 * 1024 * 1024 + 1);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals("选择文件限制9MB以内", ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, DaoManager.getInstance(ctx).queryDocs(DaoManager.ROOT_FOLDER_ID, null, null).size());
        // After the refusal nothing is stored and no editor is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
