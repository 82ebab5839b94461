package stubs.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubs.api.ApiServer.expired;
import static stubs.api.ApiServer.fail;
import static stubs.api.ApiServer.now;
import static stubs.api.ApiServer.ok;

/**
 * Stands in for the cloud folders and documents of the unreachable API server, per user (token).
 * Folder 1 is every user's root; created folders get ids from 2. A document is known by its key k
 * and says where its content stands (mkey, position); the content itself lives in object storage.
 */
class CloudDocs {
    static final long ROOT = 1;

    static class Folder {
        long id;
        long userId;
        String name;
        String createTime;
        String updateTime;

        Map<String, Object> json() {
            Map<String, Object> folder = new LinkedHashMap<>();
            folder.put("id", id);
            folder.put("name", name);
            folder.put("createTime", createTime);
            folder.put("updateTime", updateTime);
            return folder;
        }
    }

    static class Doc {
        long id;
        long userId;
        String k;
        String name;
        int type;
        long folderId = ROOT;
        long position;
        String mkey = "";
        /** 0 = deleted (recycle bin). */
        int status = 1;
        String createTime;
        String updateTime;

        Map<String, Object> json() {
            Map<String, Object> doc = new LinkedHashMap<>();
            doc.put("id", id);
            doc.put("k", k);
            doc.put("name", name);
            doc.put("type", type);
            doc.put("folderId", folderId);
            doc.put("position", position);
            doc.put("mkey", mkey);
            doc.put("status", status);
            doc.put("createTime", createTime);
            doc.put("updateTime", updateTime);
            return doc;
        }
    }

    private final Accounts accounts;
    private final List<Folder> folders = new ArrayList<>();
    private final List<Doc> docs = new ArrayList<>();
    private long nextFolderId = 2;
    private long nextDocId = 1;

    CloudDocs(Accounts accounts) {
        this.accounts = accounts;
    }

    void routes(Map<String, ApiServer.Route> routes) {
        routes.put("api/folder/lists", this::folderLists);
        routes.put("api/folder/create", this::createFolder);
        routes.put("api/folder/update", this::updateFolder);
        routes.put("api/folder/delete", this::deleteFolder);
        routes.put("api/doc/create", this::createDoc);
        routes.put("api/doc/update", this::updateDoc);
        routes.put("api/doc/details", this::docDetails);
        routes.put("api/doc/info", this::docInfo);
    }

    private Folder folder(Accounts.User user, long id) {
        for (Folder folder : folders) {
            if (folder.userId == user.id && folder.id == id) {
                return folder;
            }
        }
        return null;
    }

