/*
 * Single-method callback that PineappleRunProfileFragment implements and registers with
 * PNProfileSelectionView.
 */
package com.jalnodex.gpstracker.runningtracker.PineappleUsersection.PermissonUtils;

/**
 * Told the weight the user picked, in the unit shown by the picker.
 */
public interface OnWeightSetListener {
    void onSet(double weight);
}
