// Stand-in for Google Play services' Task: present so the SDK's class check finds it.
package com.google.android.gms.tasks;

public class Task {
}
