// Stand-in for the Vungle SDK's VungleActivity: present so the SDK's class check finds it.
package com.vungle.warren.ui;

public class VungleActivity {
}
