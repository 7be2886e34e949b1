/*
 * Account dropdown adapter over String items; it passes true to the parent constructor.
 */
package com.belvilio.sdk.ui;

import android.content.Context;

/**
 * 账号下拉列表的适配器：每行一个账号名，带删除图标
 */
public class SpinerAdapter extends UsernameDropdownAdapter<String> {

    public SpinerAdapter(Context context) {
        super(context, true);
    }
}
