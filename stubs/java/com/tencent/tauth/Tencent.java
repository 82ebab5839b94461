package com.tencent.tauth;

import android.content.Intent;

/**
 * Stand-in for the Tencent open SDK (QQ share and login, not served by the registries): only the
 * members the app calls. QQ is absent here, so no QQ result ever arrives.
 */
public class Tencent {

    /** Hands a QQ activity result to its listener; false: it was not QQ's. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
