package cn.zallevan.mobile.word;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cc.norsavio.baselib.api.LocalServer;
import cc.norsavio.dblib.dao.NorsavioLocalDoc;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.SharedUtils;
import cn.zallevan.mobile.word.activity.AiSlideActivity;
import cn.zallevan.mobile.word.activity.GenerateActivity;
import cn.zallevan.mobile.word.activity.HomeActivity;
import cn.zallevan.mobile.word.activity.LaunchActivity;
import cn.zallevan.mobile.word.fragment.DocFragment;
import cn.zallevan.mobile.word.fragment.HomeFragment;
import cn.zallevan.mobile.word.fragment.LocalDocFragment;

/**
 * Each test gets a new application under Robolectric, but static caches and singletons live on from
 * the test before: forget them and start the application again, as a new process would. The app's
 * hosts point at a local port where nothing listens unless a test starts a server (ApiServerTestBase).
 * The screens a test opens with open(...) are destroyed after it.
 */
public abstract class AppTestBase {
    protected final Context ctx = RuntimeEnvironment.getApplication();
    /** The screens the test opened, in order. */
    protected final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void restartApp() {
        System.setProperty(LocalServer.PROPERTY, "http://127.0.0.1:9");
        SharedUtils.setPrefs(null);
        UserConfig.userBean = null;
        UserConfig.categories = null;
        if (cc.norsavio.dblib.dao.DaoManager.instance != null) {
            cc.norsavio.dblib.dao.DaoManager.instance.dbHelper.close();
            cc.norsavio.dblib.dao.DaoManager.instance = null;
        }
        if (cn.zallevan.mobile.word.dao.DaoManager.instance != null) {
            cn.zallevan.mobile.word.dao.DaoManager.instance.dbHelper.close();
            cn.zallevan.mobile.word.dao.DaoManager.instance = null;
        }
        cc.norsavio.marklib.web.JsCallbackReceiver.instance = null;
        cc.norsavio.sheetlib.web.JsCallbackReceiver.instance = null;
        RuntimeEnvironment.getApplication().onCreate();
    }

