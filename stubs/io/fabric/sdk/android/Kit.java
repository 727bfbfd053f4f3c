/*
 * Stand-in for Fabric's Kit (io.fabric.sdk.android), which no registry here serves: the base type of
 * what Fabric.with starts. Only what the app's code uses is here.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
