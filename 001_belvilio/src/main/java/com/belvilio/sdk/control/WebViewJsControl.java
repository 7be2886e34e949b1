/*
 * Attaches and detaches a JavaScript bridge named unlocksdk on WebViews, remembering by view hash
 * code whether it is attached, and checks whether a URL is https and its host ends with one of a
 * fixed set of domain suffixes.
 */
package com.belvilio.sdk.control;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.SparseArray;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.belvilio.sdk.ui2.Logger;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewJsControl {

    private static final String jsInterfaceName = "unlocksdk";

    /**
     * Keyed by webView.hashCode(); true means the bridge is attached, while false or absent means
     * addJsInterface will attach it. Entries are never removed, only set to false.
     */
    private static SparseArray<Boolean> jsEnabledViews = new SparseArray<>();

    // remove the js interface from the webView
    public static void removeJsInterface(WebView webView) {
            webView.removeJavascriptInterface(jsInterfaceName);
        // Marking false instead of deleting lets the next addJsInterface enable JavaScript and
        // attach the bridge again.
        jsEnabledViews.put(webView.hashCode(), false);
    }

    // enable javascript and add the js interface once per webView
    public static void addJsInterface(WebView webView, Object jsObj) {
        Boolean jsEnabled = jsEnabledViews.get(webView.hashCode());
        // While the flag is true, a second call is ignored even with a different jsObj; call
        // removeJsInterface first to swap objects.
        if (jsEnabled == null || !jsEnabled) {
            jsEnabledViews.put(webView.hashCode(), true);

            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);// JS support
            webView.addJavascriptInterface(jsObj, jsInterfaceName);
        }
    }

    private static final String[] secureHosts = {
            ".alpha-games.example",
            ".beta-portal.example",
            ".gamma-web.example",
            ".delta-site.example",
    };


    /**
     * Runs the full host check, never the https-only simple mode.
     */
    public static boolean isSecureUrl(String url) {
        return checkSecureUrl(url, false);
    }

    // 安全网络白名单机制接口
    public static boolean checkSecureUrl(String url, boolean simpleMode) { //simpleMode = true 不做过多地判断
        Logger.debug("WebViewJsControl checkSecureUrl -> url = " + url + " isSimple = " + simpleMode);
        boolean isSecureHost = false;
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        final String secureHead = "https://";

        if (url.startsWith(secureHead)) {
            if (simpleMode) {
                isSecureHost = true; //简单模式只要是https的链接就可以跳转
            } else {
                String subStr = url.substring(secureHead.length());
                int i = subStr.indexOf("/");
                if (i < 0) {
                    i = subStr.length();//到末尾
                }
                // the host also ends at a query or fragment
                int queryIndex = subStr.indexOf("?");
                if (queryIndex >= 0 && queryIndex < i) {
                    i = queryIndex;
                }
                int fragmentIndex = subStr.indexOf("#");
                if (fragmentIndex >= 0 && fragmentIndex < i) {
                    i = fragmentIndex;
                }
                // browsers treat a backslash like a slash in https urls
                int backslashIndex = subStr.indexOf("\\");
                if (backslashIndex >= 0 && backslashIndex < i) {
                    i = backslashIndex;
                }
                String authority = subStr.substring(0, i);
                // drop user info and port, keep only the host
                int userInfoIndex = authority.lastIndexOf("@");
                if (userInfoIndex >= 0) {
                    authority = authority.substring(userInfoIndex + 1);
                }
                int portIndex = authority.indexOf(":");
                if (portIndex >= 0) {
                    authority = authority.substring(0, portIndex);
                }
                // The prefix is put back so endsWith compares against the host alone; the suffix
                // match is case-sensitive.
                subStr = secureHead + authority;
                Logger.debug("WebViewJsControl checkSecureUrl -> substring = " + subStr);
                for (String host : secureHosts) {
                    if (subStr.endsWith(host)) {
                        isSecureHost = true; //安全域名
                        break;
                    }
                }
            }
        }
        return isSecureHost;
    }
}
