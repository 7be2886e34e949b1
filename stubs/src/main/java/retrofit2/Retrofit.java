// Stand-in for Retrofit's Retrofit (a Vungle SDK dependency): present so the SDK's class check finds it.
package retrofit2;

public class Retrofit {
}
