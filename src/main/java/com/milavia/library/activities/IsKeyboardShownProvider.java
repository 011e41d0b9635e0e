/*
 * Single query that reports whether the on-screen keyboard is currently shown.
 */
package com.milavia.library.activities;

public interface IsKeyboardShownProvider {

	boolean isKeyBoardShown();
}
