/*
 * Contract with a single method that reports whether a service is available.
 */
package com.galsario.remote;

public interface ServiceChecker {
    public boolean isAvailable();
}
