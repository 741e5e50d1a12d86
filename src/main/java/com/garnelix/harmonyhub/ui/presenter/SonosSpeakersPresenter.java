/*
 * Presents a list of Sonos speakers and turns each user action into a new group request. Each
 * SonosInfo is wrapped in a view model. Check box, row click, mute and volume callbacks update the
 * shared SonosInfo, then build a request for every included speaker. That list is published
 * through SonosManager.setCurrentSonosGroups, and createSonosGroup is called with the coordinator
 * found among the included speakers. Volume changes are debounced so only the final slider
 * position is sent. The constructor runs setSonosInfoViewModels before any callback can arrive.
 */
package com.garnelix.harmonyhub.ui.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Spanned;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.analytics.SpeakerAnalytics;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sonos.SonosManager;
import com.garnelix.harmonyhub.ui.MetaDataHandler;
import com.garnelix.harmonyhub.ui.MetaDataHandler.SonosRequestData;
import com.garnelix.harmonyhub.ui.common.CustomToast;
import com.garnelix.harmonyhub.ui.model.SonosInfo;
import com.garnelix.harmonyhub.ui.viewModel.SonosInfoViewModel;
import com.garnelix.harmonyhub.widget.SonosSpeakersListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import logitech.HarmonyDialog;

public class SonosSpeakersPresenter implements AdapterView.OnItemClickListener {

	/**
	 * Deferred volume send for one speaker; it reads the speaker's volume when it runs, not when
	 * it was posted.
	 */
	public class VolumeSliderDelayRunnable implements Runnable {
		private SonosInfo mSonosInfo = null;

		private VolumeSliderDelayRunnable() {
		}

		@Override
		public void run() {
			// request type 3: volume change
			updateSonosSpeakerGroup(mSonosInfo, 3);
		}

		public void setSonosInfo(SonosInfo sonosInfo) {
			mSonosInfo = sonosInfo;
		}
	}

	private final ListView sonos_list_view;
	private final Context context;
	private final IHub mHub;

	private HarmonyDialog harmonyDialog = null;
	private CustomToast toast = null;
	private VolumeSliderDelayRunnable mVolumeSliderDelayRunnable = null;
	private boolean isActivityMode = false;

	/**
	 * Replaced whole by setSonosInfoViewModels and sorted in place by onChecked, so row positions
	 * passed to doInculdeExculdeSonos index its current order.
	 */
	private transient List<SonosInfoViewModel> mSonosInfoViewModels;

	/**
	 * Created on the constructing thread, so the delayed volume send runs on that thread's looper.
	 */
	private Handler mHandler = new Handler();

	public SonosSpeakersPresenter(List<SonosInfo> sonosInfo, Context context, final ListView sonosListView, IHub hub,
			boolean isLaunchedFromActivity) {
		this.context = context;
		this.sonos_list_view = sonosListView;
		this.mHub = hub;

		if (sonosListView != null)
			sonosListView.setOnItemClickListener(this);

		setSonosInfoViewModels(sonosInfo, hub, isLaunchedFromActivity);
	}

	/**
	 * Only ever includes a speaker. A position past the end or an already included speaker returns
	 * with no change, and unlike onChecked the list is not re-sorted.
	 */
	private void doInculdeExculdeSonos(int positon) {
		if (positon >= this.mSonosInfoViewModels.size()) {
			return;
		}

		final SonosInfoViewModel selectedSonos = this.mSonosInfoViewModels.get(positon);
		SonosInfo sonosInfo = selectedSonos.getSonosInfo();
		if (sonosInfo.isIncludedInList()) {
			return;
		}

		// As on the check box path, the coordinator is read before the speaker is included.
		int coordinatorId = getGroupCoordinator();
		selectedSonos.setInculdeInActivity(true);
		updateSonosSpeakerGroup(coordinatorId);
		notifyDataSet();
	}

	/**
	 * Returns the first included speaker, in list order, that MetaDataHandler reports as a
	 * coordinator, or 0 when none does; list order decides between several candidates.
	 */
	private int getGroupCoordinator() {
		int coordinatordeviceId = 0;

		MetaDataHandler metaDataHandler = SonosManager.getInstance().getMetaDataHandler();
		for (SonosInfoViewModel selectedViewModel : mSonosInfoViewModels) {
			if (selectedViewModel == null)
				continue;
			SonosInfo selectedSonosInfo = selectedViewModel.getSonosInfo();

			if (selectedSonosInfo == null)
				continue;

			if (!selectedSonosInfo.isIncludedInList())
				continue;

			if (metaDataHandler.isCoordinator(String.valueOf(selectedSonosInfo.getDeviceId()))) {
				coordinatordeviceId = selectedSonosInfo.getDeviceId();
				break;
			}
		}
		return coordinatordeviceId;
	}

