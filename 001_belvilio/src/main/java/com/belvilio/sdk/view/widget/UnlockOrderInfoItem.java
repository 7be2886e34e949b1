/*
 * One row of order details: the label comes from the layout, and the value is written into its
 * child TextView with id unlock_order_info_value_tv.
 */
package com.belvilio.sdk.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilio.R;

/**
 * 订单详情的一行：布局中写好名称，值由代码填入（id为unlock_order_info_value_tv的子TextView）
 */
public class UnlockOrderInfoItem extends LinearLayout {

    public UnlockOrderInfoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValueTvContent(String content) {
        // Looked up on each call, so this only works once the layout's children have been
        // inflated.
        TextView valueTv = (TextView) findViewById(R.id.unlock_order_info_value_tv);
        valueTv.setText(content);
    }
}
