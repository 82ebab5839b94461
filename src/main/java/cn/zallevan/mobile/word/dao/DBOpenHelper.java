package cn.zallevan.mobile.word.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * desc   : 旧数据库（telririx_docs.db）的打开工具，只供 DaoManager 迁移读取
 *
 * It creates no table and changes none: a fresh install then has no old tables, so
 * DaoManager.isDatabaseReady stays false and nothing is migrated.
 */
public class DBOpenHelper extends SQLiteOpenHelper {

    public DBOpenHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
