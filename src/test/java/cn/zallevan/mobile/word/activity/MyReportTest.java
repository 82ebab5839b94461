/*
 * Walks a logged-out user from the My tab to MyReportActivity and fills in the report form.
 * Instead of running the picker, it hands two picture files straight to the picker's result
 * listener. newServer gives the API server a temporary storage folder, so the picture urls in the
 * report can be read back and compared byte for byte. submit waits for a given toast and for the
 * loading dialog to close. assertReported then requires exactly one report on the server, so any
 * failed or refused attempt must not have left a second one.
 */
package cn.zallevan.mobile.word.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.zallevan.mobile.word.ApiServerTestBase;
import cn.zallevan.mobile.word.R;
import stubs.api.ApiServer;

/**
 * The report as a user makes it: the My tab's report entry, two pictures from the picker, the form;
 * the pictures go to the storage through obslib and the report with their urls to the API server.
 */
@RunWith(RobolectricTestRunner.class)
public class MyReportTest extends ApiServerTestBase {
    private static final String OK = "提交成功";
    private static final String FAILED = "提交失败，请重试！";
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Kept across server restarts, so a server restarted on the same port serves the files already
     * uploaded.
     */
    private File storage;
    private final List<File> pictures = new ArrayList<>();

    @Override
    protected ApiServer newServer() throws Exception {
        storage = temp.newFolder("oss");
        // Port 0 lets the server pick a free port. The failure test reads that port back later and
        // reuses it.
        return ApiServer.start(0, storage);
    }

    @Before
    public void forgetPickerTaps() throws Exception {
        // the picker's double-tap guard keeps its last tap time from the test before, on a clock that starts anew
        Field lastClickTime = DoubleUtils.class.getDeclaredField("lastClickTime");
        lastClickTime.setAccessible(true);
        // The field is static, so the target is null. Setting it to 0 lets the first tap of this
        // test pass the guard.
        lastClickTime.setLong(null, 0);
    }

    /** Home -> My tab -> report entry; then two pictures picked one at a time and the form filled. */
    private MyReportActivity openFilledReport(String desc) throws Exception {
        HomeActivity home = open(HomeActivity.class, null);
        home.findViewById(R.id.btnMy).performClick();
        // The nickname still shows the login prompt, so the report is made while logged out.
        assertEquals("登录", ((TextView) home.findViewById(R.id.tvNickname)).getText().toString());
        home.findViewById(R.id.tvReport).performClick();
        MyReportActivity report = openNext(home, MyReportActivity.class);

        int[] pickers = {cc.norsavio.baselib.R.id.rlAddPicture, cc.norsavio.baselib.R.id.rlUploadPicture};
        for (int i = 0; i < 2; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the picker ignores taps 600 ms apart
            report.findViewById(pickers[i]).performClick();
            // Only the start of the picker activity is checked; the picker itself never runs.
            assertEquals(PictureSelectorSupporterActivity.class.getName(),
                    shadowOf(report).getNextStartedActivity().getComponent().getClassName());
            File picture = temp.newFile("shot" + i + ".png");
            // The byte i makes the two files' contents differ, so a mix-up of the uploads would
            // show.
            Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', (byte) i, 7, 7});
            pictures.add(picture);
            LocalMedia media = new LocalMedia();
            media.setCompressPath(picture.getPath());
            ArrayList<LocalMedia> result = new ArrayList<>();
            result.add(media);
            // Gives the result to the listener the report screen set on the picker's shared
            // config, as if the picker had returned it.
            SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(result);
        }
        // Both picks are kept in order, with the second at index 1.
        assertEquals(pictures.get(1).getPath(), report.selectedPaths.get(1));
        ((EditText) report.findViewById(cc.norsavio.baselib.R.id.etReportDesc)).setText(desc);
        ((EditText) report.findViewById(cc.norsavio.baselib.R.id.etContact)).setText("小张");
        ((EditText) report.findViewById(cc.norsavio.baselib.R.id.etContactNo)).setText("13800138000");
        return report;
    }

    private boolean submit(MyReportActivity report, String toast) throws InterruptedException {
        // Clears old toasts, so a toast from an earlier submit cannot satisfy this wait.
        ShadowToast.reset();
        report.findViewById(cc.norsavio.baselib.R.id.btnSumbit).performClick();
        // Success needs both the expected toast and the loading dialog closed.
        return waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()) && !report.loadingDialog.isShowing());
    }

    /** One report with the form and the urls of both pictures, each reading back the picture's bytes. */
    private void assertReported(String desc) throws Exception {
        // Lets queued main-thread work run before the server's reports are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        List<Map<String, Object>> reports = server.reports();
        assertEquals(1, reports.size());
        Map<String, Object> received = reports.get(0);
        assertEquals(desc, received.get("desc"));
        assertEquals("小张", received.get("contact"));
        assertEquals("13800138000", received.get("contactNo"));
        assertEquals("cn.zallevan.mobile.word", received.get("project"));
        // imgUrls is one comma-joined string of both picture urls, in pick order.
        String[] urls = ((String) received.get("imgUrls")).split(",");
        assertEquals(2, urls.length);
        for (int i = 0; i < 2; i++) {
            // Each url points at the local server and ends with its own picture's file name.
            assertTrue(urls[i], urls[i].startsWith(server.baseUrl()) && urls[i].endsWith("/shot" + i + ".png"));
            try (InputStream in = new URL(urls[i]).openStream()) {
                assertArrayEquals(Files.readAllBytes(pictures.get(i).toPath()), in.readAllBytes());
            }
        }
    }

    @Test
    public void reportFromMyTabUploadsPicturesAndPostsTheirUrls() throws Exception {
        MyReportActivity report = openFilledReport("盗版文档");
        assertTrue("success shown", submit(report, OK));
        assertTrue(report.isFinishing());
        assertReported("盗版文档");
    }

    @Test
    public void failedSubmitShowsFailureAndResubmitGoesThrough() throws Exception {
        MyReportActivity report = openFilledReport("盗版文档");
        // The port is saved, so the restarted server answers at the url the app already uses.
        int port = URI.create(server.baseUrl()).getPort();
        server.stop();
        assertTrue("failure shown", submit(report, FAILED));
        // After a failure the screen stays open for another try.
        assertFalse(report.isFinishing());

        server = ApiServer.start(port, storage);
        assertTrue("success shown", submit(report, OK));
        assertReported("盗版文档");
    }

    @Test
    public void refusedReportIsSentAgainOnResubmit() throws Exception {
        // the server refuses a blank description after both pictures are uploaded
        MyReportActivity report = openFilledReport(" ");
        // The refusal comes after both uploads, so the resubmit must post the report again with
        // the corrected text.
        assertTrue("failure shown", submit(report, FAILED));
        ((EditText) report.findViewById(cc.norsavio.baselib.R.id.etReportDesc)).setText("盗版文档");
        assertTrue("success shown", submit(report, OK));
        assertReported("盗版文档");
    }
}
