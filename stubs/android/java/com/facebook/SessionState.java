// Stand-in for the Facebook Android SDK 3 SessionState: the states a login Session goes through.
package com.facebook;

/**
 * Lacks the Facebook SDK's CREATED_TOKEN_LOADED and OPENED_TOKEN_UPDATED.
 */
public enum SessionState {
    CREATED,
    OPENING,
    OPENED,
    CLOSED_LOGIN_FAILED,
    CLOSED
}
