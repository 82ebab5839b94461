/*
 * Callbacks for template-list actions, including a tapped banner's BannerItemBean.
 */
package cn.zallevan.mobile.word.listener;

import com.telririx.doclib.bean.BannerItemBean;

public interface OnTempItemListener {
    void onTempMore();
    void onCreateDoc();
    void onTempBanner(BannerItemBean bannerItemBean);
    void onSearch();
}
