/*
 * Robolectric tests that drive the home screen against the local API server of ApiServerTestBase
 * and check what it shows and which screens it starts. Each test calls startHome first, which
 * keeps the activity in home; nextStarted and the shadow calls read the intents that activity
 * started, one per call, in order. Tiles are read back from the tags of the views in
 * templateLayout, so the checks follow the data the fragment bound.
 */
package cn.zallevan.mobile.word.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
import cc.norsavio.lib.bean.BannerItemBean;
import cn.zallevan.mobile.word.ApiServerTestBase;
import cn.zallevan.mobile.word.R;
import cn.zallevan.mobile.word.activity.AiSlideActivity;
import cn.zallevan.mobile.word.activity.HomeActivity;
import cn.zallevan.mobile.word.activity.MyWebBrowseActivity;
import cn.zallevan.mobile.word.activity.SearchTemplateActivity;
import cn.zallevan.mobile.word.activity.SearchTemplateListsActivity;

/**
 * The Home tab against the local API server: banners and tiles (and their cache), the entries,
 * new document and import.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest extends ApiServerTestBase {
    /**
     * Prefix for activities compared by their class name as a string, for the screens this test
     * does not import.
     */
    private static final String APP = "cn.zallevan.mobile.word.activity.";
    private HomeActivity home;

    /** Starts the home screen and waits until the Home tab shows its template tiles. */
    private HomeFragment startHome() throws Exception {
        home = open(HomeActivity.class, null);
        return homeTab(home);
    }

    /** The BannerItemBeans of the template tiles, row by row. */
    private static List<BannerItemBean> tiles(HomeFragment fragment) {
        List<BannerItemBean> items = new ArrayList<>();
        // templateLayout holds one ViewGroup per row; children whose tag is not a BannerItemBean
        // are skipped, so a tile's place in this list need not be its child index in the row.
        for (int r = 0; r < fragment.templateLayout.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) fragment.templateLayout.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                if (row.getChildAt(i).getTag() instanceof BannerItemBean) {
                    items.add((BannerItemBean) row.getChildAt(i).getTag());
                }
            }
        }
        return items;
    }

    private static List<Integer> templateIds(List<BannerItemBean> items) {
        List<Integer> ids = new ArrayList<>();
        for (BannerItemBean item : items) {
            ids.add(item.getTemplateId());
        }
        return ids;
    }

    /**
     * Robolectric removes the intent it returns from its queue, so each call gives the next
     * started activity, or null when none is left.
     */
    private Intent nextStarted() {
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void homeShowsServerBannersAndTiles() throws Exception {
        HomeFragment fragment = startHome();
        assertEquals(3, fragment.topBanner.getAdapter().getRealCount());
        // The expected image URL is the server's base URL plus the path, so relative image paths
        // resolve against this local server.
        assertEquals(server.baseUrl() + "oss/img/banner/report.png", fragment.topBannerAdapter.getData(0).getImgUrl());
        List<BannerItemBean> tiles = tiles(fragment);
        assertEquals(Arrays.asList(1001, 2001, 3001, 1003), templateIds(tiles));
        assertEquals(server.baseUrl() + "oss/img/tile/report.png", tiles.get(0).getImgUrl());
        assertEquals(2, fragment.templateLayout.getChildCount());
    }

    @Test
    public void homeShowsCachedBannersWhenServerIsDown() throws Exception {
        // The first start fetches banners and tiles and caches them; after the server stops and
        // the app restarts, the second start must show the same items from that cache alone.
        startHome();
        home.finish();
        server.stop();
        restartApp(); // the next start: a new process, no server
        HomeFragment fragment = startHome();
        assertEquals(Arrays.asList(1001, 2001, 3001, 1003), templateIds(tiles(fragment)));
        assertEquals(3, fragment.topBanner.getAdapter().getRealCount());
    }

    @Test
    public void tileOpensItsTemplate() throws Exception {
        HomeFragment fragment = startHome();
        ((ViewGroup) fragment.templateLayout.getChildAt(0)).getChildAt(2).performClick(); // second tile
        Intent intent = nextStarted();
        assertEquals(APP + "TemplateDetailsActivity", intent.getComponent().getClassName());
        assertEquals(2001, intent.getIntExtra("id", 0));
    }

    @Test
    public void bannerOpensListAndWebPage() throws Exception {
        HomeFragment fragment = startHome();
        // The click handler is called directly with the adapter's item and position: item 1 leads
        // to the list of category 2, item 2 to a web page.
        fragment.OnBannerClick(fragment.topBannerAdapter.getData(1), 1);
        Intent intent = nextStarted();
        assertEquals(SearchTemplateListsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("categoryId", 0));
        fragment.OnBannerClick(fragment.topBannerAdapter.getData(2), 2);
        intent = nextStarted();
        assertEquals(MyWebBrowseActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://m.app.example/help.html", intent.getStringExtra("url"));
    }

    @Test
    public void entriesOpenTheirScreens() throws Exception {
        startHome();
        home.findViewById(R.id.llAiPPT).performClick();
        assertEquals(AiSlideActivity.class.getName(), nextStarted().getComponent().getClassName());
        home.findViewById(R.id.rlFastCreate).performClick();
        Intent intent = nextStarted();
        assertEquals(SearchTemplateListsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("categoryId", 0));
        home.findViewById(R.id.tvSearch).performClick();
        assertEquals(SearchTemplateActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The avatar starts no activity; it switches the home screen to the My tab, seen as a
        // selected btnMy.
        home.findViewById(R.id.ivAvatar).performClick();
        assertTrue(home.findViewById(R.id.btnMy).isSelected());
    }

    @Test
    public void newDocOffersMarkdownSheetAndSlides() throws Exception {
        startHome();
        // Parallel arrays: choice i opens screens[i] and stores a document of types[i]; for
        // example i = 1 taps tvCreateXlsx and expects SheetEditActivity and a type 4 document.
        // Type 0, for slides, skips the database check.
        String[] screens = {"MarkEditActivity", "SheetEditActivity", "NewSlideActivity"};
        int[] choices = {R.id.tvCreateDocx, R.id.tvCreateXlsx, R.id.tvCreatePptx};
        int[] types = {1, 4, 0};
        for (int i = 0; i < choices.length; i++) {
            // Opened again on each pass, since picking a choice closes it.
            home.findViewById(R.id.llNewDoc).performClick();
            assertTrue(home.createDocsView.isShow());
            home.createDocsView.findViewById(choices[i]).performClick();
            assertFalse(home.createDocsView.isShow());
            Intent intent = nextStarted();
            assertEquals(APP + screens[i], intent.getComponent().getClassName());
            if (types[i] > 0) {
                // The new document's id arrives as the docId extra and must be stored in the root
                // folder.
                NorsavioDoc doc = DaoManager.getInstance(ctx).getDoc(intent.getLongExtra("docId", 0));
                assertEquals(types[i], doc.getType());
                assertEquals(DaoManager.ROOT_FOLDER_ID, doc.getFolderId());
            }
        }
    }

    @Test
    public void importDocBecomesLocalDoc() throws Exception {
        startHome();
        home.findViewById(R.id.llExportDoc).performClick();
        // Import starts a chooser for a result; the test answers it with a file it wrote to the
        // cache directory.
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        File picked = new File(ctx.getCacheDir(), "周报.docx");
        Files.write(picked.toPath(), "docx bytes".getBytes(StandardCharsets.UTF_8));
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        List<NorsavioLocalDoc> docs = DaoManager.getInstance(ctx).queryDocs(DaoManager.ROOT_FOLDER_ID, null, null);
        assertEquals(1, docs.size());
        // The title drops the extension, the type is 2, and the copy sits under the type 2
        // document folder in a directory named by its docKey, with the extension upper-cased.
        assertEquals("周报", docs.get(0).getTitle());
        assertEquals(2, docs.get(0).getType());
        File copy = new File(DocUtils.getDocDir(ctx, 2) + docs.get(0).getDocKey() + "/周报.DOCX");
        assertEquals("docx bytes", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
        assertEquals(1, home.currentTab);
    }
}
