/*
 * Adds three no-argument edit callbacks to the three flag-taking ones it inherits.
 */
package com.garnelix.harmonyhub.ui.fragment;

public interface OnEditListener extends OnEditHomeScreenListener {
    public void onEditControls();
    public void onEditGestures();
    public void onEditFavorite();
}