    /**
     * Lets the app run (its main looper, and real time for network answers) until the condition
     * holds; false after 5 s of app time.
     */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        return condition.getAsBoolean();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
    }

    /** The screen as Android starts it from this intent (null: none); destroyed after the test. */
    protected <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** The intent of the screen that `from` started last; it must start cls. */
    protected static Intent startedIntent(Activity from, Class<? extends Activity> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(cls.getSimpleName() + " started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The screen that `from` started last, opened as Android opens it; it must be a cls. */
    protected <T extends Activity> T openNext(Activity from, Class<T> cls) {
        return open(cls, startedIntent(from, cls));
    }

    /** Launches after consent and lets the app run until the launch screen starts home: its intent. */
    protected Intent launchUntilHome() throws Exception {
        SharedUtils.setPrivacy(ctx, true);
        LaunchActivity launch = open(LaunchActivity.class, null);
        assertTrue("home opened", waitFor(() -> shadowOf(launch).peekNextStartedActivity() != null));
        return startedIntent(launch, HomeActivity.class);
    }

    /** launch (a stored user is logged in again) -> home */
    protected HomeActivity launchHome() throws Exception {
        return open(HomeActivity.class, launchUntilHome());
    }

    /** The Home tab of the home screen, once it shows its template tiles. */
    protected static HomeFragment homeTab(HomeActivity home) throws Exception {
        HomeFragment fragment = (HomeFragment) home.fragments[0];
        assertTrue("tiles shown", waitFor(() -> fragment.templateLayout.getChildCount() > 0));
        return fragment;
    }

    /** home -> Home tab -> AI PPT -> a topic -> 生成: the outline screen, as the user opens it. */
    protected GenerateActivity openAiPptOutline(String topic) throws Exception {
        HomeActivity home = launchHome();
        homeTab(home);
        home.findViewById(R.id.llAiPPT).performClick();
        AiSlideActivity ai = openNext(home, AiSlideActivity.class);
        ai.themeEdit.setText(topic);
        ai.findViewById(R.id.llAiGenerate).performClick();
        return openNext(ai, GenerateActivity.class);
    }

    /** home -> Docs tab -> Local page, once the Cloud page has loaded and the Local page has its list. */
    protected static DocFragment openDocsTab(HomeActivity home) throws Exception {
        home.findViewById(R.id.btnDoc).performClick();
        DocFragment docs = (DocFragment) home.fragments[1];
        assertTrue("cloud page shown", waitFor(() -> docs.cloudFragment.loaded));
        docs.tabLayout.getTabAt(1).select();
        assertTrue("local page shown", waitFor(() -> docs.localFragment.adapter != null));
        return docs;
    }

    /** The titles a local list shows, in order. */
    protected static List<String> titles(LocalDocFragment fragment) {
        List<String> titles = new ArrayList<>();
        for (NorsavioLocalDoc doc : fragment.docs) {
            titles.add(doc.getTitle());
        }
        return titles;
    }

    /** The row of a document as the local list shows it (after the banner, if any). */
    protected static View row(LocalDocFragment fragment, String title) throws Exception {
        View[] found = new View[1];
        assertTrue("row " + title, waitFor(() -> {
            int index = titles(fragment).indexOf(title);
            RecyclerView.ViewHolder holder = index < 0 ? null
                    : fragment.recyclerView.findViewHolderForAdapterPosition(index + fragment.adapter.getBannerCount());
            found[0] = holder == null ? null : holder.itemView;
            return found[0] != null && title.equals(((TextView) found[0].findViewById(R.id.tvDocName)).getText().toString());
        }));
        return found[0];
    }

    protected static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The positive button of the latest dialog, and what it posts. */
    protected static void confirmDialog() {
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The database an old version of the app left (telririx_docs.db), open: its tables, user 7 (with this
     * unionId) and the user's root and recycle folders; the test adds its files and docs and closes it.
     */
    protected SQLiteDatabase oldDatabase(String unionId) {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(ctx.getDatabasePath("telririx_docs.db"), null);
        old.execSQL("CREATE TABLE user (ID INTEGER PRIMARY KEY, unionID TEXT, nickname TEXT, userType INTEGER, imgId INTEGER)");
        old.execSQL("CREATE TABLE images (ID INTEGER PRIMARY KEY, url TEXT)");
        old.execSQL("CREATE TABLE folder (ID INTEGER PRIMARY KEY, name TEXT, createTime INTEGER, updateTime INTEGER, userId INTEGER, cloudId INTEGER)");
        old.execSQL("CREATE TABLE file (ID INTEGER PRIMARY KEY, fileName TEXT)");
        old.execSQL("CREATE TABLE docs (ID INTEGER PRIMARY KEY, title TEXT, status INTEGER, type INTEGER, kdocId TEXT, kgroupId TEXT, kopenfileid TEXT,"
                + " folderId INTEGER, createTime INTEGER, updateTime INTEGER, userId INTEGER, fileId INTEGER, syncStatus INTEGER DEFAULT 0)");
        old.execSQL("INSERT INTO user VALUES (7, ?, '小李', 1, 1)", new Object[]{unionId});
        old.execSQL("INSERT INTO images VALUES (1, '')");
        old.execSQL("INSERT INTO folder VALUES (1, '根目录', 0, 0, 7, NULL), (2, '回收站', 0, 0, 7, NULL)");
        return old;
    }

    /** Lets the started app run until it has migrated that many docs of the old database. */
    protected void assertMigrated(int docs) throws Exception {
        SQLiteDatabase check = SQLiteDatabase.openDatabase(ctx.getDatabasePath("telririx_docs.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertTrue("migrated", waitFor(() -> {
            android.database.Cursor c = check.rawQuery("SELECT COUNT(*) FROM docs WHERE syncStatus = 1", null);
            c.moveToFirst();
            int done = c.getInt(0);
            c.close();
            return done == docs;
        }));
        check.close();
    }

    /** Back on a screen (from another screen or app): it pauses and resumes. */
    protected void resume(Activity activity) {
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == activity) {
                controller.pause().resume();
            }
        }
    }
}
