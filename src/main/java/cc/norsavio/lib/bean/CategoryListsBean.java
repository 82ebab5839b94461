package cc.norsavio.lib.bean;

import java.util.List;

/**
 * Answer of getCategoryLists.
 */
public class CategoryListsBean extends ResultBean<List<CategoryBean>> {
}
