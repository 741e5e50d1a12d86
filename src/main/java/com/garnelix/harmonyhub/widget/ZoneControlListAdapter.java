/*
 * Adapts a list of ZoneInfoViewModel objects to data-bound list rows. The list comes from the
 * presenter at construction and can be replaced by setZoneInfoViewModelList, which refreshes the
 * list view. getView inflates a row only when no recycled view is passed in and keeps the row's
 * binding as its view tag. It then binds the row's view model and widens the touch area of the
 * row's checkbox.
 */
package com.garnelix.harmonyhub.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.databinding.DataBindingUtil;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.databinding.ZoneControlListItemBinding;
import com.garnelix.harmonyhub.ui.presenter.ZoneInfoPresenter;
import com.garnelix.harmonyhub.ui.viewModel.ZoneInfoViewModel;

import java.util.List;

/**
 * This class used to populate the list item data for Zone Control Center page.
 */
public class ZoneControlListAdapter extends BaseAdapter {

    private transient final Context context;
    private transient final LayoutInflater layoutInflater;
    private final ZoneInfoPresenter zoneInfoPresenter;
    private List<ZoneInfoViewModel> zoneInfoViewModelList;

    public ZoneControlListAdapter(Context context,
	    final ZoneInfoPresenter zoneInfoPresenter) {
	// A null presenter is rejected because rows bind to it and the list is read from it. The
	// context must be non-null for the inflater lookup below.
	if (null == zoneInfoPresenter)
	    throw new IllegalArgumentException(
		    "zoneInfoPresenter should not be null");

	this.zoneInfoPresenter = zoneInfoPresenter;
	this.zoneInfoViewModelList = zoneInfoPresenter.getZoneInfoViewModels();
	this.context = context;
	this.layoutInflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
	// A null list counts as empty.
	return this.zoneInfoViewModelList == null ? 0 : this.zoneInfoViewModelList
		.size();
    }

    @Override
    public long getItemId(int position) {
	return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	View view = convertView;
	if (null == view) {
	    view = initUI(parent);
	}
	// Recycled views carry the binding from initUI() as their tag, and fillViewData() skips
	// binding when the tag is of another type.
	final Object tag = view.getTag();
	fillViewData(position, tag);
	return view;
    }

    private void fillViewData(final int position, final Object tag) {
	final ZoneInfoViewModel listObj = getItem(position);
	// A position past the end or a null list yields null, and the row is left as it was.
	if (null == listObj)
	    return;

	if (tag instanceof ZoneControlListItemBinding) {
	    final ZoneControlListItemBinding binding = (ZoneControlListItemBinding) tag;
	    binding.setViewModel(listObj);
	    final View parent = (View) binding.zoneCtrlCbx.getParent();
	    // enlarge the checkbox touch area once the parent is laid out
	    parent.post(new Runnable() {

		@Override
		public void run() {
		    Rect bounds = new Rect();
		    binding.zoneCtrlCbx.getHitRect(bounds);
		    bounds.top -= 100;
		    bounds.left -= 100;
		    bounds.bottom += 100;
		    bounds.right += 100;
		    parent.setTouchDelegate(new TouchDelegate(bounds,
			    binding.zoneCtrlCbx));
		}
	    });
	}
    }

    private View initUI(final ViewGroup parent) {
	final ZoneControlListItemBinding binding = (ZoneControlListItemBinding) DataBindingUtil.inflate(layoutInflater,
		R.layout.zone_control_list_item, parent, false);
	// The presenter is bound once per inflated row, while the view model is rebound on every
	// getView call.
	binding.setPresenter(zoneInfoPresenter);
	final View view = binding.zoneInfoView;
	view.setTag(binding);
	return view;
    }

    @Override
    public ZoneInfoViewModel getItem(int position) {

	return (this.zoneInfoViewModelList == null || position >= this.zoneInfoViewModelList
		.size()) ? null : this.zoneInfoViewModelList.get(position);

    }

    /**
     * Replaces the list, which may be null and is then shown as empty, and notifies observers so
     * the list view redraws.
     */
    public void setZoneInfoViewModelList(
	    List<ZoneInfoViewModel> zoneInfoViewModelList) {
	this.zoneInfoViewModelList = zoneInfoViewModelList;
	notifyDataSetChanged();
    }

}
