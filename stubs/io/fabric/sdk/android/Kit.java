// Stand-in for Fabric's kit type (a crash-report service that can't be had here): it only lets the
// app's calls compile and run, and does nothing.
package io.fabric.sdk.android;

public abstract class Kit {
}
