// Stand-in for Firebase's FirebaseMessagingService: present so the SDK's class check finds it.
package com.google.firebase.messaging;

public class FirebaseMessagingService {
}
