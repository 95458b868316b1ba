// Stand-in for the crash-reporting SDK's kit type (not the real library): what Fabric.with takes.
package io.fabric.sdk.android;

public abstract class Kit {
}
