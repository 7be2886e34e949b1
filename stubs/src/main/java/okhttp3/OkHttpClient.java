// Stand-in for OkHttp's OkHttpClient (a Vungle SDK dependency): present so the SDK's class check finds it.
package okhttp3;

public class OkHttpClient {
}
