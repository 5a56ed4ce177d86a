// Stands in for Fabric's Kit: the base of the kits Fabric starts with.
package io.fabric.sdk.android;

/**
 * This class is empty here. Fabric's Kit declares getIdentifier, getVersion and doInBackground for
 * its subclasses.
 */
public abstract class Kit {
}
