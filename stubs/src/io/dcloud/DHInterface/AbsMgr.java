/*
 * Stand-in for the hybrid web-app runtime's feature manager (see io.dcloud.EntryProxy).
 */
package io.dcloud.DHInterface;

public abstract class AbsMgr {
}
