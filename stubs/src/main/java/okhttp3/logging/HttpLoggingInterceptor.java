// Stand-in for OkHttp's HttpLoggingInterceptor (a Vungle SDK dependency): present so the SDK's class check finds it.
package okhttp3.logging;

public class HttpLoggingInterceptor {
}
