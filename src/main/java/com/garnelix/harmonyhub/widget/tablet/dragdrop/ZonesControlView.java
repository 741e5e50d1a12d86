/*
 * Inflates the zone list layout into this LinearLayout and feeds zone data to one
 * ZoneInfoPresenter that it keeps. The first non-null list creates the presenter, and later lists
 * update it. Null data only clears the list's adapter, and the presenter stays.
 */
package com.garnelix.harmonyhub.widget.tablet.dragdrop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.ui.model.ZoneInfo;
import com.garnelix.harmonyhub.ui.presenter.ZoneInfoPresenter;

import java.util.List;

public class ZonesControlView extends LinearLayout 
{
	private ZoneInfoPresenter zoneInfoPresenter = null;
	
	public ZonesControlView(Context context) {
		super(context);
		initLayout(context);
	}
	
	private void initLayout(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.zonecontrolview, this);
	}

	public ZoneInfoPresenter getZoneInfoPresenter() {
		return zoneInfoPresenter;
	}	
	
	public void setZoneDataInListView(List<ZoneInfo> zoneInfos, IHub hub) 
	{	
		// Finds the first view with this id under the window's root view, not only among this
		// layout's children.
		ListView list = (ListView) getRootView().findViewById(R.id.zone_list_view);
		
		if(zoneInfos == null) {
			list.setAdapter(null);
		} else {
			// Adds an empty footer only when none exists, so repeated updates do not add more than
			// one.
			if(list.getFooterViewsCount() == 0)
			{
				View footer = new View(getContext());
				list.addFooterView(footer);
			}
			if(zoneInfoPresenter == null) {
				zoneInfoPresenter = new ZoneInfoPresenter(zoneInfos, getContext(), list, hub);
			} else {
				zoneInfoPresenter.setZoneInfoViewModels(zoneInfos, hub, getContext());
			}
		}
	}
}
