// Stand-in for Google Play services' Task: the handle of an asynchronous call (sign-out completes at once).
package com.google.android.gms.tasks;

public class Task<TResult> {
}
