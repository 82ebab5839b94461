package cn.zallevan.mobile.word;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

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
        cc.norsavio.dblib.dao.DaoManager.instance = null;
        cn.zallevan.mobile.word.dao.DaoManager.instance = null;
        RuntimeEnvironment.getApplication().onCreate();
    }
}
