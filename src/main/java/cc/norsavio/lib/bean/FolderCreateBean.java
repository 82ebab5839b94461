package cc.norsavio.lib.bean;

/**
 * Answer of createFolder: the new folder.
 */
public class FolderCreateBean extends ResultBean<FolderBean> {
}
