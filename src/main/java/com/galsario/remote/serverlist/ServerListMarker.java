/*
 * Declares an empty package-private class with no members.
 */
package com.galsario.remote.serverlist;

class ServerListMarker { }
