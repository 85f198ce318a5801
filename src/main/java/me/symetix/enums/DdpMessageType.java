package me.symetix.enums;

/**
 * Kinds of subscription messages a handler dispatches.
 */
public enum DdpMessageType {
    added, changed, removed
}
