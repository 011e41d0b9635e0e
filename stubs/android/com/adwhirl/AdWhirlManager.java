// Stand-in for the AdWhirl SDK (an ad service): its configuration cache, which there is none of.
package com.adwhirl;

public class AdWhirlManager {
	public static void setConfigExpireTimeout(long timeout) {
	}
}
