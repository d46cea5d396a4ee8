/*
 * Lists the two client request kinds: profile requests and CLIENT_REQ_TYPE_AUTO_POP_KB.
 */
package com.galsario.remote.xpad.bar;

public enum ClientRequestType {
    CLIENT_REQ_TYPE_PROFILE,
    CLIENT_REQ_TYPE_AUTO_POP_KB,
}
