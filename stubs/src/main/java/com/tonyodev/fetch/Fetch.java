// Stand-in for the Fetch library's Fetch (a Vungle SDK dependency): present so the SDK's class check finds it.
package com.tonyodev.fetch;

public class Fetch {
}
