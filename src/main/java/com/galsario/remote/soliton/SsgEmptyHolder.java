/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.galsario.remote.soliton;

class SsgEmptyHolder {
}
