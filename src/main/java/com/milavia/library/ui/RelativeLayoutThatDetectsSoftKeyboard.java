/*
 * Infers soft keyboard visibility from measure passes and notifies a listener each time that
 * inference flips.
 */
package com.milavia.library.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Takes the soft keyboard as shown while this layout is measured more than about 100dp shorter
 * than the tallest height it has been given.
 */
public class RelativeLayoutThatDetectsSoftKeyboard extends RelativeLayout {

	public interface Listener {
		public void onSoftKeyboardShown(boolean isShowing);
	}

	Listener	_listener;
	int			_maxHeight = 0;
	boolean		_isShown = false;

	public RelativeLayoutThatDetectsSoftKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(Listener listener) {
		_listener = listener;
	}

	/**
	 * The listener hears only changes of the shown state.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only the size is used; the spec's mode is ignored.
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (height > _maxHeight)
			_maxHeight = height;
		// For example, with density 2 the threshold is 200 px, and a maximum of 1800 against a
		// height of 1100 leaves 700, so the keyboard counts as shown.
		boolean shown = _maxHeight - height > 100 * getResources().getDisplayMetrics().density;
		if (shown != _isShown) {
			_isShown = shown;
			if (_listener != null)
				_listener.onSoftKeyboardShown(shown);
		}
		// Measuring itself proceeds as usual whether or not the state changed.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
