/*
 * Builds ACTION_SEND intents and opens them through the system chooser. Text is sent with an
 * optional subject and an appended link. A file is sent as a content URI whose MIME type comes
 * from its extension or is fixed to video. Every file share goes through shareStream. That method
 * depends on the authority string resource naming a FileProvider declared for the app.
 */
package com.belvilio.sdk.util.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.belvilio.R;

import java.io.File;

/**
 * 系统分享：文本、文件、视频交给系统的分享选择界面
 */
public class ShareUtils {

    /**
     * 分享文本：subject 为标题，link 非空时另起一行接在文本后
     */
    public static void shareText(Activity activity, String chooserTitle, String subject, String text, String link) {
        String content = text == null ? "" : text;
        if (!TextUtils.isEmpty(link)) {
            // A null text becomes empty, and the newline is added only when there is text. For
            // example, "Hi" with link L gives "Hi\nL", and no text gives just L.
            content += (TextUtils.isEmpty(content) ? "" : "\n") + link;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (!TextUtils.isEmpty(subject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        intent.putExtra(Intent.EXTRA_TEXT, content);
        activity.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    /**
     * 分享文件，类型按扩展名判断，未知时为 *&#47;*
     */
    public static void shareFile(Activity activity, String chooserTitle, File file) {
        // The extension is read from the file name alone, not the file content.
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        shareStream(activity, chooserTitle, file, TextUtils.isEmpty(type) ? "*/*" : type);
    }

    public static void shareVideo(Activity activity, String chooserTitle, File file) {
        shareStream(activity, chooserTitle, file, "video/*");
    }

    /**
     * 文件以 content:// 交给接收方（FileProvider，授予读取权限）
     */
    private static void shareStream(Activity activity, String chooserTitle, File file, String type) {
        // getUriForFile throws IllegalArgumentException when no provider matches the authority or
        // the file lies outside its configured paths.
        Uri uri = FileProvider.getUriForFile(activity, activity.getString(R.string.unlock_file_provider_authority), file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The read grant lets the receiving app open the content URI without its own access to the
        // file.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, chooserTitle));
    }
}
