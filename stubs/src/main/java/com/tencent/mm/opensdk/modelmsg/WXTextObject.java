// Stand-in for the WeChat open SDK's WXTextObject: text to share.
package com.tencent.mm.opensdk.modelmsg;

import android.text.TextUtils;

public class WXTextObject implements WXMediaMessage.IMediaObject {

    public String text;

    public WXTextObject(String text) {
        this.text = text;
    }

    @Override
    public boolean checkArgs() {
        return !TextUtils.isEmpty(text);
    }
}
