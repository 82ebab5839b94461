package cc.norsavio.lib.bean;

/**
 * Answer of updateDoc: the changed cloud document, with its key k.
 */
public class UpdateDocBean extends ResultBean<DocBean> {
}
