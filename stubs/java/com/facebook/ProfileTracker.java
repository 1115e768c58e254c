// Stand-in for the Facebook SDK's ProfileTracker: not the real library. The app only declares a
// field of this type, so it has no members.
package com.facebook;

public abstract class ProfileTracker {
}
