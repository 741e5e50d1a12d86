/*
 * Inflates the speaker list layout into this LinearLayout and feeds speaker data to one
 * SonosSpeakersPresenter that it keeps. The first non-null data creates the presenter. Later data
 * goes through setSonosInfoViewModels. Null data only clears the list's adapter.
 */
package com.garnelix.harmonyhub.widget.tablet.dragdrop;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.ui.model.SonosInfo;
import com.garnelix.harmonyhub.ui.presenter.SonosSpeakersPresenter;

import java.util.List;

public class SonosSpeakersListView extends LinearLayout 
{
	private SonosSpeakersPresenter mSonosSpeakersPresenter = null;
	
	public SonosSpeakersListView(Context context) {
		super(context);
		initLayout(context);
	}
	
	private void initLayout(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.sonosspeakerslist, this);
	}

	public SonosSpeakersPresenter getSonosSpeakersPresenter() {
		return mSonosSpeakersPresenter;
	}	
	
	public void setSonosDataInListView(List<SonosInfo> sonosInfos, IHub hub, boolean refreshWidgetView) 
	{	
		// Finds the first view with this id under the window's root view, not only among this
		// layout's children.
		ListView list = (ListView) getRootView().findViewById(R.id.sonos_speakers_list_view);
		
		if(sonosInfos == null) {
			// The presenter is kept, so later non-null data still goes to that presenter.
			list.setAdapter(null);
		} else if(mSonosSpeakersPresenter == null) {
			mSonosSpeakersPresenter = new SonosSpeakersPresenter(sonosInfos, getContext(), list, hub, refreshWidgetView);
		} else {
			mSonosSpeakersPresenter.setSonosInfoViewModels(sonosInfos, hub, refreshWidgetView);
		}
	}
}
