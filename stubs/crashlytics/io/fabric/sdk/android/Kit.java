package io.fabric.sdk.android;

/**
 * Stand-in for the Fabric SDK's kit type (see Fabric): what Fabric.with takes.
 */
public abstract class Kit {
}
