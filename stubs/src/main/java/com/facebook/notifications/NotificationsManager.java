// Stand-in for the Facebook SDK's NotificationsManager: present so the SDK's class check finds it.
package com.facebook.notifications;

public class NotificationsManager {
}