	/**
	 * Example: "Kitchen" becomes "<b>Kitchen</b>", with the text inserted as is.
	 */
	private String getHTMLBoldText(final String eventName) {
		final StringBuilder note = new StringBuilder();
		note.append("<b>");
		note.append(eventName);
		note.append("</b>");
		return note.toString();
	}

	// requested_type: 1 = group create, 2 = mute change, 3 = volume change
	private SonosRequestData getSonosRequestData(SonosInfo selectedSonosInfo, int requested_type) {
		// Type 1 carries only the device id, type 2 adds mute as 1 or 0, and type 3 adds the
		// volume level; any other type returns null.
		SonosRequestData sonosRequestData = null;

		switch (requested_type) {
		case 1:
			sonosRequestData = new SonosRequestData(selectedSonosInfo.getDeviceId());
			break;

		case 2:
			sonosRequestData = new SonosRequestData(selectedSonosInfo.getDeviceId());
			sonosRequestData.setMute(selectedSonosInfo.isMute() ? 1 : 0);
			break;

		case 3:
			sonosRequestData = new SonosRequestData(selectedSonosInfo.getDeviceId(),
					selectedSonosInfo.getVolumeLevel());
			break;
		}

		return sonosRequestData;
	}

	private boolean isDialogDisplay() {
		return harmonyDialog != null && harmonyDialog.isShowing();
	}

	/**
	 * True when exactly one speaker is included, so unchecking it would leave none.
	 */
	private boolean isLastSonosPowerOff() {
		int onCount = sonosPowerOnCount();

		return (onCount == 1);
	}

	/**
	 * The first call creates the adapter with this presenter. Later calls push the current list
	 * into an existing SonosSpeakersListAdapter and leave any other adapter type untouched.
	 */
	private void notifyDataSet() {
		if (sonos_list_view == null) {
			return;
		}

		ListAdapter listAdapter = sonos_list_view.getAdapter();

		if (listAdapter == null) {
			SonosSpeakersListAdapter sonosSpeakersListAdapter = new SonosSpeakersListAdapter(context, this);
			sonos_list_view.setAdapter(sonosSpeakersListAdapter);
		} else {
			if (listAdapter instanceof SonosSpeakersListAdapter) {
				SonosSpeakersListAdapter sonosSpeakersListAdapter = (SonosSpeakersListAdapter) listAdapter;
				sonosSpeakersListAdapter.setSonosInfoViewModels(mSonosInfoViewModels);
			}
		}
	}

	private void showWarningDialog(Spanned warningMessage) {

		// The context must be an Activity or the cast throws. The new dialog replaces the field,
		// so isDialogDisplay sees only the latest one.
		harmonyDialog = new HarmonyDialog((Activity) context, 96);
		harmonyDialog.setMessageText(warningMessage);
		harmonyDialog.show();
	}

	private void showWarningToast(String warningMessage) {

		// Cancelling the earlier toast keeps repeated touches from stacking messages.
		if (null != this.toast) {
			this.toast.cancel();
		}

		this.toast = new CustomToast(context);
		this.toast.showToast(warningMessage, true);
	}

	private int sonosPowerOnCount() {
		int onCount = 0;

		for (SonosInfoViewModel sonosInfoViewModel : this.mSonosInfoViewModels) {
			SonosInfo sonosInfo = sonosInfoViewModel.getSonosInfo();
			if (!(sonosInfo.isIncludedInList())) {
			} else {
				onCount += 1;
			}
		}
		return onCount;
	}

	/**
	 * Only included speakers get a request, always of type 1.
	 */
	private void updateSonosManagerList(SonosInfo selectedSonosInfo, ArrayList<SonosRequestData> sonosSelectedList) {
		if (!(selectedSonosInfo.isIncludedInList())) {
			return;
		}

		SonosRequestData sonosRequestData = getSonosRequestData(selectedSonosInfo, 1);
		sonosSelectedList.add(sonosRequestData);
	}

	public List<SonosInfoViewModel> getSonosInfoViewModels() {
		return mSonosInfoViewModels;
	}

