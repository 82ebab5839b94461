package cc.norsavio.lib.bean;

/**
 * Answer of updateFolder: the renamed folder.
 */
public class FolderUpdateBean extends ResultBean<FolderBean> {
}
