/*
 * Title bar that inflates a header layout with a title and back, user and share buttons, and
 * reports a double tap on the bar to an optional listener. All three constructors call initView,
 * so the child views exist before any setter runs. The user and share buttons become visible as
 * soon as a listener is set for them.
 */
package com.xq.zysmb.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xq.zysmb.R;

/**
 * 处理标题栏双击事件
 */
public class DoubleClickTitleView extends RelativeLayout {

    /**
     * Largest gap in milliseconds between two taps for them to count as a double tap.
     */
    private static final int INTERVAL = 500;
    private TextView titleTextView;
    private ImageButton backBtn;
    private ImageButton userBtn;
    private ImageButton shareBtn;
    private long mClickTime;
    private OnDoubleClickListener onDoubleClickListener = null;

    public DoubleClickTitleView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public DoubleClickTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DoubleClickTitleView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout and returns this view, so the click
        // listener covers the whole bar.
        View view = layoutInflater.inflate(R.layout.header_layout, this);
        titleTextView = view.findViewById(R.id.head_title);
        backBtn = view.findViewById(R.id.back_btn);
        userBtn = view.findViewById(R.id.user_btn);
        shareBtn = view.findViewById(R.id.share_btn);
        // Trace: mClickTime starts at 0, so a first tap at t=1000 only records 1000. A tap at 1300
        // is 300 ms later, so it fires the listener and resets the time to 0. A third tap at 1400
        // then starts a new pair.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如果双击间隔大于设定间隔，则重新计时
                if (System.currentTimeMillis() - mClickTime > INTERVAL) {
                    mClickTime = System.currentTimeMillis();
                } else {
                    // 双击后重新计时，第三下不再算作双击
                    mClickTime = 0;
                    // With no listener set, a double tap still resets the timer but does nothing
                    // else.
                    if (onDoubleClickListener != null) {
                        onDoubleClickListener.OnDoubleClick();
                    }
                }
            }
        });
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    public String getTitle() {
        return titleTextView.getText().toString();
    }

    public void setBackOnListener(OnClickListener listener) {
        backBtn.setOnClickListener(listener);
    }

    public void setBackVisible(boolean flag) {
        if (!flag) {
            backBtn.setVisibility(View.GONE);
        } else {
            backBtn.setVisibility(View.VISIBLE);
        }
    }

    public void setUserOnListener(OnClickListener listener) {
        userBtn.setVisibility(View.VISIBLE);
        userBtn.setOnClickListener(listener);
    }

    /**
     * 登录后隐藏login按钮
     *
     * @param flag
     */
    public void hiddenUserBtn(boolean flag) {
        if (flag) {
            userBtn.setVisibility(View.GONE);
            TagUtil.TagDebug("222");
        } else {
            userBtn.setVisibility(View.VISIBLE);
            TagUtil.TagDebug("111");
        }
    }

    public void setShareOnListener(OnClickListener listener) {
        shareBtn.setVisibility(View.VISIBLE);
        shareBtn.setOnClickListener(listener);
    }

    public void setOnDoubleClickListener(OnDoubleClickListener listener) {
        this.onDoubleClickListener = listener;
    }

    /**
     * 双击监听器
     */
    public interface OnDoubleClickListener {
        void OnDoubleClick();
    }
}
