// Stand-in for Okio's Okio (a Vungle SDK dependency): present so the SDK's class check finds it.
package okio;

public class Okio {
}
