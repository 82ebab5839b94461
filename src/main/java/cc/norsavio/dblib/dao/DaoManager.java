/*
 * Stores users, folders, cloud and local documents, document history and search history in one
 * SQLite database. Tables are created on first open, along with the two reserved folders, and db()
 * opens the database lazily, so no method needs init to be called first. Reads go through list and
 * one, which run a query and pass each row to a per-table Reader that fills the cached entity.
 * Writes go through set and delete, built from values and args. doc and local_doc each pair with
 * an info table whose row reuses the document's id.
 */
package cc.norsavio.dblib.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * desc   : 新数据库管理（用户、文件夹、文档、搜索历史）
 *
 * Every entity is read through one cache, one instance per row: an update made here is seen by
 * the instances callers already hold. All public methods are synchronized, since the migration
 * thread and the UI thread use this at once.
 * Lists are scoped to the current user: rows of that user and rows with no user (userId 0).
 */
public class DaoManager {

    /**
     * onCreate runs only when no database file with this name exists yet.
     */
    public static final String DB_NAME = "norsavio.db";
    public static final int DB_VERSION = 1;

    // 保留文件夹
    public static final long RECYCLE_FOLDER_ID = 0;
    /**
     * The reserved recycle bin (0) and root folder (1) are left out of user folder lookups by the
     * id > 1 filters and are never deleted by deleteFolder.
     */
    public static final long ROOT_FOLDER_ID = 1;

    /**
     * Table names; cache keys are a table name followed by the row id.
     */
    static final String USER = "user", FOLDER = "folder", DOC = "doc", DOC_INFO = "doc_info",
            HISTORY_DOC = "history_doc", LOCAL_DOC = "local_doc", LOCAL_DOC_INFO = "local_doc_info",
            SEARCH = "search";

    // 单例
    public static DaoManager instance;

    /**
     * database stays null until the first db() or init call opens it.
     */
    public SQLiteOpenHelper dbHelper;
    public SQLiteDatabase database;

    // table + id -> entity
    private final Map<String, Object> cache = new HashMap<>();

    /**
     * Turns the cursor's current row into an entity; list calls it once per row.
     */
    private interface Reader<T> {
        T read(Cursor c);
    }

    /**
     * Holds the application context, so the singleton keeps no activity alive.
     */
    public static synchronized DaoManager getInstance(Context context) {
        if (instance == null) {
            instance = new DaoManager(context.getApplicationContext());
        }
        return instance;
    }

