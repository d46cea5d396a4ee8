/*
 * The HTTP verbs a request can choose; BaseRequest uses GET by default.
 */
package com.galsario.remote.api.request;

public enum HttpMethod {
    GET,
    POST,
    PUT,
    DELETE
}
