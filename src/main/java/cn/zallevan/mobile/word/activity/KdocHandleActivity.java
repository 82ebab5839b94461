/*
 * Offers three actions on one local document picked by the "docId" extra: reopening it in
 * KdocActivity, handing the file to another app through a chooser, or sharing it, with sharing
 * gated by membership. initData loads the document and its info row from DaoManager, settles the
 * suffix and resolves the file path once, and every later step reads those fields. When the share
 * gate blocks, VipTipsView is shown, and its listener callback openVipRecharge leads to
 * RechargeVipActivity.
 */
package cn.zallevan.mobile.word.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioLocalDoc;
import cc.norsavio.dblib.dao.NorsavioLocalDocInfo;
import cc.norsavio.doc.base.utils.DocUtils;
import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.utils.UserUtils;
import cc.norsavio.sharelib.view.ShareDocView;

import cn.zallevan.mobile.word.R;
import cn.zallevan.mobile.word.adapter.LocalDocAdapter;
import cn.zallevan.mobile.word.view.VipTipsView;

import com.lxj.xpopup.XPopup;

import java.io.File;

/**
 * 选择打开方式: 在线编辑, 其他应用打开, 分享(会员)
 */
public class KdocHandleActivity extends BaseActivity implements VipTipsView.OnVipListener {
    /**
     * Read from the "docId" extra; 0 when the extra is absent.
     */
    public long docId;
    public NorsavioLocalDoc doc;
    /**
     * May be null; then the suffix falls back to the document type.
     */
    public NorsavioLocalDocInfo docInfo;
    /**
     * Extension without a leading dot, either stored in docInfo or derived from the document type.
     */
    public String suffix;
    /**
     * Built by KdocActivity.getFilePath from doc and suffix; used by the other-app and share
     * actions.
     */
    public String filePath;

    public ImageView iconView;
    public TextView nameView;
    public TextView editView;
    public TextView otherView;
    public TextView shareView;
    public VipTipsView vipTipsView;
    public ShareDocView shareDocView;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_kdoc_handle);
    }

    @Override
    public void initView() {
        iconView = findViewById(R.id.ivIcon);
        nameView = findViewById(R.id.tvDocName);
        editView = findViewById(R.id.tvDocEdit);
        otherView = findViewById(R.id.btnUseOther);
        shareView = findViewById(R.id.btnShare);
        vipTipsView = new VipTipsView(this);
        shareDocView = new ShareDocView(this);
    }

    @Override
    public void initData() {
        docId = getIntent().getLongExtra("docId", 0);
        doc = DaoManager.getInstance(this).getLocalDoc(docId);
        if (doc != null) {
            docInfo = DaoManager.getInstance(this).getLocalDocInfo(docId);
            // A non-empty stored suffix wins; otherwise substring(1) drops the first character of
            // DocUtils.getDocSuffix, so a value like ".docx" becomes "docx".
            suffix = docInfo != null && !TextUtils.isEmpty(docInfo.getSuffix()) ? docInfo.getSuffix() : DocUtils.getDocSuffix(doc.getType()).substring(1);
            filePath = KdocActivity.getFilePath(this, doc, suffix);
        }
    }

    @Override
    public void initTitle() {
        setTitleText(getString(R.string.doc_handle_way));
    }

    @Override
    public void initListener() {
        editView.setOnClickListener(this);
        otherView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        vipTipsView.setOnVipListener(this);
    }

    @Override
    public void initLogic() {
        iconView.setImageResource(LocalDocAdapter.getDocIcon(doc.getType()));
        // Title plus lowercased suffix, e.g. title "Plan" with suffix "DOCX" shows "Plan.docx".
        nameView.setText(doc.getTitle() + "." + suffix.toLowerCase());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvDocEdit) {
            // Edit reopens the same id in KdocActivity and finishes this page, so back does not
            // return to this chooser.
            intent = new Intent(this, KdocActivity.class);
            intent.putExtra("docId", docId);
            openActivity(intent);
            finish();
        } else if (v.getId() == R.id.btnUseOther) {
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix.toLowerCase());
            intent = new Intent(Intent.ACTION_VIEW);
            // The file goes out as a content URI under the authority package name +
            // ".fileprovider"; the read-grant flag added next lets the chosen app open it.
            intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(filePath)), type == null ? "*/*" : type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            openActivity(Intent.createChooser(intent, getString(R.string.doc_handle_way)));
        } else if (v.getId() == R.id.btnShare) {
            // 与本地列表相同: 文档未带会员期限时, 分享需要会员
            if ((docInfo.getVipEndTime() == null || docInfo.getVipEndTime() <= 0) && UserUtils.getActiveUserVip() == null) {
                // reset() clears what an earlier showing left in the popup before the new title,
                // message and button text are set.
                vipTipsView.reset();
                vipTipsView.setTips("非会员提醒", "此功能会员用户独享使用", "", "加入会员");
                new XPopup.Builder(this).asCustom(vipTipsView).show();
                return;
            }
            shareDocView.setFilePath(filePath);
            new XPopup.Builder(this).asCustom(shareDocView).show();
        }
    }

    @Override
    public void openVipRecharge() {
        // The "source" extra is set to "SD" for the recharge page.
        intent = new Intent(this, RechargeVipActivity.class);
        intent.putExtra("source", "SD");
        openActivity(intent);
    }

    /**
     * Nothing needs doing when the tips popup closes.
     */
    @Override
    public void onVipTipsDismissed() {
    }
}
