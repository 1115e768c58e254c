// Stand-in for the Facebook SDK's ShareContent: not the real library.
package com.facebook.share.model;

public abstract class ShareContent {
}
