// Stand-in for the WeChat open SDK's WXMediaMessage: a shared object with its title, description and thumbnail.
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    boolean checkArgs() {
        return mediaObject != null && mediaObject.checkArgs();
    }

    public interface IMediaObject {
        boolean checkArgs();
    }
}
