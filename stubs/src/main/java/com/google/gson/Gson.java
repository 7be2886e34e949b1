// Stand-in for Gson's Gson (a Vungle SDK dependency): present so the SDK's class check finds it.
package com.google.gson;

public class Gson {
}
