// Stand-in for OnSeekChangeListener of the TickSeekBar library (com.warkiz.tickseekbar), which no
// package registry serves: the listener a TickSeekBar tells of the user's dragging.
package com.warkiz.tickseekbar;

public interface OnSeekChangeListener {

    /** Called when a drag moves the thumb to another tick. */
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(TickSeekBar seekBar);

    void onStopTrackingTouch(TickSeekBar seekBar);
}
