package cc.norsavio.lib.bean;

import java.util.List;

/**
 * Answer of getTemplateLists: one page of templates.
 */
public class TemplateListsBean {
    private int stateCode;
    private String msg;
    private List<TemplateBean> data;

    public int getStateCode() {
        return stateCode;
    }

    public String getMsg() {
        return msg;
    }

    public List<TemplateBean> getData() {
        return data;
    }
}
