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
import com.garnelix.harmonyhub.databinding.SonosListItemBinding;
import com.garnelix.harmonyhub.ui.presenter.SonosSpeakersPresenter;
import com.garnelix.harmonyhub.ui.viewModel.SonosInfoViewModel;

import java.util.List;

/**
 * The Sonos speakers list adapter for showing sonos speaker list item.
 */
public class SonosSpeakersListAdapter extends BaseAdapter {

    private List<SonosInfoViewModel> mSonosInfoViewModels;

    private final transient Context context;
    private final transient LayoutInflater layoutInflater;
    private final SonosSpeakersPresenter mSonosSpeakersPresenter;

    public SonosSpeakersListAdapter(Context context, SonosSpeakersPresenter presenter) {

        // The presenter supplies the first list and every row's actions, so it is required.
        if (null == presenter) {
            throw new IllegalArgumentException("mSonosSpeakersPresenter should not be null");
        }
        this.mSonosSpeakersPresenter = presenter;
        mSonosInfoViewModels = presenter.getSonosInfoViewModels();
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Fills the list item's view model.
     *
     * @param position The list position of the list item.
     * @param tag      The Views tagged item for binding.
     */
    private void fillViewData(int position, Object tag) {
        final SonosInfoViewModel sonosInfoViewModel = this.getItem(position);
        if (sonosInfoViewModel != null && tag instanceof SonosListItemBinding) {
            final SonosListItemBinding binding = (SonosListItemBinding) tag;
            binding.setViewModel(sonosInfoViewModel);
            View sonosSwitchParent = (View) binding.sonosCtrlCbx.getParent();
            // Posted so the hit rect is read after layout; before layout it would be empty.
            sonosSwitchParent.post(new Runnable() {
                @Override
                public void run() {
                    Rect delegateArea = new Rect();
                    binding.sonosCtrlCbx.getHitRect(delegateArea);
                    // Widens the switch's touch target by 100 pixels on every side.
                    delegateArea.top -= 100;
                    delegateArea.left -= 100;
                    delegateArea.bottom += 100;
                    delegateArea.right += 100;
                    TouchDelegate expandedArea = new TouchDelegate(delegateArea, binding.sonosCtrlCbx);
                    // give the delegate to an ancestor of the view we're delegating the area to
                    sonosSwitchParent.setTouchDelegate(expandedArea);
                }
            });
        }
    }

    /**
     * Create ListView item and set resources to its elements from view items.
     *
     * @param parent The viewgroup in which the list item view gets attached.
     * @return View.
     */
    private View initUI(ViewGroup parent) {
        SonosListItemBinding binding = DataBindingUtil.inflate(layoutInflater, R.layout.sonos_list_item, parent, false);
        binding.setPresenter(mSonosSpeakersPresenter);
        // A recycled row's tag holds its binding, so getView can rebind without inflating again.
        View rowView = binding.sonosInfoView;
        // Tag the binding to the view so we don't always need to inflate it.
        rowView.setTag(binding);
        return rowView;
    }


    @Override
    public int getCount() {
        if (null == mSonosInfoViewModels) {
            return 0;
        } else {
            return mSonosInfoViewModels.size();
        }
    }

    @Override
    public SonosInfoViewModel getItem(int position) {
        // Out-of-range or missing data returns null, which fillViewData skips, so the row keeps
        // its old contents.
        if (null == mSonosInfoViewModels || position >= mSonosInfoViewModels.size()) {
            return null;
        } else {
            return mSonosInfoViewModels.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // Every row has id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = initUI(parent);
        }

        // Fill data to ListView items from the model.
        fillViewData(position, rowView.getTag());

        return rowView;
    }

    /**
     * Sets the sonos info view models to listview.
     *
     * @param sonosInfoViewModels the sonos info view model list.
     */
    public void setSonosInfoViewModels(List<SonosInfoViewModel> sonosInfoViewModels) {
        // The list is held by reference, not copied; a null list shows as empty.
        this.mSonosInfoViewModels = sonosInfoViewModels;
        notifyDataSetChanged();
    }
}
