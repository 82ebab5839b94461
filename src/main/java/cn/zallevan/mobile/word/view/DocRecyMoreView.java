/*
 * Bottom popup that offers recover and delete for one document and sends the choice to an
 * OnDocMoreListener. Its views are bound in initPopupContent once the popup library has inflated
 * docrecymoreview, and setDocName retries through a Handler until then. When a listener is set, a
 * tap dismisses the popup and then calls onDocRecovery or onDocDelete.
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

public class DocRecyMoreView extends BottomPopupView implements View.OnClickListener {

    /**
     * Posts the setDocName retries on the looper of the thread that built the popup.
     */
    private Handler handler = new Handler();

    public DocRecyMoreView(Context context) {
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
     * Skips empty names. Otherwise it sets the title at once if the view is bound, or tries again
     * after 100 ms, repeating until initPopupContent has run.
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
        // Super runs first so the inflated layout is there for assignViews. Handlers come after
        // binding because setListener dereferences the views.
        super.initPopupContent();
        assignViews();
        setListener();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tvCancel) {
            dismiss();
        }
        // Without a listener, only cancel does anything.
        if (onDocMoreListener == null) {
            return;
        }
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
