/*
 * Migrates users, folders and documents from an older SQLite database, opened through
 * DBOpenHelper, into the store reached through cc.norsavio.dblib.dao.DaoManager. startSync runs
 * only when the old database has more than three tables, and then runs syncUsers, syncFolders and
 * syncDocs in that order on one background thread. The order matters because the folder and
 * document steps resolve local user ids through userIdCache, and syncUsers fills that cache by
 * unionId. Each folder or document that is copied is flagged in the old database, and the select
 * queries exclude flagged rows. For each document, syncDocs stores the old doc ID under a key, and
 * restoreDoc later reads that key to copy the file and JSON data into place.
 */
package cn.zallevan.mobile.word.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cc.norsavio.dblib.dao.NorsavioFolder;
import cc.norsavio.dblib.dao.NorsavioLocalDoc;
import cc.norsavio.dblib.dao.NorsavioUser;
import cc.norsavio.doc.base.utils.DocUtils;
import cc.norsavio.lib.config.ProjectConfig;
import cc.norsavio.lib.utils.MarkUtils;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cc.norsavio.utilslib.utils.FileUtils;
import cc.norsavio.utilslib.utils.KeyUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * desc   : 数据库管理工具类
 *
 */

public class DaoManager {


    // 当前最新的版本
    public static final int DB_VERSION = 2;
    // 数据库名字
    public static final String DB_NAME = "telririx_docs.db";

    // 数据库
    public SQLiteDatabase database;
    // 通过 DBOpenHelper 获得
    public DBOpenHelper dbHelper;

    // 单例
    public static DaoManager instance;

    /**
     * Maps an old-database unionId to the local user id in the new store. It is created lazily on
     * first insert, and the first id cached for a unionId is kept.
     */
    public Map<String, Long> userIdCache;