    private DaoManager(Context context) {
        dbHelper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // unionId is UNIQUE, so saveUser's insert after a zero-row update cannot create a
                // second row for one unionId.
                db.execSQL("CREATE TABLE user (id INTEGER PRIMARY KEY AUTOINCREMENT, unionId TEXT UNIQUE, nickname TEXT, avatarUrl TEXT, userType INTEGER, isCurrent INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE folder (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, userId INTEGER DEFAULT 0, serverId INTEGER, createTime INTEGER, updateTime INTEGER)");
                db.execSQL("CREATE TABLE doc (id INTEGER PRIMARY KEY AUTOINCREMENT, docKey TEXT, baseKey TEXT, title TEXT, type INTEGER, folderId INTEGER, userId INTEGER DEFAULT 0, serverId INTEGER, filePath TEXT, suffix TEXT, orderId INTEGER,"
                        + " saved INTEGER DEFAULT 0, synced INTEGER DEFAULT 0, modified INTEGER DEFAULT 0, editTime INTEGER, pptx INTEGER DEFAULT 0, prev INTEGER, pos INTEGER, createTime INTEGER, updateTime INTEGER)");
                // Info tables have no AUTOINCREMENT; their id is set to the matching document id
                // on insert.
                db.execSQL("CREATE TABLE doc_info (id INTEGER PRIMARY KEY, templateId INTEGER, outlineId INTEGER, vipEndTime INTEGER)");
                // pageIndex is read back into NorsavioHistoryDoc.index.
                db.execSQL("CREATE TABLE history_doc (id INTEGER PRIMARY KEY AUTOINCREMENT, docId INTEGER, historyId INTEGER, dataKey TEXT, pageIndex INTEGER DEFAULT 0, pos INTEGER, size INTEGER)");
                db.execSQL("CREATE TABLE local_doc (id INTEGER PRIMARY KEY AUTOINCREMENT, docKey TEXT, title TEXT, type INTEGER, folderId INTEGER, userId INTEGER DEFAULT 0, saved INTEGER DEFAULT 0, downloaded INTEGER DEFAULT 0,"
                        + " imported INTEGER DEFAULT 0, edited INTEGER DEFAULT 0, fromTemplate INTEGER DEFAULT 0, orderId INTEGER, createTime INTEGER, updateTime INTEGER)");
                db.execSQL("CREATE TABLE local_doc_info (id INTEGER PRIMARY KEY, suffix TEXT, kdoc INTEGER DEFAULT 0, vipEndTime INTEGER)");
                db.execSQL("CREATE TABLE search (id INTEGER PRIMARY KEY AUTOINCREMENT, keyWord TEXT, type INTEGER, time INTEGER)");
                // 0 回收站，1 根目录；AUTOINCREMENT 让用户文件夹从 2 开始
                long now = System.currentTimeMillis();
                db.insert(FOLDER, null, values("id", RECYCLE_FOLDER_ID, "name", "回收站", "createTime", now, "updateTime", now));
                db.insert(FOLDER, null, values("id", ROOT_FOLDER_ID, "name", "根目录", "createTime", now, "updateTime", now));
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * 打开或创建数据库
     */
    public synchronized void init() {
        if (database == null) {
            // On first use getWritableDatabase creates the tables through onCreate.
            database = dbHelper.getWritableDatabase();
        }
    }

    // ---------------- 用户 ----------------

    /**
     * 按 unionId 新增或更新用户
     */
    public synchronized NorsavioUser saveUser(String unionId, String nickname, String avatarUrl, int userType) {
        // A null or empty unionId stores nothing and returns null.
        if (TextUtils.isEmpty(unionId)) {
            return null;
        }
        ContentValues cv = values("unionId", unionId, "nickname", nickname, "avatarUrl", avatarUrl, "userType", userType);
        // Update first and insert only when no row matched; isCurrent is left as it was for an
        // existing user.
        if (db().update(USER, cv, "unionId = ?", args(unionId)) == 0) {
            db().insert(USER, null, cv);
        }
        // Returns the cached instance, so anyone already holding this user sees the new nickname
        // and avatar.
        return getUserByUnionId(unionId);
    }

    /**
     * 设为当前用户；null 表示退出登录
     */
    public synchronized void saveUser(NorsavioUser user) {
        // Clearing every row first keeps at most one current user; with null nothing is set again,
        // so currentUserId falls back to 0.
        db().update(USER, values("isCurrent", 0), null, null);
        if (user != null) {
            set(USER, userReader, user.id, "isCurrent", 1);
        }
    }

    public synchronized void setCurrentUser(String unionId) {
        // An unknown unionId gives null here, which logs the current user out.
        saveUser(getUserByUnionId(unionId));
    }

    public synchronized NorsavioUser getUserByUnionId(String unionId) {
        return one(USER, userReader, "unionId = ?", unionId);
    }

    public synchronized NorsavioUser getUser(long userId) {
        return one(USER, userReader, "id = ?", userId);
    }

    // 当前用户 id，未登录为 0
    private long currentUserId() {
        // Runs a query on every call; each user-scoped lookup calls it once.
        NorsavioUser user = one(USER, userReader, "isCurrent = 1");
        return user == null ? 0 : user.id;
    }

    // ---------------- 文件夹 ----------------

    public synchronized NorsavioFolder getFolder(long folderId) {
        return one(FOLDER, folderReader, "id = ?", folderId);
    }

    public synchronized NorsavioFolder getFolder(long userId, String name) {
        // Matches exactly the given user, unlike the lookups below, which also accept rows with
        // userId 0.
        return one(FOLDER, folderReader, "id > 1 AND userId = ? AND name = ?", userId, name);
    }

    public synchronized NorsavioFolder getFolderByName(String name) {
        return one(FOLDER, folderReader, "id > 1 AND userId IN (0, ?) AND name = ?", currentUserId(), name);
    }

    public synchronized NorsavioFolder getFolderByServerId(long serverId) {
        return one(FOLDER, folderReader, "id > 1 AND userId IN (0, ?) AND serverId = ?", currentUserId(), serverId);
    }

    /**
     * 当前用户的文件夹；synced=false 只取未同步到服务器的
     */
    public synchronized List<NorsavioFolder> getFolders(boolean synced) {
        // A set serverId marks a folder known to the server; the condition is one of two fixed
        // texts, e.g. synced false gives serverId IS NULL.
        return list(FOLDER, folderReader, "id > 1 AND userId IN (0, ?) AND serverId IS " + (synced ? "NOT NULL" : "NULL"),
                "updateTime DESC, id DESC", currentUserId());
    }

    public synchronized NorsavioFolder addFolder(String name, long userId, Long serverId, long updateTime) {
        // A null serverId stores NULL, which makes getFolders(false) list the folder as unsynced;
        // createTime and updateTime both take updateTime.
        long id = db().insert(FOLDER, null, values("name", name, "userId", userId, "serverId", serverId,
                "createTime", updateTime, "updateTime", updateTime));
        // insert returns -1 on failure, and no row has that id, so the result is then null.
        return getFolder(id);
    }

    /**
     * 新增服务器上已有的文件夹（当前用户）
     */
    public synchronized NorsavioFolder addFolder(String name, long serverId, long time) {
        // serverId is a primitive here, so the stored value is never NULL and the folder lists as
        // synced.
        return addFolder(name, currentUserId(), serverId, time);
    }

    public synchronized NorsavioFolder updateFolderServerId(long folderId, long serverId) {
        return set(FOLDER, folderReader, folderId, "serverId", serverId);
    }

    public synchronized NorsavioFolder renameFolder(long folderId, String name) {
        return set(FOLDER, folderReader, folderId, "name", name, "updateTime", System.currentTimeMillis());
    }

    public synchronized void deleteFolder(long folderId) {
        // Ids 0 and 1 are never deleted.
        if (folderId > ROOT_FOLDER_ID) {
            delete(FOLDER, folderId);
        }
    }

    // ---------------- 编辑器（云）文档 ----------------

    /**
     * 新增文档及其信息行；同 key 已存在时返回原 id
     */
    public synchronized long insertDoc(String key, String title, int type, long folderId) {
        // A document with the same key returns its existing id, whatever title, type or folder is
        // passed; nothing is updated.
        NorsavioDoc doc = getDoc(key);
        if (doc != null) {
            return doc.id;
        }
        long now = System.currentTimeMillis();
        // Owned by the current user, or by 0 when no one is logged in.
        long id = db().insert(DOC, null, values("docKey", key, "title", title, "type", type, "folderId", folderId,
                "userId", currentUserId(), "createTime", now, "updateTime", now));
        // insert gives -1 on failure; the info row is added only for a real id, and -1 is returned
        // as is.
        if (id > 0) {
            db().insert(DOC_INFO, null, values("id", id));
        }
        return id;
    }

    public synchronized long insertSlideDoc(String key, String title, int type, long vipEndTime, long folderId, int templateId, Long outlineId) {
        long id = insertDoc(key, title, type, folderId);
        // Also runs when the key already existed, overwriting that document's template, outline
        // and VIP end time.
        if (id > 0) {
            set(DOC_INFO, docInfoReader, id, "templateId", templateId, "outlineId", outlineId, "vipEndTime", vipEndTime);
        }
        return id;
    }

    public synchronized NorsavioDoc getDoc(long docId) {
        return one(DOC, docReader, "id = ?", docId);
    }

    public synchronized NorsavioDoc getDoc(String key) {
        return one(DOC, docReader, "docKey = ?", key);
    }

    public synchronized NorsavioDocInfo getDocInfo(long docId) {
        return one(DOC_INFO, docInfoReader, "id = ?", docId);
    }

    public synchronized List<NorsavioDoc> queryCloudDocs(long folderId, String keyWord, Integer docType) {
        // A folderId of 0 or below lists the recycle bin; see queryIn.
        return queryIn(DOC, docReader, folderId, keyWord, docType);
    }

    public synchronized void deleteDoc(long docId) {
        // The doc row and its info row share the id, so both go, and each cache entry is dropped.
        delete(DOC, docId);
        delete(DOC_INFO, docId);
    }

    public synchronized void updateServerId(long docId, long serverId) {
        set(DOC, docReader, docId, "serverId", serverId);
    }

    public synchronized void updateDocOrderId(long docId, long orderId) {
        set(DOC, docReader, docId, "orderId", orderId);
    }

    // 扩展名，不含点
    public synchronized void updateDocSuffix(long docId, String suffix) {
        set(DOC, docReader, docId, "suffix", suffix);
    }

    public synchronized void updateDocSyncFlag(long docId, boolean synced) {
        set(DOC, docReader, docId, "synced", synced);
    }

    public synchronized void updateDocSaved(long docId, boolean saved) {
        set(DOC, docReader, docId, "saved", saved);
    }

    /**
     * null counts as false.
     */
    public synchronized void updateDocModified(long docId, Boolean modified) {
        set(DOC, docReader, docId, "modified", Boolean.TRUE.equals(modified));
    }

    public synchronized void updateEditTime(long docId, long editTime) {
        set(DOC, docReader, docId, "editTime", editTime);
    }

    public synchronized void updatePptxState(long docId, boolean pptx) {
        set(DOC, docReader, docId, "pptx", pptx);
    }

    /**
     * A null prev or pos stores NULL.
     */
    public synchronized void updateDocPosition(long docId, Long prev, Long pos) {
        set(DOC, docReader, docId, "prev", prev, "pos", pos);
    }

    public synchronized void updateTitle(long docId, String title) {
        set(DOC, docReader, docId, "title", title, "updateTime", System.currentTimeMillis());
    }

    // 文档归属当前用户
    public synchronized void updateOwner(long docId) {
        set(DOC, docReader, docId, "userId", currentUserId());
    }

    public synchronized void updateDocFolder(long docId, long folderId) {
        set(DOC, docReader, docId, "folderId", folderId, "updateTime", System.currentTimeMillis());
    }

    // ---------------- 历史版本 ----------------

    public synchronized NorsavioHistoryDoc getHistoryDoc(long id) {
        return one(HISTORY_DOC, historyReader, "id = ?", id);
    }

    // 同一文档同一历史版本中已有数据 key 的一条
    public synchronized NorsavioHistoryDoc findHistoryDoc(long docId, Long historyId) {
        // dataKey <> '' skips rows whose dataKey is empty or NULL, since a NULL comparison is
        // never true; of the matches, the highest id wins.
        return one(HISTORY_DOC, historyReader, "docId = ? AND historyId = ? AND dataKey <> ''", docId, historyId);
    }

    public synchronized void updateHistoryMark(long id, String mark) {
        set(HISTORY_DOC, historyReader, id, "dataKey", mark);
    }

    // ---------------- 本地文档 ----------------

    /**
     * 新增本地文档及其信息行
     */
    public synchronized NorsavioLocalDoc addLocalDoc(String key, String title, int docType, boolean saved, String suffix, long vipEndTime,
                                                     long folderId, long createTime, long updateTime, long userId, boolean kdoc) {
        // saved is stored as 1 or 0 through values; insert gives -1 on failure.
        long id = db().insert(LOCAL_DOC, null, values("docKey", key, "title", title, "type", docType, "saved", saved,
                "folderId", folderId, "createTime", createTime, "updateTime", updateTime, "userId", userId));
        if (id <= 0) {
            return null;
        }
        // The info row takes the new document's id, so both rows are found by the same id.
        db().insert(LOCAL_DOC_INFO, null, values("id", id, "suffix", suffix, "kdoc", kdoc, "vipEndTime", vipEndTime));
        return getLocalDoc(id);
    }

    /**
     * 新增当前用户的本地文件（导入或模板下载），由 kdoc 打开
     */
    public synchronized long insertLocalDoc(String key, String title, int docType, long folderId) {
        long now = System.currentTimeMillis();
        // saved and kdoc are set, suffix is empty, vipEndTime is 0, and both times are now.
        NorsavioLocalDoc doc = addLocalDoc(key, title, docType, true, "", 0L, folderId, now, now, currentUserId(), true);
        // -1 tells the caller the insert failed.
        return doc == null ? -1 : doc.id;
    }

    // 本地文件已存在
    public synchronized void setDocHasFile(long docId, boolean hasFile) {
        set(LOCAL_DOC, localDocReader, docId, "downloaded", hasFile);
    }

    public synchronized void setImported(long docId, boolean imported) {
        set(LOCAL_DOC, localDocReader, docId, "imported", imported);
    }

    public synchronized void setLocalEdited(long docId, boolean edited) {
        set(LOCAL_DOC, localDocReader, docId, "edited", edited);
    }

    public synchronized void setLocalDocFromTemplate(long docId, boolean fromTemplate) {
        set(LOCAL_DOC, localDocReader, docId, "fromTemplate", fromTemplate);
    }

    public synchronized void updateLocalDocOrderId(long docId, long orderId) {
        set(LOCAL_DOC, localDocReader, docId, "orderId", orderId);
    }

    // 扩展名，不含点，如 "PPTX"
    public synchronized void updateLocalDocFormat(long docId, String format) {
        set(LOCAL_DOC_INFO, localInfoReader, docId, "suffix", format);
    }

    public synchronized NorsavioLocalDoc getLocalDoc(String key) {
        return one(LOCAL_DOC, localDocReader, "docKey = ?", key);
    }

    public synchronized NorsavioLocalDoc getLocalDoc(long docId) {
        return one(LOCAL_DOC, localDocReader, "id = ?", docId);
    }

    public synchronized NorsavioLocalDocInfo getLocalDocInfo(long docId) {
        return one(LOCAL_DOC_INFO, localInfoReader, "id = ?", docId);
    }

    /**
     * 当前用户某文件夹中的本地文档（folderId <= 0 为回收站）；keyWord、docType 为 null 时不过滤
     */
    public synchronized List<NorsavioLocalDoc> queryDocs(long folderId, String keyWord, Integer docType) {
        return queryIn(LOCAL_DOC, localDocReader, folderId, keyWord, docType);
    }

    public synchronized boolean hasDoc(long docId) {
        // Reading the row also refreshes any cached instance of it.
        return getLocalDoc(docId) != null;
    }

    /**
     * 移动本地文档：0 移入回收站，1 恢复到根目录；文档不存在时返回 null
     */
    public synchronized NorsavioLocalDoc updateFolder(long docId, long folderId) {
        return set(LOCAL_DOC, localDocReader, docId, "folderId", folderId, "updateTime", System.currentTimeMillis());
    }

    public synchronized void updateDocName(long docId, String name) {
        set(LOCAL_DOC, localDocReader, docId, "title", name, "updateTime", System.currentTimeMillis());
    }

    // 彻底删除（回收站中）
    public synchronized void deleteLocalDoc(long docId) {
        delete(LOCAL_DOC, docId);
        delete(LOCAL_DOC_INFO, docId);
    }

    // ---------------- 搜索历史 ----------------

    public synchronized List<NorsavioSearch> getSearchList(int type) {
        return list(SEARCH, searchReader, "type = ?", "time DESC, id DESC", type);
    }

    // 同一关键词只保留最新一条
    public synchronized void insertSearch(String keyWord, int type) {
        // Deleting older rows with this word and type before inserting moves the word to the top
        // of getSearchList, e.g. searching "a", "b", "a" lists "a", "b".
        db().delete(SEARCH, "keyWord = ? AND type = ?", args(keyWord, type));
        db().insert(SEARCH, null, values("keyWord", keyWord, "type", type, "time", System.currentTimeMillis()));
    }

    public synchronized void clearSearch(int type) {
        // Clears only the history of this type.
        db().delete(SEARCH, "type = ?", args(type));
    }

    // ---------------- 内部 ----------------

    private SQLiteDatabase db() {
        // Opening on demand lets any public method come first; callers already hold this object's
        // lock, and Java locks are reentrant, so the synchronized init does not block.
        init();
        return database;
    }

    private <T> List<T> queryIn(String table, Reader<T> reader, long folderId, String keyWord, Integer docType) {
        List<Object> params = new ArrayList<>();
        // A folderId below 0 is clamped to 0, the recycle bin, e.g. -5 becomes 0.
        params.add(Math.max(folderId, RECYCLE_FOLDER_ID));
        params.add(currentUserId());
        String where = "folderId = ? AND userId IN (0, ?)";
        // With folderId 3, keyWord "plan" and docType 2 the filter becomes folderId = ? AND userId
        // IN (0, ?) AND title LIKE ? AND type = ?, bound to 3, the user id, "%plan%" and 2; an
        // empty keyWord or a null docType drops its clause.
        if (!TextUtils.isEmpty(keyWord)) {
            where += " AND title LIKE ?";
            params.add("%" + keyWord + "%");
        }
        if (docType != null) {
            where += " AND type = ?";
            params.add(docType);
        }
        // Newest update first, with ties broken by the higher id.
        return list(table, reader, where, "updateTime DESC, id DESC", params.toArray());
    }

    private <T> List<T> list(String table, Reader<T> reader, String where, String orderBy, Object... params) {
        List<T> result = new ArrayList<>();
        // Null columns select every column, which the Readers need; params become string bind
        // args.
        Cursor c = db().query(table, null, where, args(params), null, null, orderBy);
        try {
            while (c.moveToNext()) {
                result.add(reader.read(c));
            }
        } finally {
            // Closed in finally, so a Reader that throws still releases the cursor.
            c.close();
        }
        return result;
    }

    private <T> T one(String table, Reader<T> reader, String where, Object... params) {
        // Fetches every match and keeps the one with the highest id, so among duplicates the
        // newest row wins.
        List<T> rows = list(table, reader, where, "id DESC", params);
        return rows.isEmpty() ? null : rows.get(0);
    }

    // 更新一行并刷新其缓存实例；行不存在时返回 null
    private <T> T set(String table, Reader<T> reader, long id, Object... keyValues) {
        db().update(table, values(keyValues), "id = ?", args(id));
        // Re-reading through the Reader copies the new column values into the cached instance that
        // callers hold.
        return one(table, reader, "id = ?", id);
    }

    private void delete(String table, long id) {
        db().delete(table, "id = ?", args(id));
        // If a row with this id appears again, its next read starts a new instance.
        cache.remove(table + id);
    }

    // 同一行只保留一个实例
    @SuppressWarnings("unchecked")
    private <T> T cached(String table, Cursor c, T fresh) {
        // The key is the table plus the id, e.g. "doc" and 12 give "doc12".
        String key = table + c.getLong(c.getColumnIndexOrThrow("id"));
        T entity = (T) cache.get(key);
        // The fresh object is kept only for a row not seen before; otherwise it is dropped, and
        // the Reader refills the cached one.
        if (entity == null) {
            entity = fresh;
            cache.put(key, entity);
        }
        return entity;
    }

    /**
     * Each Reader overwrites every field it reads, so a cached instance carries the last values
     * read for those fields.
     */
    private final Reader<NorsavioUser> userReader = c -> {
        NorsavioUser u = cached(USER, c, new NorsavioUser());
        u.id = num(c, "id");
        u.unionId = str(c, "unionId");
        u.nickname = str(c, "nickname");
        u.avatarUrl = str(c, "avatarUrl");
        // userType must not be NULL, since num returns null for NULL and intValue needs a value.
        u.userType = num(c, "userType").intValue();
        return u;
    };

    private final Reader<NorsavioFolder> folderReader = c -> {
        NorsavioFolder f = cached(FOLDER, c, new NorsavioFolder());
        f.id = num(c, "id");
        f.name = str(c, "name");
        f.userId = num(c, "userId");
        f.serverId = num(c, "serverId");
        f.createTime = num(c, "createTime");
        f.updateTime = num(c, "updateTime");
        return f;
    };

    private final Reader<NorsavioDoc> docReader = c -> {
        NorsavioDoc d = cached(DOC, c, new NorsavioDoc());
        d.id = num(c, "id");
        d.docKey = str(c, "docKey");
        d.baseKey = str(c, "baseKey");
        d.title = str(c, "title");
        d.type = num(c, "type").intValue();
        d.folderId = num(c, "folderId");
        d.userId = num(c, "userId");
        d.serverId = num(c, "serverId");
        d.filePath = str(c, "filePath");
        // Stored as 0 or 1; any non-zero value reads as true.
        d.saved = num(c, "saved") != 0;
        d.synced = num(c, "synced") != 0;
        return d;
    };

    private final Reader<NorsavioDocInfo> docInfoReader = c -> {
        NorsavioDocInfo i = cached(DOC_INFO, c, new NorsavioDocInfo());
        i.id = num(c, "id");
        Long templateId = num(c, "templateId");
        // A NULL templateId stays null instead of becoming 0.
        i.templateId = templateId == null ? null : templateId.intValue();
        i.outlineId = num(c, "outlineId");
        return i;
    };

    private final Reader<NorsavioHistoryDoc> historyReader = c -> {
        NorsavioHistoryDoc h = cached(HISTORY_DOC, c, new NorsavioHistoryDoc());
        h.id = num(c, "id");
        h.docId = num(c, "docId");
        h.historyId = num(c, "historyId");
        h.dataKey = str(c, "dataKey");
        // pageIndex defaults to 0 in the table, so it has a value to convert.
        h.index = num(c, "pageIndex").intValue();
        h.pos = num(c, "pos");
        h.size = num(c, "size");
        return h;
    };

    private final Reader<NorsavioLocalDoc> localDocReader = c -> {
        NorsavioLocalDoc d = cached(LOCAL_DOC, c, new NorsavioLocalDoc());
        d.id = num(c, "id");
        d.docKey = str(c, "docKey");
        d.title = str(c, "title");
        d.type = num(c, "type").intValue();
        d.folderId = num(c, "folderId");
        d.userId = num(c, "userId");
        d.saved = num(c, "saved") != 0;
        d.downloaded = num(c, "downloaded") != 0;
        return d;
    };

    private final Reader<NorsavioLocalDocInfo> localInfoReader = c -> {
        NorsavioLocalDocInfo i = cached(LOCAL_DOC_INFO, c, new NorsavioLocalDocInfo());
        i.id = num(c, "id");
        i.suffix = str(c, "suffix");
        i.kdoc = num(c, "kdoc") != 0;
        i.vipEndTime = num(c, "vipEndTime");
        return i;
    };

    private final Reader<NorsavioSearch> searchReader = c -> {
        NorsavioSearch s = cached(SEARCH, c, new NorsavioSearch());
        s.id = num(c, "id");
        s.keyWord = str(c, "keyWord");
        s.type = num(c, "type").intValue();
        s.time = num(c, "time");
        return s;
    };

    private static String str(Cursor c, String column) {
        // getColumnIndexOrThrow throws for a column the query did not return; list selects every
        // column.
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    // 数值列，NULL 为 null
    private static Long num(Cursor c, String column) {
        int i = c.getColumnIndexOrThrow(column);
        // NULL reads as null rather than 0, so callers can tell unset from zero.
        return c.isNull(i) ? null : c.getLong(i);
    }

    private static String[] args(Object... params) {
        String[] result = new String[params.length];
        for (int i = 0; i < params.length; i++) {
            // Every bind value becomes text; SQLite converts it by the column's affinity, so "12"
            // still matches INTEGER id 12.
            result[i] = String.valueOf(params[i]);
        }
        return result;
    }

    // key, value, key, value ...
    private static ContentValues values(Object... keyValues) {
        ContentValues cv = new ContentValues();
        // keyValues must alternate names and values; an odd count throws at keyValues[i + 1].
        for (int i = 0; i < keyValues.length; i += 2) {
            String key = (String) keyValues[i];
            Object value = keyValues[i + 1];
            if (value == null) {
                cv.putNull(key);
            } else if (value instanceof String) {
                cv.put(key, (String) value);
            } else if (value instanceof Boolean) {
                // Booleans are stored as 1 or 0.
                cv.put(key, (Boolean) value ? 1 : 0);
            } else {
                // Any other value must be a Number and is stored as a long, e.g. an int
                // templateId; anything else throws ClassCastException.
                cv.put(key, ((Number) value).longValue());
            }
        }
        return cv;
    }
}
