// Stand-in for the Bolts library's (a Facebook SDK dependency) BuildConfig: present so the SDK's class check finds it.
package bolts;

public class BuildConfig {
}
