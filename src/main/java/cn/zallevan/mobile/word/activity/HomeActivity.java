package cn.zallevan.mobile.word.activity;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cc.norsavio.lib.activity.BaseActivity;

import cn.zallevan.mobile.word.R;

/**
 * 主页面: 首页, 文档, 我的 三个标签
 */
public class HomeActivity extends BaseActivity {
    public TextView[] tabButtons;
    /**
     * 各标签的页面, 下标即标签序号
     */
    public Fragment[] fragments = new Fragment[3];
    public int currentTab = -1;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_home);
    }

    @Override
    public void initView() {
        fragments[2] = new cn.zallevan.mobile.word.fragment.MyFragment();
        tabButtons = new TextView[]{findViewById(R.id.btnHome), findViewById(R.id.btnDoc), findViewById(R.id.btnMy)};
    }

    @Override
    public void initListener() {
        for (TextView tabButton : tabButtons) {
            tabButton.setOnClickListener(this);
        }
    }

    @Override
    public void initLogic() {
        switchTab(0);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabButtons.length; i++) {
            if (v == tabButtons[i]) {
                switchTab(i);
            }
        }
    }

    /**
     * 切换标签: 选中状态和文字颜色, 显示该标签的页面
     */
    public void switchTab(int index) {
        if (index == currentTab) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabButtons.length; i++) {
            tabButtons[i].setSelected(i == index);
            tabButtons[i].setTextColor(getResources().getColor(i == index ? R.color.tab_press : R.color.tab_normal, getTheme()));
            if (fragments[i] == null) {
                continue;
            }
            if (i == index && !fragments[i].isAdded()) {
                transaction.add(R.id.rlContainer, fragments[i]);
            } else if (i == index) {
                transaction.show(fragments[i]);
            } else if (fragments[i].isAdded()) {
                transaction.hide(fragments[i]);
            }
        }
        transaction.commitNow();
        currentTab = index;
    }
}
