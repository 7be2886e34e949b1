// Stand-in for Unity Ads' AdUnitSoftwareActivity: present so the SDK's class check finds it.
package com.unity3d.ads.adunit;

public class AdUnitSoftwareActivity {
}
