// Stand-in for the Facebook SDK's LoginResult: not the real library. Sign-in through the
// stand-in always refuses, so no LoginResult is ever made.
package com.facebook.login;

public class LoginResult {
}
