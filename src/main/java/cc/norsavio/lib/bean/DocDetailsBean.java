package cc.norsavio.lib.bean;

/**
 * Answer of getDocDetails(id): where the content of a cloud document stands.
 */
public class DocDetailsBean extends ResultBean<DocBean> {
}
