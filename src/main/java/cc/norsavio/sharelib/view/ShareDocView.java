package cc.norsavio.sharelib.view;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 分享文档: 文件名和分享按钮; 分享交给系统的分享面板
 */
public class ShareDocView extends BaseShareView {
    public String filePath;

    public ShareDocView(Context context) {
        super(context, "分享");
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
        titleView.setText(new File(filePath).getName());
    }

    @Override
    public void share() {
        dismiss();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", new File(filePath)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        getContext().startActivity(Intent.createChooser(intent, "分享"));
    }
}
