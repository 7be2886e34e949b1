// Stand-in for Retrofit's GsonConverterFactory (a Vungle SDK dependency): present so the SDK's class check finds it.
package retrofit2.converter.gson;

public class GsonConverterFactory {
}
