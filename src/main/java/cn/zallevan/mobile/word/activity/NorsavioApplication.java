/*
 * Starts the app: it makes sure a stored code id exists, sets up a disk LRU cache capped at 150
 * MB, initialises the shared DAO layer, and then starts the word module's DAO sync.
 */
package cn.zallevan.mobile.word.activity;

import android.text.TextUtils;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.lib.activity.BaseApplication;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cc.norsavio.utilslib.utils.KeyUtils;

public class NorsavioApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // The code id is created only when none is stored, so later launches keep the first value.
        if(TextUtils.isEmpty(SharedUtils.getCodeId(this))){
            SharedUtils.setCodeId(this, KeyUtils.createCode("CODE"));
        }
        //硬盘缓存最大150M
        int MAX_SIZE = 150 * 1024 * 1024;
        DiskLruCacheUtils.initDiskLruCache(getApplicationContext(), "", (long) MAX_SIZE);

        DaoManager.getInstance(this).init();
        cn.zallevan.mobile.word.dao.DaoManager.getInstance(this).startSync(this);
    }
}
