package cc.norsavio.lib.bean;

import java.util.List;

/**
 * Answer of getBannerLists: one BannerBean per requested group id.
 */
public class BannerListsBean extends ResultBean<List<BannerBean>> {
}
