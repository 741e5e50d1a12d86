package com.garnelix.harmonyhub.ui.tablet.fragment;

/**Interface to notify up to the parent and next fragment that back pressed is handled */
public interface ICommandProvider {
    /**On Back Pressed method to notify Activity to make back press event consumed
     */
    boolean onBackPressed();

}
