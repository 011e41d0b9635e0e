/*
 * Holds one toolbar button: its id, side, image, title, root view and listener.
 */
package com.milavia.library.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ToolbarItem
{
	public Integer id;
	public boolean left = true;
	public ImageView img;
	public TextView title;
	public View view;
	public View.OnClickListener listener = null;
	
}
