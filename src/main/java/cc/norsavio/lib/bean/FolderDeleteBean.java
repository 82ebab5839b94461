package cc.norsavio.lib.bean;

/**
 * Answer of deleteFolder.
 */
public class FolderDeleteBean extends ResultBean<Object> {
}
