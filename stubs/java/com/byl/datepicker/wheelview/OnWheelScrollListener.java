// Stand-in for the wheel date picker library's OnWheelScrollListener, which can't be had: told when
// a drag on a WheelView starts and when it ends.
package com.byl.datepicker.wheelview;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
