// Stand-in for Facebook Audience Network's Ad: one ad unit, named by its placement id.
package com.facebook.ads;

public interface Ad {

    String getPlacementId();
}
