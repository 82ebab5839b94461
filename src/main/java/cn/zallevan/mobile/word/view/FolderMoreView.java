/*
 * Bottom popup with rename and delete actions for a folder, which reports the choice to an
 * OnFolderMoreListener. initPopupContent binds the views after the popup library inflates
 * foldermoreview, then attaches this class as the click handler. setFolderName may run before
 * that; it keeps rescheduling itself on a Handler until the name view exists. Taps other than
 * cancel need a listener; with one, the popup is dismissed and then the matching callback runs.
 */
package cn.zallevan.mobile.word.view;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import cn.zallevan.mobile.word.R;
import cn.zallevan.mobile.word.listener.OnFolderMoreListener;

import com.longtu.base.util.StringUtils;
import com.lxj.xpopup.core.BottomPopupView;

public class FolderMoreView extends BottomPopupView implements View.OnClickListener {
    /**
     * Uses the constructing thread's looper; the setFolderName retries are posted here.
     */
    private Handler handler = new Handler();

    public FolderMoreView(Context context) {
        super(context);
    }

    public void setOnFolderMoreListener(OnFolderMoreListener onFolderMoreListener) {
        this.onFolderMoreListener = onFolderMoreListener;
    }

    private OnFolderMoreListener onFolderMoreListener;

    private TextView tvRename;

    private TextView tvDelete;

    private TextView tvCancel;

    private void assignViews() {
        tvRename = (TextView) findViewById(R.id.tvRename);
        tvDelete = (TextView) findViewById(R.id.tvDelete);
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        tvFolderName = (TextView) findViewById(R.id.tvFolderName);
    }

    private TextView tvFolderName;

    /**
     * Example: a popup that is built but not yet shown has a null tvFolderName, so the name is
     * posted again every 100 ms. An empty name returns immediately.
     */
    public void setFolderName(final String name) {
        if (StringUtils.isEmpty(name)) {
            return;
        }
        if (tvFolderName != null) {
            tvFolderName.setText(name);
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setFolderName(name);
            }
        }, 100);
    }

    private void setListener() {
        tvRename.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        assignViews();
        setListener();
    }

    @Override
    public void onClick(View view) {
        // Cancel dismisses whether or not a listener is registered.
        if (view.getId() == R.id.tvCancel) {
            dismiss();
        }
        if (onFolderMoreListener == null) {
            return;
        }
        dismiss();
        switch (view.getId()) {
            case R.id.tvRename:
                onFolderMoreListener.onFolderRename();
                break;
            case R.id.tvDelete:
                onFolderMoreListener.onFolderDelete();
                break;
            default:
                break;
        }
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.foldermoreview;
    }
}
