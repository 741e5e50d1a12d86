package com.garnelix.harmonyhub.ui.tablet.fragment;

import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.views.BaseView;

/**
 * Tablet variant of the listener that adds a favourites edit mode (2) and SDK request outcome
 * callbacks.
 */
public interface ITabletRequestListener extends com.garnelix.harmonyhub.ui.fragment.IRequestListener{
	public static final int EDIT_COMMAND_BTN = 0;
	public static final int EDIT_COMMAND_GESTURE = 1;
	/**
	 * Extends the edit type values past those of the base listener; the numbers must not collide.
	 */
	public static final int EDIT_COMMAND_FAV = 2;

	/** close editing by animating out the layout*/
	void closeEditing();
	/**Make Activity Wide layouts translucent */
	void enableKeyboardOverlay();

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
	/**
	 * Slide in Edit View
	 */
	void slideInEditView(final int editCommandType);
	/**
	 * called when sdk sends success event for ongoing request
	 * @param type
	 * @param msg
	 */
	void onRequestSuccess(final SDKManager.EventType type, final AsyncEventMessage msg);
	/**
	 * called when sdk sends failure event for ongoing request
	 * @param type
	 * @param msg
	 */
	void onRequestFailed(final SDKManager.EventType type, final AsyncEventMessage msg);
}
