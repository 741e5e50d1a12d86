/*
 * Declares three callbacks, each taking an enable flag for one kind of item.
 */
package com.garnelix.harmonyhub.ui.fragment;

public interface OnEditHomeScreenListener {
   public void onEditActivities(boolean enable);
   public void onEditDevices(boolean enable);
   public void onEditScenes(boolean enable);
}
