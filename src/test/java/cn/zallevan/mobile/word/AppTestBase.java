package cn.zallevan.mobile.word;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cc.norsavio.baselib.api.LocalServer;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.SharedUtils;

/**
 * Each test gets a new application under Robolectric, but static caches and singletons live on from
 * the test before: forget them and start the application again, as a new process would. The app's
 * hosts point at a local port where nothing listens unless a test starts a server.
 */
public abstract class AppTestBase {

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
}