	public boolean onChecked(View view, SonosInfoViewModel sonosInfoViewModel) {
		if (!(view instanceof CheckBox)) {
			return false;
		}

		boolean checked = ((CheckBox) view).isChecked();
		// Analytics purpose
		SpeakerAnalytics.postAnalyticEvent(sonosInfoViewModel, mSonosInfoViewModels, isActivityMode, checked);
		// Analytics ends

		sonosInfoViewModel.setInculdeInActivity(checked);

		// Read after the toggle but before sorting, so an unchecked coordinator no longer counts
		// and the pre-sort order picks among candidates.
		int coordinatorId = getGroupCoordinator();
		// Included speakers come first, then names in ascending order: B off, C on, A on becomes
		// A, C, B.
		Collections.sort(mSonosInfoViewModels, new Comparator<SonosInfoViewModel>() {

			@Override
			public int compare(SonosInfoViewModel lhs, SonosInfoViewModel rhs) {
				int compare = Boolean.valueOf(rhs.getSonosInfo().isIncludedInList())
						.compareTo(Boolean.valueOf(lhs.getSonosInfo().isIncludedInList()));
				if (compare == 0)
					compare = lhs.getSonosInfo().getSpeakerName().compareTo(rhs.getSonosInfo().getSpeakerName());
				return compare;
			}
		});
		updateSonosSpeakerGroup(coordinatorId);

		notifyDataSet();

		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		doInculdeExculdeSonos(position);
	}

	public boolean onMutePressed(View view, SonosInfoViewModel sonosInfoViewModel) {
		if (!(view instanceof ToggleButton)) {
			return false;
		}

		// The button's checked state becomes the mute state. Only this speaker's request carries
		// it; the others are sent as type 1.
		boolean isMute = ((ToggleButton) view).isChecked();
		SonosInfo selectedSonosInfo = sonosInfoViewModel.getSonosInfo();
		selectedSonosInfo.setMute(isMute);

		updateSonosSpeakerGroup(selectedSonosInfo, 2);
		notifyDataSet();

		return false;
	}

	public boolean onSonosTouch(View sonosNameTextView, MotionEvent event, SonosInfoViewModel sonosInfoViewModel) {
		SonosInfo selectedSonosInfo = sonosInfoViewModel.getSonosInfo();

		// Consumes the touch when this is the only included speaker, so it cannot be unchecked.
		// The toast appears only on ACTION_DOWN, once per gesture.
		if ((selectedSonosInfo.isIncludedInList()) && isLastSonosPowerOff()) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				String warningText = context.getString(R.string.CTRL_LAST_SONOS_OFF);
				showWarningToast(warningText);
			}

