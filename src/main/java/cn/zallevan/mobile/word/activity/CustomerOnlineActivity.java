/*
 * Builds the address of the customer-service web page from the stored customer URL. The logged-in
 * user's identity is added as query parameters, and so are the details of the item being asked
 * about when the caller passed an "articleData" extra.
 */
package cn.zallevan.mobile.word.activity;

import android.net.Uri;
import android.text.TextUtils;

import cc.norsavio.customerlib.bean.CustomerArticleDataBean;
import cc.norsavio.customerlib.utils.SharedCustomerUtils;
import cc.norsavio.lib.bean.UserBean;
import cc.norsavio.lib.config.UserConfig;

import cn.zallevan.mobile.word.R;

/**
 * 在线客服: 项目配置的客服页(customerUrl), 带上登录用户和咨询内容("articleData", 如模板)
 */
public class CustomerOnlineActivity extends MyWebBrowseActivity {

    @Override
    public void initData() {
        String customerUrl = SharedCustomerUtils.getCustomerUrl(this);
        // buildUpon keeps any query already in the stored URL, so the new parameters come after
        // it.
        Uri.Builder builder = Uri.parse(customerUrl).buildUpon();
        UserBean user = UserConfig.userBean;
        if (user != null) {
            // The user parameters are added only while a user is logged in.
            appendParam(builder, "unionid", user.getUnionid());
            appendParam(builder, "nickname", user.getNickname());
        }
        CustomerArticleDataBean article = (CustomerArticleDataBean) getIntent().getSerializableExtra("articleData");
        if (article != null) {
            appendParam(builder, "title", article.title);
            appendParam(builder, "desc", article.desc);
            appendParam(builder, "picture", article.picture);
            appendParam(builder, "note", article.note);
            appendParam(builder, "url", article.url);
        }
        // The result goes into the inherited url field. appendQueryParameter has already
        // percent-encoded each value.
        url = builder.build().toString();
    }

    @Override
    public void initTitle() {
        super.initTitle();
        setTitleText(getString(R.string.my_customer));
    }

    // 空值不带
    private static void appendParam(Uri.Builder builder, String key, String value) {
        // Null and empty values are both skipped, so a user without a nickname produces no
        // "nickname=" parameter at all.
        if (!TextUtils.isEmpty(value)) {
            builder.appendQueryParameter(key, value);
        }
    }
}
