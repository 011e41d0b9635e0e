/*
 * Per-view record for the animator: child index, title value and ad flag.
 */
package com.milavia.library.activities;

class ViewAnimatorData 
{
	public ViewAnimatorData(int inIndex,int inTitle,boolean inShowAd)
	{
		index = inIndex;
		title = inTitle;
		showAd = inShowAd;
	}
	public int index;
	public int title;
	public boolean showAd;
}
