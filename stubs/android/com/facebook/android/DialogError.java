// Stand-in for the Facebook Android SDK (a sign-in service): an error raised while showing a dialog.
package com.facebook.android;

public class DialogError extends Throwable {
}
