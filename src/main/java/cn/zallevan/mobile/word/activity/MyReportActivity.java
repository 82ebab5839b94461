/*
 * Restyles the inherited report screen after its base title setup: title text size 19, 62 dp menu
 * buttons with text size 15, and the theme selector as the submit button background.
 */
package cn.zallevan.mobile.word.activity;

import cc.norsavio.baselib.activity.ReportActivity;
import cc.norsavio.utilslib.utils.DisplayUtils;

import cn.zallevan.mobile.word.R;

public class MyReportActivity extends ReportActivity {
    @Override
    public void initTitle() {
        super.initTitle();

        this.titleBar.initStyle();
        // 对工具栏字体的调整
        this.titleBar.setAppTitleSize(19);
        // 改变默认文字按钮样式
        int menuWidth = (int) DisplayUtils.dp2px(this, 62);
        this.titleBar.setMenuButtonStyle(15, menuWidth, menuWidth);

        this.submitButton.setBackgroundResource(R.drawable.btn_theme_selector);
    }
}
