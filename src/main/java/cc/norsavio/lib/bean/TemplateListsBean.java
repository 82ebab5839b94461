package cc.norsavio.lib.bean;

import java.util.List;

/**
 * Answer of getTemplateLists: one page of templates.
 */
public class TemplateListsBean extends ResultBean<List<TemplateBean>> {
}
