// Stand-in for the WeChat open SDK's WXMiniProgramObject: a mini program page to share.
package com.tencent.mm.opensdk.modelmsg;

import android.text.TextUtils;

public class WXMiniProgramObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
    public String userName;
    public String path;
    public int miniprogramType;
    public boolean withShareTicket;

    @Override
    public boolean checkArgs() {
        return !TextUtils.isEmpty(userName);
    }
}
