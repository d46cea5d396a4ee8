package com.galsario.remote.xpad.bar;

/**
 * Profile requests sent by the client
 */
public enum ClientProfileRequest {
    // Request for the list of profiles
    CLIENT_REQ_PROFILE_LIST,
    // Retrieve the specified profile file
    CLIENT_REQ_PROFILE_FILE,
    // Delete the specified profile file
    CLIENT_REQ_PROFILE_DELETE,
}
