// Stand-in for OnRangeSeekbarFinalValueListener of the CrystalRangeSeekbar library
// (com.crystal.crystalrangeseekbar), which no package registry serves: told of the selected range
// when the user lets go of a thumb.
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarFinalValueListener {

    void finalValue(Number minValue, Number maxValue);
}
