package cc.norsavio.lib.bean;

/**
 * Answer of createDoc: the cloud document, with its server id.
 */
public class CreateDocBean extends ResultBean<DocBean> {
}
