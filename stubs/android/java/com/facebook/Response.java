// Stand-in for the Facebook Android SDK 3 Response: handed to request callbacks, carries nothing.
package com.facebook;

/**
 * Has no getError or getGraphObject, unlike the Facebook SDK.
 */
public class Response {
}
