/*
 * Tests opening office documents in the web office that the local server provides. importDocx
 * launches home, taps import, writes a file into the cache directory, returns it to the picker
 * request with RESULT_OK, and then finds the new row under Docs and Local by its title. The fields
 * `home` and `local` are set there and used by the later steps. Once KdocActivity has loaded its
 * url, the tests call the web view client's shouldOverrideUrlLoading directly to check how each
 * kind of link is handled, and then step through the handle screen's buttons.
 */
package cn.zallevan.mobile.word.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebViewClient;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import cc.norsavio.dblib.dao.NorsavioLocalDoc;
import cn.zallevan.mobile.word.ApiServerTestBase;
import cn.zallevan.mobile.word.R;
import cn.zallevan.mobile.word.fragment.LocalDocFragment;

/**
 * Office documents in the kdoc web office (the local server's stand-in page): Home -> import a docx ->
 * Docs -> Local -> tap it -> KdocActivity uploads the file and loads the web-office url; the page's
 * links follow the project configuration's intercept and adopt rules; the handle screen's choices.
 */
@RunWith(RobolectricTestRunner.class)
public class KdocTest extends ApiServerTestBase {
    private static final String APP = "cn.zallevan.mobile.word.activity.";
    private HomeActivity home;
    private LocalDocFragment local;

    /** launch -> home -> import (the picker hands back a docx) -> Docs -> Local: the new row's document. */
    private NorsavioLocalDoc importDocx(String name, String content) throws Exception {
        // Overwrites `home` and `local`, so each test imports before it uses them.
        home = launchHome();
        home.findViewById(R.id.llExportDoc).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        File picked = new File(ctx.getCacheDir(), name);
        Files.write(picked.toPath(), content.getBytes(StandardCharsets.UTF_8));
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        local = openDocsTab(home).localFragment;
        // The title is the name up to its last dot: "周报.docx" gives "周报". A name with no dot would
        // make substring throw.
        String title = name.substring(0, name.lastIndexOf('.'));
        row(local, title);
        // Uses the title's position in titles(local) as an index into local.docs, which requires
        // both lists to be in the same order.
        return local.docs.get(titles(local).indexOf(title));
    }

    /** The web office once it has loaded its page: the url loaded. */
    private static String loadedUrl(KdocActivity kdoc) throws Exception {
        // Polls the shadow web view until it has loaded something, and returns that url.
        assertTrue("web office loaded", waitFor(() -> shadowOf(kdoc.webView).getLastLoadedUrl() != null));
        return shadowOf(kdoc.webView).getLastLoadedUrl();
    }

    private static String get(String url) throws Exception {
        // try-with-resources closes the response after its body has been read.
        try (okhttp3.Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(url, 200, response.code());
            return response.body().string();
        }
    }

    @Test
    public void importedDocxOpensInTheWebOffice() throws Exception {
        NorsavioLocalDoc doc = importDocx("周报.docx", "docx bytes");
        row(local, "周报").performClick();
        KdocActivity kdoc = openNext(home, KdocActivity.class);
        assertEquals("周报", kdoc.titleBar.titleView.getText().toString());

        Uri url = Uri.parse(loadedUrl(kdoc));
        // The office url points at the local server's kdoc/office page. Its query carries the
        // name, the type taken from the extension, the docKey, appid "local" and a url for the
        // uploaded file.
        assertTrue(url.toString(), url.toString().startsWith(server.baseUrl() + "kdoc/office?"));
        assertEquals("周报", url.getQueryParameter("name"));
        assertEquals("docx", url.getQueryParameter("type"));
        assertEquals(doc.getDocKey(), url.getQueryParameter("docKey"));
        assertEquals("local", url.getQueryParameter("appid"));
        // Fetching that file url returns exactly the bytes that were written during import.
        assertEquals("docx bytes", get(url.getQueryParameter("url"))); // uploaded to storage
    }

