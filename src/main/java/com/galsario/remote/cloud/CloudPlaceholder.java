/*
 * Empty package-private class with no fields or methods.
 */
package com.galsario.remote.cloud;

class CloudPlaceholder {
}
