/*
 * Bottom popup that offers recover and delete for a history entry and forwards the choice to an
 * OnDocMoreListener. initPopupContent binds the views and click handlers after the popup library
 * inflates its layout. setDocName may be called earlier, and it waits for that binding by polling
 * through a Handler. Any tap made while a listener is set closes the popup before the callback
 * runs.
 */
package cn.zallevan.mobile.word.view;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import cn.zallevan.mobile.word.R;
import cn.zallevan.mobile.word.listener.OnDocMoreListener;

import com.longtu.base.util.StringUtils;
import com.lxj.xpopup.core.BottomPopupView;

public class DocHistoryMoreView extends BottomPopupView implements View.OnClickListener {

    /**
     * Created on the constructing thread's looper, so the setDocName retries run on that thread.
     */
    private Handler handler = new Handler();

    public DocHistoryMoreView(Context context) {
        super(context);
    }

    public void setOnDocMoreListener(OnDocMoreListener onDocMoreListener) {
        this.onDocMoreListener = onDocMoreListener;
    }

    private OnDocMoreListener onDocMoreListener;

    private TextView tvRecovery;

    private TextView tvDelete;

    private TextView tvCancel;

    private void assignViews() {
        tvRecovery = (TextView) findViewById(R.id.tvRecovery);
        tvDelete = (TextView) findViewById(R.id.tvDelete);
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        tvDocName = (TextView) findViewById(R.id.tvDocName);
    }

    private TextView tvDocName;

    /**
     * Empty names are ignored. If the title view is not bound yet, the call reposts itself every
     * 100 ms until initPopupContent has assigned it.
     */
    public void setDocName(final String name) {
        if (StringUtils.isEmpty(name)) {
            return;
        }
        if (tvDocName != null) {
            tvDocName.setText(name);
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setDocName(name);
            }
        }, 100);
    }

    private void setListener() {
        tvRecovery.setOnClickListener(this);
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
        // Cancel closes the popup even when no listener is set.
        if (view.getId() == R.id.tvCancel) {
            dismiss();
        }
        if (onDocMoreListener == null) {
            return;
        }
        // Dismissing before the callback means the listener runs while the popup is already
        // closing.
        dismiss();
        switch (view.getId()) {
            case R.id.tvRecovery:
                onDocMoreListener.onDocRecovery();
                break;
            case R.id.tvDelete:
                onDocMoreListener.onDocDelete();
                break;
            default:
                break;
        }
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.docrecymoreview;
    }
}
