// Stand-in for the Facebook SDK's Login: present so the SDK's class check finds it.
package com.facebook.login;

public class Login {
}
