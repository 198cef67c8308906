// Stand-in for OnRangeSeekbarChangeListener of the CrystalRangeSeekbar library
// (com.crystal.crystalrangeseekbar), which no package registry serves: told of the selected range
// whenever it changes.
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarChangeListener {

    void valueChanged(Number minValue, Number maxValue);
}
