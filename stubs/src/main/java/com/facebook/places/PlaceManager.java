// Stand-in for the Facebook SDK's PlaceManager: present so the SDK's class check finds it.
package com.facebook.places;

public class PlaceManager {
}
