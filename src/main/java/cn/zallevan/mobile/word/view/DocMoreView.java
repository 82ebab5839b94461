/*
 * Bottom popup menu of document actions (move, share, rename, history, delete) that routes the
 * chosen one to an OnDocMoreListener. The popup library inflates docmoreview and then calls
 * initPopupContent, which binds all the text views and registers this class as their click
 * handler. setDocName can be called before that binding; it polls through a Handler until the
 * title view exists. When a listener is set, every action tap dismisses the popup and then invokes
 * the matching callback.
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

public class DocMoreView extends BottomPopupView implements View.OnClickListener {

    /**
     * Bound to the looper of the thread that builds the popup; setDocName's retries run on it.
     */
    private Handler handler = new Handler();

    public DocMoreView(Context context) {
        super(context);
    }

    public void setOnDocMoreListener(OnDocMoreListener onDocMoreListener) {
        this.onDocMoreListener = onDocMoreListener;
    }

    private OnDocMoreListener onDocMoreListener;

    private TextView tvMove;

    private TextView tvShare;

    private TextView tvRename;

    private TextView tvHistory;

    private TextView tvDelete;

    private TextView tvCancel;

    /**
     * Called from initPopupContent; until then every field assigned here is null.
     */
    private void assignViews() {
        tvMove = (TextView) findViewById(R.id.tvMove);
        tvShare = (TextView) findViewById(R.id.tvShare);
        tvRename = (TextView) findViewById(R.id.tvRename);
        tvHistory = (TextView) findViewById(R.id.tvHistory);
        tvDelete = (TextView) findViewById(R.id.tvDelete);
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        tvDocName = (TextView) findViewById(R.id.tvDocName);
    }

    private TextView tvDocName;

    /**
     * Example: when called right after construction, tvDocName is still null, so the name is
     * retried 100 ms later, and again, until binding sets it. An empty name is dropped at once.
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
        tvMove.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        tvRename.setOnClickListener(this);
        tvHistory.setOnClickListener(this);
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
        // Cancel always dismisses, even when no listener is set.
        if (view.getId() == R.id.tvCancel) {
            dismiss();
        }
        if (onDocMoreListener == null) {
            return;
        }
        dismiss();
        // Cancel has no case here and falls to default, so it triggers no callback.
        switch (view.getId()) {
            case R.id.tvMove:
                onDocMoreListener.onDocMove();
                break;
            case R.id.tvShare:
                onDocMoreListener.onDocShare();
                break;
            case R.id.tvRename:
                onDocMoreListener.onDocRename();
                break;
            case R.id.tvHistory:
                onDocMoreListener.onDocHistory();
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
        return R.layout.docmoreview;
    }
}
