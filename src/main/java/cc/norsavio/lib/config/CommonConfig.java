/*
 * Holds app-wide static defaults: a feature-to-VIP-types map that starts empty, the action lists
 * for the document, recycle-bin and folder menus, and two fixed folder entries. The same
 * HandleItem id means different actions in different lists: 1 shares a document but renames a
 * folder. Arrays.asList lists are fixed-size, so items can be replaced but not added or removed.
 */
package cc.norsavio.lib.config;

import cc.norsavio.lib.bean.FolderBean;
import cc.norsavio.viewlib.view.BottomHandleListView.HandleItem;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonConfig {
    /**
     * 功能类型 -> 可用的会员类型; 服务端没有下发时使用
     */
    public static Map<Integer, List<Integer>> defaultVipTypes = new HashMap<>();

    /**
     * 文档的操作: 1 分享, 2 移动, 3 重命名, 5 删除(移入回收站)
     */
    public static List<HandleItem> DOC_HANDLE_LIST = Arrays.asList(new HandleItem(1, "分享"), new HandleItem(2, "移动"),
            new HandleItem(3, "重命名"), new HandleItem(5, "删除"));
    /**
     * 回收站文档的操作: 5 彻底删除, 6 恢复
     */
    public static List<HandleItem> RECYCLE_DOC_HANDLE_LIST = Arrays.asList(new HandleItem(5, "彻底删除"), new HandleItem(6, "恢复"));
    /**
     * 文件夹的操作: 1 重命名, 2 删除
     */
    public static List<HandleItem> FOLDER_HANDLE_LIST = Arrays.asList(new HandleItem(1, "重命名"), new HandleItem(2, "删除"));
    /**
     * 文件夹管理的首项: 回收站(本地文件夹 0)
     */
    public static FolderBean RECYCLE_FOLDER = folder(0, "回收站");
    /**
     * 移动或选择时的首项: 根目录(服务器与本地文件夹 1)
     */
    public static FolderBean ROOT_FOLDER = folder(1, "根目录");

    /**
     * Sets id and local id to one value, so the entry reads the same whether code uses the server
     * id or the local one.
     */
    private static FolderBean folder(long id, String name) {
        FolderBean folder = new FolderBean();
        folder.setId(id);
        folder.setLocalId(id);
        folder.setName(name);
        return folder;
    }
}
