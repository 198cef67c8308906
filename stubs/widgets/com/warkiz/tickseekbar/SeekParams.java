// Stand-in for SeekParams of the TickSeekBar library (com.warkiz.tickseekbar), which no package
// registry serves: the state handed to OnSeekChangeListener.onSeeking.
package com.warkiz.tickseekbar;

public class SeekParams {
    /** The value at the thumb, from the bar's min to its max. */
    public int progress;
    /** The index of the tick under the thumb, 0 for the first tick. */
    public int thumbPosition;
}
