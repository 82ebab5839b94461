package cc.norsavio.sharelib.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.lxj.xpopup.core.BottomPopupView;

import java.io.File;

/**
 * 分享文档: 文件名和分享按钮; 分享交给系统的分享面板
 */
public class ShareDocView extends BottomPopupView {
    public String filePath;
    public TextView nameView;
    public TextView shareView;

    public ShareDocView(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        nameView = new TextView(context);
        nameView.setGravity(Gravity.CENTER);
        nameView.setPadding(0, 36, 0, 36);
        layout.addView(nameView);
        shareView = new TextView(context);
        shareView.setText("分享");
        shareView.setTextSize(16);
        shareView.setGravity(Gravity.CENTER);
        shareView.setPadding(0, 36, 0, 36);
        shareView.setOnClickListener(v -> share());
        layout.addView(shareView);
        addView(layout);
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
        nameView.setText(new File(filePath).getName());
    }

    public void share() {
        dismiss();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", new File(filePath)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        getContext().startActivity(Intent.createChooser(intent, "分享"));
    }
}