    /**
     * 获取单例
     *
     * @return
     */
    public static DaoManager getInstance(Context context) {
        // The instance is built on the first call only. Later calls return that instance and
        // ignore their context argument.
        if (instance == null) {
            synchronized (DaoManager.class) {
                if (instance == null) {
                    instance = new DaoManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 缓存用户ID
     *
     * @param norsavioUser
     * @param unionId
     */
    public final void cacheUserId(NorsavioUser norsavioUser, String unionId) {
        // Skips a null user or an empty unionId, so no key is ever cached without a user behind
        // it.
        if ( norsavioUser == null || TextUtils.isEmpty(unionId) ) {
            return;
        }
        if ( userIdCache == null ) {
            userIdCache = new HashMap<>();
        }
        // Keeps an existing entry, so a second lookup of the same unionId never replaces the first
        // id.
        if (!userIdCache.containsKey(unionId)) {
            userIdCache.put(unionId, norsavioUser.getId());
        }
    }

    /**
     * Returns userId, title, type and fileName for one old doc, all read as strings. It returns
     * null for an id of zero or less, for an unavailable database, or when there is no row.
     * Because of the inner join, a doc whose fileId matches no file row also gives null.
     */
    public final Map queryDocInfo(long localDocId) {
        if ( localDocId <= 0 ) {
            return null;
        }
        database = dbHelper.getReadableDatabase();
        Map docInfo = null;
        if ( database != null ) {
            Cursor cursor = database.rawQuery("select docs.userId,docs.title,docs.type,file.fileName from docs inner join file on docs.fileId=file.ID where docs.ID = ?",
                    new String[]{String.valueOf(localDocId)});
            if ( cursor != null ) {
                if ( cursor.moveToFirst() ) {
                    docInfo = new HashMap();
                    docInfo.put("userId", cursor.getString(0));
                    docInfo.put("title", cursor.getString(1));
                    docInfo.put("type", cursor.getString(2));
                    docInfo.put("fileName", cursor.getString(3));
                }
                cursor.close();
            }
        }
        return docInfo;
    }

    /**
     * Maps old type codes to the extension used for files under assets/doc; codes come in pairs,
     * e.g. 3 and 4 both give ".docx". Codes outside 1 to 10 give "", so the built path has no
     * extension.
     */
    public final String getFileSuffix(int doctype) {
        if ( doctype == 1 || doctype == 2 ) {
            return ".xlsx";
        } else if ( doctype == 3 || doctype == 4 ) {
            return ".docx";
        } else if ( doctype == 5 || doctype == 6 ) {
            return ".pptx";
        } else if ( doctype == 7 || doctype == 8 ) {
            return ".pdf";
        } else if ( doctype == 9 ) {
            return ".png";
        } else if ( doctype == 10 ) {
            return ".txt";
        }
        return "";
    }

    /**
     * Returns 0 when the cache is absent, the unionId is empty, or the key is unknown. Callers
     * treat any value of zero or less as a signal to look the user up in the new store.
     */
    public final long getCachedUserId(String unionId) {
        if ( userIdCache == null ) {
            return 0;
        }
        if ( !TextUtils.isEmpty(unionId) && userIdCache.containsKey(unionId) ) {
            return userIdCache.get(unionId);
        }
        return 0;
    }

    /**
     * 数据库是否就绪
     *
     * @return
     */
    public final boolean isDatabaseReady() {
        // Counts rows of type "table" in sqlite_master; for example, four tables gives ready and
        // three does not. Any exception, including failure to open the database, leaves the result
        // false.
        boolean isReady = false;
        try {
            database = dbHelper.getReadableDatabase();
            Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ?", new String[]{"table"});
            cursor.moveToFirst();
            int tableCount = cursor.getInt(0);
            cursor.close();
            if ( tableCount > 3 ) {
                isReady = true;
            }
        } catch (Exception e) {

        }
        return isReady;
    }

    /**
     * 开始同步
     *
     * @param context
     */
    public void startSync(Context context) {
        // The three steps run in sequence on a new thread, and startSync returns at once. When the
        // database is not ready, nothing is started.
        if (isDatabaseReady()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    syncUsers(context);
                    syncFolders(context);
                    syncDocs(context);
                }
            }).start();
        }
    }

    /**
     * 还原文档信息
     *
     * @param norsavioLocalDoc
     */
    public boolean restoreDoc(Context context, NorsavioLocalDoc norsavioLocalDoc) {
        // Returns true when there is nothing to restore. It returns false only when a pending
        // record exists but its old row or fields are missing; otherwise the result comes from the
        // copy below.
        if ( norsavioLocalDoc == null || !isDatabaseReady() ) {
            return true;
        }
        // The pending old doc ID is read first from DiskLruCache and then from shared preferences.
        // Both use the key SYNC_MODE + "_" + docKey, the same form syncDocs writes with its
        // generated tag.
        String localDocId = DiskLruCacheUtils.read(context, ProjectConfig.SYNC_MODE + "_" + norsavioLocalDoc.getDocKey());
        if (TextUtils.isEmpty(localDocId)) {
            localDocId = SharedUtils.getPrefString(context, ProjectConfig.SYNC_MODE + "_" + norsavioLocalDoc.getDocKey());
        }
        // 没有待还原的记录
        if ( TextUtils.isEmpty(localDocId) ) {
            return true;
        }
        // The stored value comes from String.valueOf(long) in syncDocs, so Long.valueOf parses it
        // back to the old docs.ID.
        Map docInfo = queryDocInfo(Long.valueOf(localDocId));
        if ( docInfo == null || !docInfo.containsKey("userId") || !docInfo.containsKey("title")
                || !docInfo.containsKey("type") || !docInfo.containsKey("fileName")) {
            return false;
        }
        String userId = (String) docInfo.get("userId");
        String title = (String) docInfo.get("title");
        String typeStr = (String) docInfo.get("type");
        String fileName = (String) docInfo.get("fileName");
        if ( TextUtils.isEmpty(userId) || TextUtils.isEmpty(title) || TextUtils.isEmpty(fileName) || TextUtils.isEmpty(typeStr) ) {
            return false;
        }
        boolean restoreResult = true;
        boolean fileRestored = false;
        Integer type = Integer.valueOf(typeStr);
        String dbDocsPath = context.getFilesDir().getPath() + "/assets/doc/";
        String dbDocJsonsPath = context.getFilesDir().getPath() + "/assets/doc/json/";
        // The path is built the same way as in syncDocs. For example, userId "5", title "a/b" and
        // type 3 give files/assets/doc/user_5/a-b.docx; slashes are replaced so a title never adds
        // directories.
        String docFilePath =  dbDocsPath + "user_" + userId + "/" + title.replaceAll("/", "-") + getFileSuffix(type);
        if ( FileUtils.isFileExists(docFilePath) ) { // 文档存在
            // The target directory comes from the new doc type plus a docKey subdirectory. It is
            // created if absent, and an existing target file is not overwritten.
            String docPath = DocUtils.getDocDir(context, norsavioLocalDoc.getType());
            if ( !TextUtils.isEmpty(docPath)) {
                docPath += norsavioLocalDoc.getDocKey() + "/";
                if ( !FileUtils.isDirExists(docPath) ) {
                    FileUtils.createDir(docPath);
                }
                // 拷贝文档
                String docSavePath = docPath + norsavioLocalDoc.getTitle() + DocUtils.getDocSuffix(norsavioLocalDoc.getType());
                if (!FileUtils.isFileExists(docSavePath)) {
                    FileUtils.copyFile(docFilePath, docSavePath);
                }
                // For types without JSON data, a file found here counts as restored. For types 1,
                // 3 and 7, the JSON branch below decides the result.
                if ( type != 1 && type != 3 && type != 7 ) {
                    fileRestored = true;
                }
            }
        }
        // Types 1, 3 and 7 have JSON under assets/doc/json/fileName. For type 1 the text is stored
        // unchanged under docKey. For types 3 and 7, the "data" string is run through
        // MarkUtils.parseMarkData and re-serialized before storing.
        if ( type == 1 || type == 3 || type == 7 ) { // 带 json 数据的文档
            String jsonFilePath = dbDocJsonsPath + fileName;
            if ( FileUtils.isFileExists(jsonFilePath) ) { // json 文件存在
                String jsonStr = FileUtils.readFile(jsonFilePath, "utf-8").toString();
                if (!TextUtils.isEmpty(jsonStr)) {
                    if (type == 1) {
                        DiskLruCacheUtils.write(context, norsavioLocalDoc.getDocKey(), jsonStr);
                    } else {
                        Gson gson = new Gson();
                        Map jsonMap = gson.fromJson(jsonStr, Map.class);
                        String jsonMapData = (String) jsonMap.get("data");
                        if (!TextUtils.isEmpty(jsonMapData)) {
                            Map<String, Object> markJsonMap = MarkUtils.parseMarkData(jsonMapData);
                            if ( markJsonMap != null ) {
                                DiskLruCacheUtils.write(context, norsavioLocalDoc.getDocKey(), gson.toJson(markJsonMap));
                            }
                        }
                    }
                } else {
                    // When the JSON file is empty, the result falls back to fileRestored, which
                    // stays false for types 1, 3 and 7.
                    restoreResult = fileRestored;
                }
            } else {
                restoreResult = fileRestored;
            }
        } else {
            // For other types the result is only whether the document file was found. For example,
            // type 4 with its .docx present gives true.
            restoreResult = fileRestored;
        }
        // On success both stores get an empty string under the pending key, so a later call
        // returns true at the empty-record check.
        if ( restoreResult ) { // 同步成功
            DiskLruCacheUtils.write(context, ProjectConfig.SYNC_MODE + "_" + norsavioLocalDoc.getDocKey(), "");
            SharedUtils.saveStringAsync(context, ProjectConfig.SYNC_MODE + "_" + norsavioLocalDoc.getDocKey(), "");
        }
        return restoreResult;
    }

    /**
     * 文档同步
     *
     * @param context
     */
    public final void syncDocs(Context context) {
        if (context == null) {
            return;
        }
        // Any exception stops processing of the remaining rows and is swallowed by the catch
        // below.
        try {
            database = dbHelper.getReadableDatabase();
            if (database != null) {
                // Only rows with syncStatus 0 are selected. The inner joins drop docs whose file,
                // folder or user row is missing.
                Cursor cursor = database.rawQuery("select docs.ID,docs.title,docs.status,docs.type,docs.kdocId,docs.kgroupId,docs.kopenfileid,docs.folderId,docs.createTime,docs.updateTime,docs.userId,user.unionID,file.fileName,folder.name from docs inner join file on docs.fileId=file.ID inner join folder on docs.folderId=folder.ID inner join user on docs.userId=user.ID where docs.syncStatus=0",
                        null);
                if (cursor != null) {
                    String dbDocsPath = context.getFilesDir().getPath() + "/assets/doc/";
                    String dbDocJsonsPath = context.getFilesDir().getPath() + "/assets/doc/json/";
                    while (cursor.moveToNext()) {
                        long localDocId = cursor.getLong(0);
                        String title = cursor.getString(1);
                        int status = cursor.getInt(2);
                        int type = cursor.getInt(3);
                        String kdocId = cursor.getString(4);
                        String kgroupId = cursor.getString(5);
                        String kopenfileid = cursor.getString(6);
                        int folderId = cursor.getInt(7);
                        long createTime = cursor.getLong(8);
                        long updateTime = cursor.getLong(9);
                        long userId = cursor.getLong(10);
                        String unionId = cursor.getString(11);
                        String fileName = cursor.getString(12);
                        String folderName = cursor.getString(13);
                        // The user id comes from the cache, or else from the new store by unionId.
                        // It stays 0 when the unionId is empty or no user is found.
                        long localUserId = getCachedUserId(unionId);
                        if ( !TextUtils.isEmpty(unionId) && localUserId <= 0 ) {
                            NorsavioUser norsavioUser = cc.norsavio.dblib.dao.DaoManager.getInstance(context).getUserByUnionId(unionId);
                            cacheUserId(norsavioUser, unionId);
                            localUserId = norsavioUser == null ? 0 : norsavioUser.getId();
                        }
                        int docType = 0;
                        String tag = "";
                        NorsavioFolder norsavioFolder = null;
                        // Old folders 1 and 2 map to fixed targets: 1 becomes 1 and 2 becomes 0.
                        // Other ids are found in the new store by user and name, with 1 used when
                        // no folder is found. For example, old folder 7 named "Work" with no match
                        // goes to 1.
                        if (folderId > 2) {
                            norsavioFolder = cc.norsavio.dblib.dao.DaoManager.getInstance(context).getFolder(localUserId, folderName);
                        }
                        Boolean hasFile = false;
                        // 旧库文档类型转换为新库文档类型
                        if ( type == 1 || type == 2 ) {
                            tag = KeyUtils.createKey("SHEET");
                            docType = 4;
                        } else if (type == 3) {
                            tag = KeyUtils.createKey("DOC");
                            docType = 1;
                        } else if (type == 4) {
                            tag = KeyUtils.createKey("DOC");
                            docType = 2;
                        } else if (type == 5 || type == 6) {
                            tag = KeyUtils.createKey("SLIDE");
                            docType = 3;
                        } else if (type == 7 || type == 8) {
                            tag = KeyUtils.createKey("PDF");
                            docType = 5;
                        } else if (type == 9) {
                            tag = KeyUtils.createKey("DRAW");
                            docType = 6;
                        } else if (type == 10) {
                            tag = KeyUtils.createKey("TXT");
                            docType = 9;
                        }
                        // The pending record is written to both stores before any insert, and it
                        // is written even if the doc is not added below. restoreDoc reads it under
                        // SYNC_MODE + "_" + key.
                        DiskLruCacheUtils.write(context, ProjectConfig.SYNC_MODE + "_" + tag, String.valueOf(localDocId));
                        SharedUtils.saveStringAsync(context, ProjectConfig.SYNC_MODE + "_" + tag, String.valueOf(localDocId));
                        // 判断文档是否存在
                        if (userId > 0 && !TextUtils.isEmpty(title) && FileUtils.isFileExists(dbDocsPath + "user_" + userId + "/" + title.replaceAll("/", "-") + getFileSuffix(type))) {
                            hasFile = true;
                        }
                        // Types that carry JSON are added when either the document file or the
                        // JSON file exists. Their last addLocalDoc argument is false, while the
                        // other branches pass true.
                        if (type == 1 || type == 3 || type == 7) {
                            Boolean isJsonExist = FileUtils.isFileExists(dbDocJsonsPath + fileName);
                            if ( hasFile || isJsonExist ) {
                                // The fourth argument is true only when the old status is 1 and
                                // the file exists.
                                NorsavioLocalDoc localDoc = cc.norsavio.dblib.dao.DaoManager.getInstance(context).addLocalDoc(tag, title, docType, status == 1 && hasFile, "", 0L, folderId == 1 ? 1 : (folderId == 2 ? 0 : (norsavioFolder == null ? 1 : norsavioFolder.getId())), createTime, updateTime, localUserId, false);
                                if ( localDoc != null ) {
                                    if (hasFile) {
                                        cc.norsavio.dblib.dao.DaoManager.getInstance(context).setDocHasFile(localDoc.getId(), true);
                                    }
                                    // The old row is flagged only after addLocalDoc returns a doc.
                                    // Otherwise it keeps syncStatus 0 and is picked up again by
                                    // the next startSync.
                                    markDocSynced(localDocId);
                                }
                            }
                        } else if (type == 2 || type == 4 || type == 6 || type == 8) {
                            NorsavioLocalDoc localDoc = cc.norsavio.dblib.dao.DaoManager.getInstance(context).addLocalDoc(tag, title, docType, status == 1 && hasFile, "", 0L, folderId == 1 ? 1 : (folderId == 2 ? 0 : (norsavioFolder == null ? 1 : norsavioFolder.getId())), createTime, updateTime, localUserId, true);
                            if ( localDoc != null ) {
                                if (hasFile) {
                                    cc.norsavio.dblib.dao.DaoManager.getInstance(context).setDocHasFile(localDoc.getId(), true);
                                }
                                markDocSynced(localDocId);
                            }
                        } else if ( type == 9 ) {
                            // Images are added only when the file exists, and are then always
                            // marked as having a file.
                            if ( hasFile ) {
                                NorsavioLocalDoc localDoc = cc.norsavio.dblib.dao.DaoManager.getInstance(context).addLocalDoc(tag, title, docType, true, "", 0L, folderId == 1 ? 1 : (folderId == 2 ? 0 : (norsavioFolder == null ? 1 : norsavioFolder.getId())), createTime, updateTime, localUserId, true);
                                if ( localDoc != null ) {
                                    cc.norsavio.dblib.dao.DaoManager.getInstance(context).setDocHasFile(localDoc.getId(), true);
                                    markDocSynced(localDocId);
                                }
                            }
                        } else if ( type == 10 ) {
                            // Text documents follow the image rule: they are added only when the
                            // file exists.
                            if ( hasFile ) {
                                NorsavioLocalDoc localDoc = cc.norsavio.dblib.dao.DaoManager.getInstance(context).addLocalDoc(tag, title, docType, true, "", 0L, folderId == 1 ? 1 : (folderId == 2 ? 0 : (norsavioFolder == null ? 1 : norsavioFolder.getId())), createTime, updateTime, localUserId, true);
                                if ( localDoc != null ) {
                                    cc.norsavio.dblib.dao.DaoManager.getInstance(context).setDocHasFile(localDoc.getId(), true);
                                    markDocSynced(localDocId);
                                }
                            }
                        }
                    }
                    cursor.close();
                }
            }
        } catch (Exception e){

        }
    }

    /**
     * 文档目录同步
     *
     * @param context
     */
    public final void syncFolders(Context context) {
        if ( context == null ) {
            return;
        }
        try {
            database = dbHelper.getReadableDatabase();
            if ( database != null ) {
                // Folders 1 and 2 are excluded because syncDocs maps them to fixed targets. A null
                // cloudId marks a folder not yet copied, since markFolderSynced sets it to 1.
                Cursor cursor = database.rawQuery("select folder.ID,folder.name,folder.createTime,folder.updateTime,user.unionID from folder inner join user on folder.userId=user.ID where folder.ID>2 and folder.cloudId is null",
                        null);
                if ( cursor != null ) {
                    while ( cursor.moveToNext() ) {
                        long localFolderId = cursor.getLong(0);
                        String folderName = cursor.getString(1);
                        long createTime = cursor.getLong(2);
                        long updateTime = cursor.getLong(3);
                        String unionId = cursor.getString(4);
                        // Rows without a unionId or a name are skipped and stay unflagged, so
                        // later runs select them again.
                        if ( TextUtils.isEmpty(unionId) || TextUtils.isEmpty(folderName) ) {
                            continue;
                        }
                        long localUserId = getCachedUserId(unionId);
                        if ( localUserId <= 0 ) {
                            NorsavioUser norsavioUser = cc.norsavio.dblib.dao.DaoManager.getInstance(context).getUserByUnionId(unionId);
                            cacheUserId(norsavioUser, unionId);
                            localUserId = norsavioUser == null ? 0 : norsavioUser.getId();
                        }
                        // If the user was not found, the folder is added with user id 0. The old
                        // row is flagged without checking what addFolder returned.
                        cc.norsavio.dblib.dao.DaoManager.getInstance(context).addFolder(folderName, localUserId, null, updateTime);
                        markFolderSynced(localFolderId);
                    }
                    cursor.close();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * 用户同步
     *
     * @param context
     */
    public final void syncUsers(Context context) {
        if ( context == null ) {
            return;
        }
        try {
            database = dbHelper.getReadableDatabase();
            if (database != null) {
                // The inner join with images leaves out users without an image row. No flag is
                // set, so each run saves every matching user again.
                Cursor cursor = database.rawQuery("select user.unionID,user.nickname,user.userType,images.url from user inner join images on user.imgId=images.ID",
                        null);
                if ( cursor != null ) {
                    while ( cursor.moveToNext() ) {
                        String unionId = cursor.getString(0);
                        String nickname = cursor.getString(1);
                        int userType = cursor.getInt(2);
                        String userAvatar = cursor.getString(3);
                        if ( !TextUtils.isEmpty(unionId) ) {
                            // 旧库用户类型 2 -> 2，1 -> 3，其余 -> 1
                            int localUserType = 1;
                            if ( userType == 2 ) {
                                localUserType = 2;
                            } else if ( userType == 1 ){
                                localUserType = 3;
                            }
                            // The saved user's id is cached by unionId for the folder and doc
                            // steps that follow; a null result is not cached.
                            NorsavioUser norsavioUser = cc.norsavio.dblib.dao.DaoManager.getInstance(context).saveUser(unionId, nickname, userAvatar, localUserType);
                            cacheUserId(norsavioUser, unionId);
                        }
                    }
                    cursor.close();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * 标记文档已同步
     *
     * @param localDocID
     */
    public final void markDocSynced(long localDocID) {
        try {
            database = dbHelper.getWritableDatabase();
            // The id is a long, so the concatenated statement holds only digits. A failure is
            // swallowed and leaves syncStatus 0, so the doc is retried.
            database.execSQL("update docs set syncStatus=1 where ID=" + localDocID);
        } catch (Exception e) {

        }
    }

    /**
     * 标记目录已同步
     *
     * @param localFolderId
     */
    public final void markFolderSynced(long localFolderId) {
        try {
            database = dbHelper.getWritableDatabase();
            // cloudId = 1 is only the flag that the syncFolders query tests with "cloudId is
            // null".
            database.execSQL("update folder set cloudId=1 where ID=" + localFolderId);
        } catch (Exception e) {

        }
    }

    /**
     * 初始化
     *
     * @param context
     */
    public DaoManager(Context context) {
        // No database is opened here. Each method calls getReadableDatabase or getWritableDatabase
        // on the helper when it runs and stores the result in the shared database field.
        if (dbHelper == null) {
            dbHelper = new DBOpenHelper(context, DB_NAME, DB_VERSION);
        }
    }

}
