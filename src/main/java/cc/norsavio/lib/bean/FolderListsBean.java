package cc.norsavio.lib.bean;

import java.util.List;

/**
 * Answer of getFolderLists: the user's cloud folders.
 */
public class FolderListsBean extends ResultBean<List<FolderBean>> {
}
