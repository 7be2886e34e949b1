// Stand-in for Firebase JobDispatcher's FirebaseJobDispatcher: present so the SDK's class check finds it.
package com.firebase.jobdispatcher;

public class FirebaseJobDispatcher {
}