    @Test
    public void pageLinksFollowTheConfiguredRules() throws Exception {
        NorsavioLocalDoc doc = importDocx("报价单.docx", "docx");
        // Opens the activity directly by docId rather than through the list.
        KdocActivity kdoc = open(KdocActivity.class, new Intent(ctx, KdocActivity.class).putExtra("docId", doc.getId()));
        String office = loadedUrl(kdoc);
        WebViewClient client = shadowOf(kdoc.webView).getWebViewClient();

        // The office page url is loaded in the web view, which shouldOverrideUrlLoading signals by
        // returning false.
        assertFalse("adopted: stays in the page", client.shouldOverrideUrlLoading(kdoc.webView, office));
        String file = Uri.parse(office).getQueryParameter("url");
        // The uploaded file's url is taken over and handed to the system as an ACTION_VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(kdoc.webView, file));
        Intent system = shadowOf(kdoc).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, system.getAction());
        assertEquals(file, system.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(kdoc.webView, server.baseUrl() + "kdoc/login"));
        // The kdoc/login link starts quick login and leaves the web office open, whereas kdoc/back
        // finishes it.
        startedIntent(kdoc, QuickLoginActivity.class);
        assertFalse(kdoc.isFinishing());
        assertTrue(client.shouldOverrideUrlLoading(kdoc.webView, server.baseUrl() + "kdoc/back"));
        assertTrue(kdoc.isFinishing());
    }

    @Test
    public void shareFromTheListSharesOnceOpened() throws Exception {
        NorsavioLocalDoc doc = importDocx("简历.docx", "docx");
        KdocActivity kdoc = open(KdocActivity.class, new Intent(ctx, KdocActivity.class)
                .putExtra("docId", doc.getId()).putExtra("isShare", true));
        loadedUrl(kdoc);
        assertTrue(kdoc.shareDocView.isShow());
        // The share view shows the file name with its extension in upper case.
        assertEquals("简历.DOCX", kdoc.shareDocView.titleView.getText().toString());
    }

    @Test
    public void handleScreenChoices() throws Exception {
        // A logged-in user is saved before the member-only share checks. Membership itself is only
        // given later, by giveVip.
        storeUser(registerAndLogIn("13900139001", "secret123", "小王"));
        NorsavioLocalDoc doc = importDocx("合同.docx", "docx");
        Intent intent = new Intent(ctx, KdocHandleActivity.class).putExtra("docId", doc.getId()); // as template details starts it
        KdocHandleActivity handle = open(KdocHandleActivity.class, intent);
        assertEquals("选择打开方式", handle.titleBar.titleView.getText().toString());
        // The handle screen shows the name with its lower-case extension.
        assertEquals("合同.docx", handle.nameView.getText().toString());

        handle.findViewById(R.id.btnUseOther).performClick();
        Intent chooser = shadowOf(handle).getNextStartedActivity();
        // "Use other" starts a chooser that wraps an ACTION_VIEW intent. Its data's last segment
        // carries the upper-case extension.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("合同.DOCX", view.getData().getLastPathSegment());

        handle.findViewById(R.id.btnShare).performClick(); // members only
        // Without membership, share shows the VIP tips instead of the share view, and joining
        // opens the recharge screen.
        assertTrue(handle.vipTipsView.isShow());
        assertFalse(handle.shareDocView.isShow());
        handle.vipTipsView.joinView.performClick();
        assertEquals(APP + "RechargeVipActivity", shadowOf(handle).getNextStartedActivity().getComponent().getClassName());
        giveVip();
        handle.findViewById(R.id.btnShare).performClick();
        assertTrue(handle.shareDocView.isShow());
        handle.shareDocView.shareView.performClick();
        // After giveVip, sharing starts a chooser that wraps ACTION_SEND with a file stream.
        Intent send = shadowOf(handle).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        handle.findViewById(R.id.tvDocEdit).performClick();
        // Edit starts KdocActivity for the same docId and closes the handle screen.
        assertEquals(doc.getId().longValue(), startedIntent(handle, KdocActivity.class).getLongExtra("docId", 0));
        assertTrue(handle.isFinishing());
    }
}