    private boolean nameTaken(Accounts.User user, String name, Folder except) {
        for (Folder folder : folders) {
            if (folder.userId == user.id && folder != except && folder.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    private Doc doc(Accounts.User user, long id, String k) {
        for (Doc doc : docs) {
            if (doc.userId == user.id && (doc.id == id || doc.k.equals(k))) {
                return doc;
            }
        }
        return null;
    }

    private Object folderLists(ApiServer.Req req) {
        Accounts.User user = accounts.byToken(req.token);
        if (user == null) {
            return expired();
        }
        List<Object> list = new ArrayList<>();
        for (int i = folders.size() - 1; i >= 0; i--) {
            if (folders.get(i).userId == user.id) {
                list.add(folders.get(i).json());
            }
        }
        return ok("获取成功", list);
    }

    private Object createFolder(ApiServer.Req req) {
        Accounts.User user = accounts.byToken(req.token);
        if (user == null) {
            return expired();
        }
        String name = req.get("name");
        if (name.isEmpty()) {
            return fail(40001, "请输入文件夹名称");
        }
        if (nameTaken(user, name, null)) {
            return fail(60030, "文件夹已存在");
        }
        Folder folder = new Folder();
        folder.id = nextFolderId++;
        folder.userId = user.id;
        folder.name = name;
        folder.createTime = now();
        folder.updateTime = folder.createTime;
        folders.add(folder);
        return ok("创建成功", folder.json());
    }

    private Object updateFolder(ApiServer.Req req) {
        Accounts.User user = accounts.byToken(req.token);
        if (user == null) {
            return expired();
        }
        Folder folder = folder(user, req.number("id", -1));
        String name = req.get("name");
        if (folder == null) {
            return fail(30010, "文件夹不存在");
        }
        if (name.isEmpty()) {
            return fail(40001, "请输入文件夹名称");
        }
        if (nameTaken(user, name, folder)) {
            return fail(60030, "文件夹已存在");
        }
        folder.name = name;
        folder.updateTime = now();
        return ok("保存成功", folder.json());
    }

    private Object deleteFolder(ApiServer.Req req) {
        Accounts.User user = accounts.byToken(req.token);
        if (user == null) {
            return expired();
        }
        Folder folder = folder(user, req.number("id", -1));
        if (folder == null) {
            return fail(30010, "文件夹不存在");
        }
        if (req.number("status", 0) != 0) {
            return fail(40001, "无效的状态");
        }
        folders.remove(folder);
        for (Doc doc : docs) {
            if (doc.userId == user.id && doc.folderId == folder.id) {
                doc.folderId = ROOT;
            }
        }
        return ok("删除成功", null);
    }

    /** Whether id names the root or a folder of the user. */
    private boolean isFolder(Accounts.User user, long id) {
        return id == ROOT || folder(user, id) != null;
    }

    private Object createDoc(ApiServer.Req req) {
        Accounts.User user = accounts.byToken(req.token);
        if (user == null) {
            return expired();
        }
        String k = req.get("k");
        if (k.isEmpty()) {
            return fail(40001, "缺少文档标识");
        }
        Doc doc = doc(user, -1, k);
        if (doc != null) {
            return ok("文档已存在", doc.json());
        }
        long folderId = req.number("folderId", ROOT);
        if (!isFolder(user, folderId)) {
            return fail(30010, "文件夹不存在");
        }
        doc = new Doc();
        doc.id = nextDocId++;
        doc.userId = user.id;
        doc.k = k;
        doc.name = req.get("name");
        doc.type = (int) req.number("type", 0);
        doc.folderId = folderId;
        doc.createTime = now();
        doc.updateTime = doc.createTime;
        docs.add(doc);
        return ok("保存成功", doc.json());
    }

    private Object updateDoc(ApiServer.Req req) {
        Accounts.User user = accounts.byToken(req.token);
        if (user == null) {
            return expired();
        }
        Doc doc = doc(user, req.number("id", -1), null);
        if (doc == null) {
            return fail(30020, "文档不存在");
        }
        if (!req.get("folderId").isEmpty()) {
            long folderId = req.number("folderId", -1);
            if (!isFolder(user, folderId)) {
                return fail(30010, "文件夹不存在");
            }
            doc.folderId = folderId;
        }
        if (!req.get("name").isEmpty()) {
            doc.name = req.get("name");
        }
        if (req.params.containsKey("mkey")) {
            doc.mkey = req.get("mkey");
        }
        doc.position = req.number("position", doc.position);
        doc.status = (int) req.number("status", doc.status);
        doc.updateTime = now();
        return ok("保存成功", doc.json());
    }

    private Object docDetails(ApiServer.Req req) {
        Accounts.User user = accounts.byToken(req.token);
        if (user == null) {
            return expired();
        }
        Doc doc = doc(user, req.number("id", -1), null);
        if (doc == null || doc.status == 0) {
            return fail(30020, "文档不存在");
        }
        return ok("获取成功", doc.json());
    }

    /** Answered bare, like a stored object: the document of (unionid, k), or 404. */
    private Object docInfo(ApiServer.Req req) {
        Accounts.User user = accounts.byUnionid(req.get("unionid"));
        Doc doc = user == null ? null : doc(user, -1, req.get("k"));
        return doc == null || doc.status == 0 ? ApiServer.NOT_FOUND : doc.json();
    }
}
