package com.garnelix.harmonyhub.ui.tablet.fragment;

import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.tablet.widget.IChangeObserver;
import com.garnelix.harmonyhub.views.BaseView;

/**
 *Listener interface for Activity
 */
public interface IRequestListener {
	/**
	 * Values for slideInEditView: 0 edits a button command, 1 a gesture.
	 */
	public static final int EDIT_COMMAND_BTN = 0;
	public static final int EDIT_COMMAND_GESTURE = 1;
	/**Make  all the views to invisible except tablet views*/
	void setVisible(int visibilityMode);
	/** close editing by animating out the layout*/
	void closeEditing();
	/**Make Activity Wide layouts translucent */
	void enableKeyboardOverlay();
	/** Returns the current activity */
	IHarmonyActivity getCurrentActivity();
	/** Lock rotation during ongoing animation */
    void lockRotation();
	/** Unlock rotation after animation */
	void unLockRotation();
	/**Menu is open or Not */
	boolean isMenuOpen();
    /**animate view from which favourites view got added if add favourite list blocks small fav list
     * then animate both views together */
	void setFavoriteAddChannel(BaseView view);

	/**
	 * this will show percent of total task done*/
	 void startProgressBar();

    /** Listener will add the ChangeObserver to observers List for register
     * @param observer 	 */
	void addChangeObserver(IChangeObserver observer);

	/** Listener will remove the ChangeObserver from observers List for deregister
	 * @param observer	 */
	void removeChangeObserver(IChangeObserver observer);

	/** Control pass to the ChangeObserver to attach its navi control
	 * @param observer	 */
	void attachToChild(IChangeObserver observer);

	/**
	 * Slide in Edit View
	 */
	void slideInEditView(int editCommandType);
}
