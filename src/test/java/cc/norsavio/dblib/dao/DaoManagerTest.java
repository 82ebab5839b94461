package cc.norsavio.dblib.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules the jobs rest on: one live entity per row, recycle bin, user scoping, folders. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the DAO alone, without the app's start
public class DaoManagerTest {
    private DaoManager dao;

    @Before
    public void setUp() {
        DaoManager.instance = null; // a fresh database for each test
        dao = DaoManager.getInstance(RuntimeEnvironment.getApplication());
        dao.init();
    }

    private static List<String> keys(List<NorsavioLocalDoc> docs) {
        List<String> keys = new ArrayList<>();
        for (NorsavioLocalDoc doc : docs) keys.add(doc.getDocKey());
        return keys;
    }

    @Test
    public void heldEntitiesSeeUpdates() {
        long id = dao.insertDoc("SLIDE1", "演示", 3, 1);
        NorsavioDoc doc = dao.getDoc(id);
        assertNotNull("insertDoc creates the info row", dao.getDocInfo(id));
        dao.updateDocSaved(id, true);
        dao.updateDocSyncFlag(id, true);
        dao.updateServerId(id, 42);
        assertTrue(doc.isSaved());
        assertTrue(doc.isSynced());
        assertEquals(Long.valueOf(42), doc.getServerId());
        dao.updateDocSaved(id, false);
        assertFalse(doc.isSaved());
        assertSame(doc, dao.getDoc("SLIDE1"));
        assertEquals("same key, same doc", id, dao.insertDoc("SLIDE1", "x", 3, 1));
    }

    @Test
    public void localDocRecycleAndRestore() {
        NorsavioLocalDoc doc = dao.addLocalDoc("DOC1", "报告", 2, true, "", 0L, 1, 5, 5, 0, true);
        NorsavioLocalDocInfo info = dao.getLocalDocInfo(doc.getId());
        assertNotNull("addLocalDoc creates the info row", info);
        assertTrue(info.isKdoc());
        dao.setDocHasFile(doc.getId(), true);
        assertTrue(doc.isDownloaded());

        assertSame(doc, dao.updateFolder(doc.getId(), 0L));
        assertEquals(0, doc.getFolderId());
        assertTrue(dao.queryDocs(1, null, null).isEmpty());
        assertSame(doc, dao.queryDocs(0, null, null).get(0));
        assertTrue(dao.hasDoc(doc.getId()));

        assertNotNull(dao.updateFolder(doc.getId(), 1L));
        assertEquals(1, doc.getFolderId());
        assertEquals("[DOC1]", keys(dao.queryDocs(1, null, null)).toString());
        assertTrue(dao.queryDocs(0, null, null).isEmpty());
        assertNull(dao.updateFolder(999, 0L));

        dao.updateDocName(doc.getId(), "新报告");
        assertEquals("新报告", doc.getTitle());
        long imported = dao.insertLocalDoc("SLIDE2", "导入", 3, 1);
        dao.updateLocalDocFormat(imported, "PPTX");
        assertEquals("PPTX", dao.getLocalDocInfo(imported).getSuffix());
    }

    @Test
    public void listsFollowTheCurrentUser() {
        NorsavioUser a = dao.saveUser("A", "a", "", 1);
        assertSame(a, dao.saveUser("A", "a2", "", 1));
        dao.saveUser("B", "b", "", 1);
        dao.insertLocalDoc("NOBODY", "t", 2, 1);
        dao.setCurrentUser("A");
        dao.insertLocalDoc("OF_A", "t", 2, 1);
        dao.addFolder("a-folder", 0, null, 1); // no user: shown to all
        assertEquals("[OF_A, NOBODY]", keys(dao.queryDocs(1, null, null)).toString());

        dao.setCurrentUser("B");
        assertEquals("[NOBODY]", keys(dao.queryDocs(1, null, null)).toString());
        dao.addFolder("b-folder", 7, 2);
        assertEquals(dao.getFolderByName("b-folder"), dao.getFolderByServerId(7));

        dao.saveUser(null); // logout
        assertEquals("[NOBODY]", keys(dao.queryDocs(1, null, null)).toString());
        assertNull("B's folder is hidden", dao.getFolderByName("b-folder"));
        assertNotNull(dao.getFolderByName("a-folder"));
        long owner = dao.getLocalDoc("OF_A").userId;
        assertEquals(a.getId().longValue(), owner);
    }

    @Test
    public void foldersAboveReservedIds() {
        assertEquals("回收站", dao.getFolder(0).getName());
        assertEquals("根目录", dao.getFolder(1).getName());
        NorsavioFolder server = dao.addFolder("云", 10, 100);
        NorsavioFolder local = dao.addFolder("本地", 0, null, 200);
        assertTrue(server.getId() > 1 && local.getId() > 1);

        List<NorsavioFolder> localOnly = dao.getFolders(false);
        assertEquals(1, localOnly.size());
        assertSame(local, localOnly.get(0));

        assertSame(local, dao.updateFolderServerId(local.getId(), 11));
        assertEquals(Long.valueOf(11), local.getServerId());
        assertTrue(dao.getFolders(false).isEmpty());
        dao.renameFolder(server.getId(), "云2");
        assertEquals("云2", server.getName());
        assertSame(server, dao.getFolderByServerId(10));

        dao.deleteFolder(1);
        assertNotNull("reserved folders stay", dao.getFolder(1));
        dao.deleteFolder(server.getId());
        assertNull(dao.getFolder(server.getId()));
        NorsavioFolder next = dao.addFolder("新", 0, null, 300);
        assertTrue(next.getId() > local.getId());
    }
}
