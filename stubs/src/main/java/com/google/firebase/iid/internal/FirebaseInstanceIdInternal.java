// Stand-in for Firebase's FirebaseInstanceIdInternal: present so the SDK's class check finds it.
package com.google.firebase.iid.internal;

public class FirebaseInstanceIdInternal {
}