			return true;
		}

		return false;
	}

	public boolean onValueChanged(SeekBar seekBar, final int progress, boolean fromUser,
			SonosInfoViewModel sonosInfoViewModel) {
		// Programmatic progress changes send nothing.
		if (!fromUser) {
			return true;
		}

		SonosInfo selectedSonosInfo = sonosInfoViewModel.getSonosInfo();
		selectedSonosInfo.setVolumeLevel(progress);

		// The runnable is reused for the same speaker. Switching speakers creates a new one and
		// leaves the previous speaker's pending send queued.
		if (mVolumeSliderDelayRunnable == null || mVolumeSliderDelayRunnable.mSonosInfo != selectedSonosInfo) {
			mVolumeSliderDelayRunnable = new VolumeSliderDelayRunnable();
		}
		mVolumeSliderDelayRunnable.setSonosInfo(selectedSonosInfo);
		// Re-posting after removal means a value is sent only after 700 ms without movement: moves
		// at 0, 300 and 600 ms give one send near 1300 ms.
		mHandler.removeCallbacks(mVolumeSliderDelayRunnable);
		mHandler.postDelayed(mVolumeSliderDelayRunnable, 700);
		return true;

	}

	/**
	 * Throws IllegalArgumentException for a null list or hub. Publishes the included speakers
	 * without creating a group, and dismisses a showing dialog once more than one speaker is
	 * included.
	 */
	public void setSonosInfoViewModels(List<SonosInfo> sonosInfos, IHub hub, boolean includeInActivity) {
		if (sonosInfos == null) {
			throw new IllegalArgumentException("sonosInfos should not be null");
		}

		if (hub == null) {
			throw new IllegalArgumentException("Hub should not be null");
		}

		isActivityMode = includeInActivity;
		mSonosInfoViewModels = new ArrayList<SonosInfoViewModel>(sonosInfos.size());
		ArrayList<SonosRequestData> sonosSelectedList = new ArrayList<SonosRequestData>(mSonosInfoViewModels.size());

		for (SonosInfo selectedSonosInfo : sonosInfos) {
			SonosInfoViewModel sonosInfoViewModel = new SonosInfoViewModel(selectedSonosInfo, hub);
			mSonosInfoViewModels.add(sonosInfoViewModel);

			updateSonosManagerList(selectedSonosInfo, sonosSelectedList);
		}

		SonosManager.getInstance().setCurrentSonosGroups(sonosSelectedList);

		if ((sonosPowerOnCount() > 1) && isDialogDisplay()) {

			if (this.harmonyDialog != null) {
				this.harmonyDialog.dismiss();
			}
		}

		notifyDataSet();
	}

	/**
	 * Each included speaker sends a type-1 request, and nothing is sent when none is included.
	 */
	private void updateSonosSpeakerGroup(int coordinatorId) {
		ArrayList<SonosRequestData> sonosSelectedList = new ArrayList<SonosRequestData>(mSonosInfoViewModels.size());
		boolean isAnySonosSpeakersSelected = false;
		MetaDataHandler metaDataHandler = SonosManager.getInstance().getMetaDataHandler();
		for (SonosInfoViewModel selectedViewModel : mSonosInfoViewModels) {
			if (selectedViewModel == null)
				continue;
			SonosInfo selectedSonosInfo = selectedViewModel.getSonosInfo();

			if (selectedSonosInfo == null)
				continue;

			if (!selectedSonosInfo.isIncludedInList())
				continue;

			SonosRequestData sonosRequestData = getSonosRequestData(selectedSonosInfo, 1);
			sonosSelectedList.add(sonosRequestData);
			if (!isAnySonosSpeakersSelected) {
				// Queried only until the first included device reported as part of the activity.
				isAnySonosSpeakersSelected = metaDataHandler.isDevicePartOfActivity(selectedSonosInfo.getDeviceId());
			}
		}

		if (sonosSelectedList.isEmpty()) {
			return;
		}

		// This local copy widens activity mode for this call only; createSonosGroup receives its
		// negation.
		boolean isActivityMode = this.isActivityMode;
		if (!isActivityMode && isAnySonosSpeakersSelected) {
			isActivityMode = true;
		}

		SonosManager.getInstance().setCurrentSonosGroups(sonosSelectedList);

		SonosManager.getInstance().createSonosGroup((isActivityMode ? false : true), coordinatorId);
	}

	/**
	 * Same steps, but the speaker matched by reference uses requestType, and the coordinator is
	 * read after the list is built.
	 */
	private void updateSonosSpeakerGroup(SonosInfo sonosInfo, int requestType) {
		boolean isAnySonosSpeakersSelected = false;
		ArrayList<SonosRequestData> sonosSelectedList = new ArrayList<SonosRequestData>(mSonosInfoViewModels.size());
		MetaDataHandler metaDataHandler = SonosManager.getInstance().getMetaDataHandler();
		for (SonosInfoViewModel selectedViewModel : mSonosInfoViewModels) {
			if (selectedViewModel == null)
				continue;
			SonosInfo selectedSonosInfo = selectedViewModel.getSonosInfo();

			if (selectedSonosInfo == null)
				continue;

			if (!selectedSonosInfo.isIncludedInList())
				continue;

			SonosRequestData sonosRequestData = getSonosRequestData(selectedSonosInfo,
					(sonosInfo == selectedSonosInfo) ? requestType : 1);
			sonosSelectedList.add(sonosRequestData);

			if (!isAnySonosSpeakersSelected) {
				isAnySonosSpeakersSelected = metaDataHandler.isDevicePartOfActivity(selectedSonosInfo.getDeviceId());
			}
			Log.i("test",
					selectedSonosInfo.getSpeakerName() + "," + selectedSonosInfo.getDeviceId() + ","
							+ selectedSonosInfo.getVolumeLevel());
		}

		if (sonosSelectedList.size() == 0) {
			return;
		}

		boolean isActivityMode = this.isActivityMode;
		if (!isActivityMode && isAnySonosSpeakersSelected) {
			isActivityMode = true;
		}

		int coordinatorId = getGroupCoordinator();
		SonosManager.getInstance().setCurrentSonosGroups(sonosSelectedList);

		SonosManager.getInstance().createSonosGroup((isActivityMode ? false : true), coordinatorId);
	}

}
