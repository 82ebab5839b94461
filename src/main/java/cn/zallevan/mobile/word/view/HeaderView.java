/*
 * Title bar layout with a bold title, a configurable right icon and the avatar of the user held in
 * UserContants.userBean. Taps on the icon and the avatar go to an OnHeaderListener. The
 * constructor inflates headerview, binds the child views, wires the clicks and loads the avatar,
 * so the header is usable as soon as it is built. setUser can be called again later to refresh the
 * avatar after that shared user changes.
 */
package cn.zallevan.mobile.word.view;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zallevan.mobile.word.R;
import cn.zallevan.mobile.word.listener.OnHeaderListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.longtu.base.util.StringUtils;
import com.telririx.doclib.utils.UserContants;

public class HeaderView extends RelativeLayout implements View.OnClickListener {
    private OnHeaderListener onHeaderListener;
    public HeaderView(Context context) {
        this(context,null);
    }

    public void setOnHeaderListener(OnHeaderListener onHeaderListener) {
        this.onHeaderListener = onHeaderListener;
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with no parent, so the root's XML layout params are dropped; MATCH_PARENT
        // params are set explicitly so the view fills this layout.
        view = LayoutInflater.from(getContext()).inflate(R.layout.headerview, null);
        layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        ivRight = (ImageView) view.findViewById(R.id.ivRight);
        ivAvatar = (ImageView) view.findViewById(R.id.ivAvatar);
        ivAvatar.setOnClickListener(this);
        ivRight.setOnClickListener(this);
        // Bold is faked on the paint, which works whatever typeface the title uses.
        TextPaint tp = tvTitle.getPaint();
        tp.setFakeBoldText(true);
        this.addView(view);
        setUser();
    }

    public void setRightIco(int resource) {
        if (ivRight != null) {
            ivRight.setImageResource(resource);
        }
    }

    public void setTitle(String title) {
        // An empty title is ignored and the previous text stays.
        if (StringUtils.isEmpty(title)) {
            return;
        }
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    private View view;
    private RelativeLayout.LayoutParams layoutParams;
    private TextView tvTitle;
    private ImageView ivRight;
    private ImageView ivAvatar;

    public void setUser() {
        // Reset to the default icon first, so a user without an avatar URL shows the default
        // rather than an earlier image.
        ivAvatar.setImageResource(R.mipmap.icon_no_my);
        if (UserContants.userBean == null ||
                UserContants.userBean.getUser_avatar() == null ||
                StringUtils.isEmpty(UserContants.userBean.getUser_avatar().getImgUrl())) {
            return;
        }
        // Glide shows the default icon while loading and when the load fails, and it crops the
        // image to a circle.
        RequestOptions options = new RequestOptions().error(R.mipmap.icon_no_my).placeholder(R.mipmap.icon_no_my);
        options = options.transform(new CircleCrop());
        Glide.with(this).load(UserContants.userBean.getUser_avatar().getImgUrl()).apply(options).into(ivAvatar);
    }

    @Override
    public void onClick(View view) {
        if (onHeaderListener == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.ivRight:
                onHeaderListener.onHeaderRight();
                break;
            case R.id.ivAvatar:
                onHeaderListener.onHeaderAvatar();
                break;
            default:
                break;
        }
    }
}
