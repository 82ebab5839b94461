/*
 * Shows the documents of one folder by hosting either the local or the cloud document list
 * fragment, chosen by the "isCloud" extra. Document events from EventBus are forwarded to
 * whichever fragment was created. The title comes from the folder record found by "folderId", with
 * a string resource as the fallback when no record exists.
 */
package cn.zallevan.mobile.word.activity;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioFolder;
import cc.norsavio.doc.base.event.HandleEventMsg;
import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.bean.BannerItemBean;

import cn.zallevan.mobile.word.R;
import cn.zallevan.mobile.word.fragment.CloudDocFragment;
import cn.zallevan.mobile.word.fragment.LocalDocFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 文件夹(或回收站)里的本地文档, "isCloud" 时为云端文档: intent 的 "folderId" 与 "isShow" 交给 LocalDocFragment 或 CloudDocFragment
 */
public class FolderDocsActivity extends BaseActivity {
    /**
     * Only one of these two fields is ever set, and which one it is decides where onHandleEvent
     * sends events.
     */
    public LocalDocFragment localDocFragment;
    public CloudDocFragment cloudDocFragment;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_folder_docs);
    }

    @Override
    public void initTitle() {
        // Without a "folderId" extra, the root folder id is used.
        long folderId = getIntent().getLongExtra("folderId", DaoManager.ROOT_FOLDER_ID);
        NorsavioFolder folder = DaoManager.getInstance(this).getFolder(folderId);
        setTitleText(folder != null ? folder.getName() : getString(R.string.folder_show));
    }

    @Override
    public void initLogic() {
        if (getIntent().getBooleanExtra("isCloud", false)) {
            cloudDocFragment = new CloudDocFragment();
            // commitNow attaches the fragment synchronously, so it is in place before the
            // subscription below can deliver events to it.
            getSupportFragmentManager().beginTransaction().add(R.id.rlContainer, cloudDocFragment).commitNow();
        } else {
            localDocFragment = new LocalDocFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.rlContainer, localDocFragment).commitNow();
        }
        // Registered only after the fragment exists. onDestroy unregisters it so the bus keeps no
        // reference to a destroyed activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 文档事件交给本文件夹的列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHandleEvent(HandleEventMsg msg) {
        // A non-null cloud fragment means initLogic took the cloud branch; otherwise the local
        // fragment is the one that exists.
        if (cloudDocFragment != null) {
            cloudDocFragment.handleCloudEvent(msg);
        } else {
            localDocFragment.onHandleEvent(msg);
        }
    }

    public void openBannerItem(BannerItemBean item) {
        // Delegates to the static helper in HomeActivity, so banner targets open the same way as
        // on the home screen.
        HomeActivity.openBannerItem(this, item);
    }
}
