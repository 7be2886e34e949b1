// Stand-in for the WeChat open SDK's WXVideoObject: a video link to share.
package com.tencent.mm.opensdk.modelmsg;

import android.text.TextUtils;

public class WXVideoObject implements WXMediaMessage.IMediaObject {

    public String videoUrl;
    public String videoLowBandUrl;

    @Override
    public boolean checkArgs() {
        return !TextUtils.isEmpty(videoUrl) || !TextUtils.isEmpty(videoLowBandUrl);
    }
}
