// Stand-in for Firebase's FirebaseMessaging: present so the SDK's class check finds it.
package com.google.firebase.messaging;

public class FirebaseMessaging {
}
