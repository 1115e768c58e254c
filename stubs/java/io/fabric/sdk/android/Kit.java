// Stand-in for Fabric's Kit: not the real library. The base of what Fabric.with registers.
package io.fabric.sdk.android;

public abstract class Kit {
}
