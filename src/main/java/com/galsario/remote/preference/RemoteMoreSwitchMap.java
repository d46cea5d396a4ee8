/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.galsario.remote.preference;

class RemoteMoreSwitchMap {
}
