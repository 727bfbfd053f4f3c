/*
 * Declares no methods; it serves as the type that DefaultActivityMonitor implements.
 */
package com.lorrafen.lifecycle.monitor;

public interface ActivityMonitor {
}
