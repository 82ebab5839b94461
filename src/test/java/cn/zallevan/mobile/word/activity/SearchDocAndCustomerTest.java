/*
 * Drives document search and customer service through the app's own screens under Robolectric,
 * against the in-process API server from the base class. A @Before step registers and stores a
 * user, and each test launches home into the shared home field. Helpers seed local documents, open
 * the search screen from the chosen Docs page, then type and submit a keyword. The search history
 * is read back two ways: as the tags the screen shows and as the rows stored per search type. The
 * customer tests first wait until launch has stored the configured customer URL, then check the
 * URL the web page is given.
 */
package cn.zallevan.mobile.word.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cc.norsavio.customerlib.utils.SharedCustomerUtils;
import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.dblib.dao.NorsavioSearch;
import cc.norsavio.lib.bean.BannerItemBean;
import cc.norsavio.lib.bean.UserBean;
import cc.norsavio.utilslib.utils.KeyUtils;
import cn.zallevan.mobile.word.ApiServerTestBase;
import cn.zallevan.mobile.word.R;
import cn.zallevan.mobile.word.fragment.DocFragment;
import cn.zallevan.mobile.word.fragment.HomeFragment;

/**
 * Document search (Docs tab -> search) and customer service (My tab, template details), from the
 * start: launch (a stored user is logged in again) -> home, against the in-process API server.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchDocAndCustomerTest extends ApiServerTestBase {
    /**
     * The registered user. Because it is stored before launch, every test starts logged in, and
     * its union id is what the customer page's query is checked against.
     */
    private UserBean user;
    /**
     * Set by launchHome at the start of each test; openSearch clicks through this instance, so a
     * test must launch before it searches.
     */
    private HomeActivity home;

    @Before
    public void storeLoggedInUser() throws Exception {
        user = registerAndLogIn("13900139300", "secret123", "小周");
        // Stored before any launch, so the launch in each test finds this user and logs them in
        // again.
        storeUser(user);
    }

    /** A local Markdown document in this folder of this user (0: of no user), as the editor leaves one. */
    private String localDoc(String title, long folderId, long userId) {
        // A fresh key per call gives every seeded document its own key, even when title, folder
        // and user repeat.
        String key = KeyUtils.createKey("DOC");
        long now = System.currentTimeMillis();
        // Created and updated times are both now. The folder and user arguments are what the first
        // search test varies to decide which rows a search may return.
        DaoManager.getInstance(ctx).addLocalDoc(key, title, 1, true, "", 0L, folderId, now, now, userId, false);
        return key;
    }

    /** Docs tab (its Cloud or Local page) -> search: the search screen as the app starts it. */
    private SearchDocActivity openSearch(boolean cloud) throws Exception {
        DocFragment docs = openDocsTab(home);
        // Tab 0 is the Cloud page and tab 1 the Local page. The page chosen here decides the
        // search: a Local search fills localDocFragment, while a Cloud search fills
        // cloudDocFragment and leaves localDocFragment null.
        docs.tabLayout.getTabAt(cloud ? 0 : 1).select();
        home.findViewById(R.id.ivSearch).performClick();
        // The search icon sits on home, so the started screen is taken from home's started
        // activities.
        return openNext(home, SearchDocActivity.class);
    }

    private static void search(SearchDocActivity search, String keyWord) {
        ((EditText) search.findViewById(R.id.etSearch)).setText(keyWord);
        // Submitting through the button both runs the search and, as the tests check, stores the
        // keyword in the history of SEARCH_TYPE.
        search.findViewById(R.id.tvSearch).performClick();
    }

    /** The keywords the history shows, in order. */
    private static List<String> historyTags(SearchDocActivity search) {
        List<String> tags = new ArrayList<>();
        ViewGroup flow = search.findViewById(R.id.flHistorys);
        // Children are read in view order, so assertions on this list check order too. For
        // example, searching 周 and then 报 reads [报, 周], newest first.
        for (int i = 0; i < flow.getChildCount(); i++) {
            tags.add(((TextView) flow.getChildAt(i)).getText().toString());
        }
        return tags;
    }

    private List<String> storedHistory(int type) {
        List<String> words = new ArrayList<>();
        // Reads stored history rows of one type straight from the database. This separates the
        // document search's type from type 2, which a clear must leave alone.
        for (NorsavioSearch item : DaoManager.getInstance(ctx).getSearchList(type)) {
            words.add(item.getKeyWord());
        }
        return words;
    }

    /** The project configuration's customer page, once the launch has stored it. */
    private String customerUrl() throws Exception {
        // Launch stores the project configuration in the background, so this polls until the
        // stored URL is non-empty; the assertion fails the test if it never arrives.
        assertTrue("project configuration stored", waitFor(() -> !SharedCustomerUtils.getCustomerUrl(ctx).isEmpty()));
        return SharedCustomerUtils.getCustomerUrl(ctx);
    }

    /** The page the customer screen loads. */
    private static String loadedPage(CustomerOnlineActivity page) {
        // No page really loads under Robolectric; the WebView shadow records the last URL handed
        // to it.
        return shadowOf(page.webView).getLastLoadedUrl();
    }

    // ---------------------------------------------------------------- document search

    @Test
    public void searchFindsTheUsersLocalDocumentKeepsTheKeywordAndOpensTheDocument() throws Exception {
        home = launchHome();
        // The local row id of the stored user, which localDoc needs in order to tie documents to
        // them.
        long userId = DaoManager.getInstance(ctx).getUserByUnionId(user.getUnionid()).getId();
        // The key of the one document the search must find, kept to prove that the editor opened
        // this very row.
        String key = localDoc("周报", DaoManager.ROOT_FOLDER_ID, userId);
        localDoc("预算", DaoManager.ROOT_FOLDER_ID, userId);
        localDoc("周记", DaoManager.ROOT_FOLDER_ID, userId + 100);        // another user's
        localDoc("周计划", DaoManager.RECYCLE_FOLDER_ID, userId);         // in the recycle bin

        SearchDocActivity search = openSearch(false);
        // With no history yet the history section is hidden; the first search makes it visible.
        assertEquals(View.GONE, search.findViewById(R.id.llHistory).getVisibility());
        search(search, "周");
        // Of the three titles containing 周, only 周报 is returned. 周记 belongs to another user id,
        // 周计划 sits in the recycle bin, and 预算 lacks the keyword.
        assertEquals(Collections.singletonList("周报"), titles(search.localDocFragment));
        assertEquals(Collections.singletonList("周"), storedHistory(SearchDocActivity.SEARCH_TYPE));
        assertEquals(Collections.singletonList("周"), historyTags(search));
        assertEquals(View.VISIBLE, search.findViewById(R.id.llHistory).getVisibility());

        // a result opens as the list opens it: the document in its editor
        row(search.localDocFragment, "周报").performClick();
        Intent editor = startedIntent(search, MarkEditActivity.class);
        // The editor intent carries the local doc id; looking it up and comparing keys proves that
        // the tapped row opened.
        NorsavioDoc doc = DaoManager.getInstance(ctx).getDoc(editor.getLongExtra("docId", 0));
        assertEquals(key, doc.getDocKey());

        // the next search screen shows the keyword; its tag searches again
        SearchDocActivity again = openSearch(false);
        // A second search screen reads the same stored history. Tapping its first tag then fills
        // the box and searches without the search button.
        assertEquals(Collections.singletonList("周"), historyTags(again));
        ((ViewGroup) again.findViewById(R.id.flHistorys)).getChildAt(0).performClick();
        assertEquals("周", ((EditText) again.findViewById(R.id.etSearch)).getText().toString());
        assertEquals(Collections.singletonList("周报"), titles(again.localDocFragment));
    }

    @Test
    public void clearingTheHistoryKeepsTheTemplateSearchHistory() throws Exception {
        home = launchHome();
        // A row of type 2, seeded before the screen opens, so the clear below can be shown to
        // spare other types.
        DaoManager.getInstance(ctx).insertSearch("简历", 2);    // as the template search stores it
        SearchDocActivity search = openSearch(false);
        search(search, "周");
        search(search, "报");
        // Two searches store two keywords, and the tags list them newest first.
        assertEquals(Arrays.asList("报", "周"), historyTags(search));

        search.findViewById(R.id.ibtnClearHistory).performClick();
        // Clearing asks for confirmation first; only after confirmDialog accepts are the shown
        // tags, the section and the stored rows of the document type emptied.
        confirmDialog();
        assertEquals(Collections.emptyList(), historyTags(search));
        assertEquals(View.GONE, search.findViewById(R.id.llHistory).getVisibility());
        assertEquals(Collections.emptyList(), storedHistory(SearchDocActivity.SEARCH_TYPE));
        // The type 2 row survives the clear.
        assertEquals(Collections.singletonList("简历"), storedHistory(2));
    }

    @Test
    public void cloudPageSearchesTheCloudDocuments() throws Exception {
        home = launchHome();
        DaoManager dao = DaoManager.getInstance(ctx);
        dao.insertDoc(KeyUtils.createKey("DOC"), "周会纪要", 1, DaoManager.ROOT_FOLDER_ID);
        // Two cloud rows, only one containing 纪要. The local draft also contains it, but the Cloud
        // page must not list it.
        dao.insertDoc(KeyUtils.createKey("DOC"), "季度计划", 4, DaoManager.ROOT_FOLDER_ID);
        localDoc("周会纪要草稿", DaoManager.ROOT_FOLDER_ID, 0);

        SearchDocActivity search = openSearch(true);
        search(search, "纪要");
        List<String> titles = new ArrayList<>();
        // The cloud results are read from the fragment's docs list rather than from list rows.
        search.cloudDocFragment.docs.forEach(d -> titles.add(d.getTitle()));
        assertEquals(Collections.singletonList("周会纪要"), titles);
        // A Cloud-page search does not create the Local page's fragment at all.
        assertNull(search.localDocFragment);
    }

    // ---------------------------------------------------------------- customer service

    @Test
    public void myTabCustomerServiceOpensTheConfiguredPageForTheUser() throws Exception {
        home = launchHome();
        String configured = customerUrl();
        // The launch stored the customer URL from this server's configuration, which points at the
        // server's own customer/chat path.
        assertEquals(server.baseUrl() + "customer/chat", configured);
        home.findViewById(R.id.btnMy).performClick();
        home.findViewById(R.id.rlCustomer).performClick();
        CustomerOnlineActivity page = openNext(home, CustomerOnlineActivity.class);

        String loaded = loadedPage(page);
        // The customer screen appends a query to the configured URL; the logged-in user's union id
        // is one of its parameters.
        assertTrue(loaded, loaded.startsWith(configured + "?"));
        assertEquals(user.getUnionid(), Uri.parse(loaded).getQueryParameter("unionid"));
    }

    @Test
    public void templateDetailsCustomerServiceCarriesTheTemplate() throws Exception {
        home = launchHome();
        customerUrl();
        HomeFragment tab = homeTab(home);
        ViewGroup tiles = (ViewGroup) tab.templateLayout.getChildAt(0);
        BannerItemBean tile = null;
        // Scans the first tile row from the left until a tile's tag is a BannerItemBean, clicks it
        // and keeps the bean. The loop has no other bound, so that row must hold such a tile.
        for (int i = 0; tile == null; i++) {
            if (tiles.getChildAt(i).getTag() instanceof BannerItemBean) {
                tile = (BannerItemBean) tiles.getChildAt(i).getTag();
                tiles.getChildAt(i).performClick();
            }
        }
        TemplateDetailsActivity details = openNext(home, TemplateDetailsActivity.class);
        // Details load asynchronously; the title is read only once it is non-empty, and is then
        // expected again as the page's title parameter.
        assertTrue("details shown", waitFor(() -> details.titleView.getText().length() > 0));
        String title = details.titleView.getText().toString();

        details.findViewById(R.id.tvCustomer).performClick();
        CustomerOnlineActivity page = openNext(details, CustomerOnlineActivity.class);
        Uri loaded = Uri.parse(loadedPage(page));
        assertEquals(title, loaded.getQueryParameter("title"));
        // The url parameter carries the template's address, recognised by ?id= followed by the
        // clicked tile's template id.
        assertTrue(loaded.toString(), loaded.getQueryParameter("url").contains("?id=" + tile.getTemplateId()));
    }
}
