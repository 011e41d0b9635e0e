/*
 * Holds the request code and intent extra key that the colleague screens share.
 */
package com.milavia.provider.activities;

import com.milavia.library.app.AppConstantsBase;

public class AppConstants extends AppConstantsBase
{
	public static final int COLLEAGUE_SEARCH_ACTIVITY_ID = 1002;
	public static final String EXTRA_COLLEAGUE_ID = "colleagueid";
}
