package com.milavia.library.app;

/**
 * Base of each app's AppConstants.
 */
public class AppConstantsBase {
}
