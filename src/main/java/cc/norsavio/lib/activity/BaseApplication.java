/*
 * Application subclass declaring no members, so it behaves as Application.
 */
package cc.norsavio.lib.activity;

import android.app.Application;

public class BaseApplication extends Application {
}
