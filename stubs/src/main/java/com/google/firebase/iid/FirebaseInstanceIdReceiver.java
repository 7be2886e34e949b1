// Stand-in for Firebase's FirebaseInstanceIdReceiver: present so the SDK's class check finds it.
package com.google.firebase.iid;

public class FirebaseInstanceIdReceiver {
}
