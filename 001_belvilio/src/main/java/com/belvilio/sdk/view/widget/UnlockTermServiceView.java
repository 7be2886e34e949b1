/*
 * Builds a row with a check icon and the terms-of-service text, both made in code. A click on the
 * icon toggles termIvClicked and swaps its image. A click on the text is handed to the registered
 * OnTvClickListener. init ends by ticking the box, so a new view reports agreement.
 */
package com.belvilio.sdk.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilio.R;
import com.belvilio.sdk.ui2.SelectorUtil;
import com.belvilio.sdk.util.DensityUtil;

/**
 * 服务条款：勾选框（点击切换是否同意）与条款链接文字（点击交给监听方打开条款页面）。默认已勾选。
 */
public class UnlockTermServiceView extends LinearLayout {

    public interface OnTvClickListener {
        void onTvClick(View v);
    }

    private ImageView termIv;
    private TextView termTv;
    /**
     * Set only through setTermIvClicked and setTermIvUnClicked, which also swap the image, so the
     * flag and the picture stay in step.
     */
    private boolean termIvClicked;
    private OnTvClickListener tvClickListener;

    public UnlockTermServiceView(Context context) {
        super(context);
        init(context);
    }

    public UnlockTermServiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // The 14dp box size is converted to pixels for the current density.
        int size = DensityUtil.dip2px(context, 14);
        termIv = new ImageView(context);
        addView(termIv, new LayoutParams(size, size));
        termIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between the two setters so that isTermIvClicked follows every tap.
                if (termIvClicked) {
                    setTermIvUnClicked();
                } else {
                    setTermIvClicked();
                }
            }
        });

        termTv = new TextView(context);
        termTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        // 5dp of left padding separates the text from the box.
        termTv.setPadding(DensityUtil.dip2px(context, 5), 0, 0, 0);
        termTv.setText(R.string.unlock_term_service);
        // The text colour switches to the pressed colour while the text is being touched.
        termTv.setTextColor(SelectorUtil.createColorStateList(context, R.color.unlock_term_begin_color,
                R.color.unlock_term_begin_pressed_color));
        addView(termTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        termTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvClickListener != null) {
                    // Passes this row rather than the inner TextView. Without a listener, the tap
                    // does nothing.
                    tvClickListener.onTvClick(UnlockTermServiceView.this);
                }
            }
        });

        // The initial agreed state is set through the setter so that the image matches it.
        setTermIvClicked();
    }

    public boolean isTermIvClicked() {
        return termIvClicked;
    }

    public void setTermIvClicked() {
        termIvClicked = true;
        termIv.setImageResource(R.drawable.unlock_term_clicked);
    }

    public void setTermIvUnClicked() {
        termIvClicked = false;
        termIv.setImageResource(R.drawable.unlock_term_unclicked);
    }

    public void setOnTvClickListener(OnTvClickListener listener) {
        this.tvClickListener = listener;
    }
}
