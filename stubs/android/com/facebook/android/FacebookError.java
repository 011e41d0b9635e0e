// Stand-in for the Facebook Android SDK (a sign-in service): an error reported by the service.
package com.facebook.android;

public class FacebookError extends RuntimeException {
}
