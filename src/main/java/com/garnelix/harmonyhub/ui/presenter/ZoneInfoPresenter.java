/*
 * Wraps each zone in a view model, tracks which zones are included in the hub's current activity,
 * and keeps a zone list view in step with that state. Row clicks and the adapter's callbacks
 * (onChecked, onZoneTouch, onZoneTextTouch) feed in here. When onChecked or a row click changes a
 * zone's inclusion flag, fetchRunningZoneList sends the included device ids and the activity id to
 * the application Session, and notifyDataSet pushes the models to the adapter. Touches that are
 * blocked show a toast or a warning dialog instead.
 */
package com.garnelix.harmonyhub.ui.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.ICommand;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.imp.AnalyticEventManager;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;
import com.garnelix.harmonyhub.ui.common.CustomToast;
import com.garnelix.harmonyhub.ui.model.RunningZoneList;
import com.garnelix.harmonyhub.ui.model.ZoneInfo;
import com.garnelix.harmonyhub.ui.viewModel.ZoneInfoViewModel;
import com.garnelix.harmonyhub.widget.ZoneControlListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import logitech.HarmonyDialog;

public class ZoneInfoPresenter implements AdapterView.OnItemClickListener {

    /**
     * One view model per ZoneInfo, in input order, so list positions index it directly; only
     * setZoneInfoViewModels replaces the list, while other methods change flags on its elements.
     */
    private transient List<ZoneInfoViewModel> zoneInfoViewModels;

    private final Context context;
    private final ListView zone_list_view;
    /**
     * Latest warning dialog, kept so setZoneInfoViewModels can dismiss it once more than one zone
     * is included.
     */
    private HarmonyDialog harmonyDialog = null;
    /**
     * Last toast shown, kept so the next warning cancels it instead of queueing behind it.
     */
    private CustomToast toast = null;
    private final IHub mHub;


    /**
     * A null list view is allowed: no click listener is set and notifyDataSet does nothing. A null
     * zone list or hub makes setZoneInfoViewModels throw IllegalArgumentException.
     */
    public ZoneInfoPresenter (List<ZoneInfo> zoneInfoList, Context context, ListView zone_listView,IHub mHub) {
        this.context = context;
        this.zone_list_view = zone_listView;
        this.mHub = mHub;
        if (zone_listView != null) {
            zone_listView.setOnItemClickListener(this);
        }
        this.setZoneInfoViewModels(zoneInfoList, mHub, context);
    }

    /**
     * Can only switch a zone on. Positions past the model list are ignored, and an already
     * included zone is left as it is.
     */
    private void doPowerOnOfZone(int position) {
        if (position >= zoneInfoViewModels.size()) {
            return;
        }
        ZoneInfoViewModel zoneInfoViewModel = zoneInfoViewModels.get(position);


        if (zoneInfoViewModel.getZoneInfo().isInculdeInActivity()) {
        } else {
            zoneInfoViewModel.setInculdeInActivity(true);
            fetchRunningZoneList();
            notifyDataSet();
        }
    }

    /**
     * Collects the included zones' device ids as strings in list order, skipping null entries; for
     * zones 11 (off) and 12 (on) it sends ["12"]. If no zone is included nothing is sent, so the
     * Session keeps its earlier state.
     */
    private void fetchRunningZoneList() {
        ArrayList<String> runningZones = new ArrayList<>(zoneInfoViewModels.size());
        for (ZoneInfoViewModel zoneInfoViewModel : zoneInfoViewModels) {
            if (zoneInfoViewModel != null) {
                if (zoneInfoViewModel.getZoneInfo().isInculdeInActivity()) {
                    runningZones.add(String.valueOf(zoneInfoViewModel.getZoneInfo().getDeviceId()));
                }
            }
        }
        if (runningZones.size() == 0) {
            return;
        }
        // The application context must be a Session, or the cast in the next statement throws.
        RunningZoneList runningZoneList = new RunningZoneList(mHub.getCurrentActivity().getId(), runningZones);

        ((Session) context.getApplicationContext()).syncStateDigest(runningZoneList);
    }

    /**
     * Bolds the input and zone names inside the warning text before it is parsed as HTML.
     */
    private String getHTMLBoldText(String text) {
        return "<b>" + text + "</b>";
    }

    /**
     * True only when a dialog has been created and is still showing.
     */
    private boolean isDialogDisplay() {
        if(harmonyDialog == null){
            return false;
        } else if(harmonyDialog!= null && harmonyDialog.isShowing()){
            return true;
        }

        return false;
    }

    /**
     * True when exactly one zone is included; onZoneTouch also checks that the touched zone is
     * included, which makes it that only zone.
     */
    private boolean isLastZonePowerOff() {
        return zonePowerOnCount() == 1;
    }

    /**
     * Handles three cases. With no adapter, it creates a ZoneControlListAdapter bound to this
     * presenter. With a HeaderViewListAdapter (which ListView uses once header or footer views are
     * added) wrapping a ZoneControlListAdapter, it hands that adapter the current list. Any other
     * adapter is left alone.
     */
    private void notifyDataSet() {
        if (zone_list_view == null) {
            return;
        }
        ListAdapter listAdapter = this.zone_list_view.getAdapter();
        if (listAdapter == null) {
            ZoneControlListAdapter adapter = new ZoneControlListAdapter(context, this);
            zone_list_view.setAdapter(adapter);
        } else {
            if (listAdapter instanceof HeaderViewListAdapter) {
                listAdapter = ((HeaderViewListAdapter) listAdapter).getWrappedAdapter();
                if (listAdapter instanceof ZoneControlListAdapter) {
                    ((ZoneControlListAdapter) listAdapter).setZoneInfoViewModelList(zoneInfoViewModels);
                } else {
                    return;
                }
            } else {
                return;
            }
        }

    }

    private void showWarningToast(String message) {
        if (this.toast != null) {
            this.toast.cancel();
        }
        this.toast = new CustomToast(context);

        this.toast.showToast(message, true);
    }

    /**
     * Counts zones included in the activity; an empty list gives 0.
     */
    private int zonePowerOnCount() {
        int onCount = 0;
        for (ZoneInfoViewModel zoneInfoViewModel : zoneInfoViewModels) {
            if (zoneInfoViewModel.getZoneInfo().isInculdeInActivity()) {
                onCount++;
            }
        }
        return onCount;
    }

    /**
     * Returns the first included zone in list order, so [A off, B on, C on] gives B; returns null
     * when no zone is included.
     */
    public ZoneInfoViewModel getMasterZone() {
        for (ZoneInfoViewModel zoneInfoViewModel : zoneInfoViewModels) {
            if (zoneInfoViewModel != null && zoneInfoViewModel.getZoneInfo().isInculdeInActivity()) {
                return zoneInfoViewModel;
            }
        }
        return null;
    }

    /**
     * Looks the command up on the master zone under its own device id. Returns null when commandId
     * is null or no zone is included.
     */
    public ICommand getMasterZoneVolumeCommand(String commandId) {
        if (commandId == null) {
            return null;
        }

        ZoneInfoViewModel masterZone = getMasterZone();
        if (masterZone == null) {
            return null;
        } else {
            return masterZone.getCommandFromID(String.valueOf(masterZone.getZoneInfo().getDeviceId()), commandId);
        }
    }

    /**
     * Returns the live list, so callers see and can change the presenter's own models.
     */
    public List<ZoneInfoViewModel> getZoneInfoViewModels() {
        return this.zoneInfoViewModels;
    }

    /**
     * Tells if the passed deviceId is zone device id
     *
     * @param deviceId
     * @return <code>true</code> if deviceId is found in zone devices id list otherwise
     * <code>false</code>
     */
    public boolean isZoneDeviceId(String deviceId) {
        if (deviceId == null) {
            return false;
        }
        List<ZoneInfoViewModel> viewModels = getZoneInfoViewModels();
        if (viewModels == null || viewModels.size() == 0) {
            return false;
        }
        for (ZoneInfoViewModel viewModel : viewModels) {
            if (viewModel == null) {
                continue;
            }
            // Compares against the string form of each device id, so the caller must pass the id
            // in that same text form.
            if (String.valueOf(viewModel.getZoneInfo().getDeviceId()).equals(deviceId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only a CheckBox changes state, and the flag follows its checked state either way. If the
     * last included zone is cleared, fetchRunningZoneList sends nothing. It always returns false.
     */
    public boolean onChecked(View v, ZoneInfoViewModel viewModel) {
        if(v instanceof CheckBox) {
            boolean isChecked = ((CheckBox)v).isChecked();
            viewModel.setInculdeInActivity(isChecked);
            fetchRunningZoneList();
            this.notifyDataSet();

        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    doPowerOnOfZone(position);
    }

    /**
     * Y positions of the last down and up events on zone text. They are shared by all rows and
     * reset whenever an included zone is touched.
     */
    float touchStartY = 0;
    float touchEndY = 0;

    /**
     * An included zone's touch is not consumed. An excluded zone with no input command consumes
     * every event of the gesture, but logs the analytics event and shows the dialog only on
     * ACTION_DOWN. Otherwise ACTION_DOWN records Y, and ACTION_UP runs onZoneTouch only for short
     * vertical movement. For example, with a pan dimension of 40px, down at 100 and up at 130
     * counts as a tap; up at 160 returns false.
     */
    public boolean onZoneTextTouch(View v, MotionEvent event, ZoneInfoViewModel viewModel) {

        if (viewModel.getZoneInfo().isInculdeInActivity()) {
            touchStartY = 0;
            touchEndY = 0;
            return false;
        }

        if (!viewModel.getZoneInfo().isInputCommandFound()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                HashMap<String, String> flurryEvent = new HashMap<>(1);
                flurryEvent.put("deviceId", String.valueOf(viewModel.getZoneInfo().getDeviceId()));
                AnalyticEventManager.postActivityAnalyticEvent("zone input different", flurryEvent);
                showWarningDialog(Utils.getHtmlText(context.getString(R.string.CTRL_Input_Warning, viewModel.getZoneInfo().getInput(), viewModel.getZoneName())));
            }
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchStartY = event.getY();

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            touchEndY =  event.getY();
            // Treat as a tap only when the finger has not panned too far
            if (Math.abs(touchEndY - touchStartY) < context.getResources().getDimension(R.dimen.CTRL_Zone_Pan)) {
                return onZoneTouch(v, event, viewModel);
            }

        }

        return false;
    }

    /**
     * The checks run in order. First, touching the only included zone shows the last-zone toast on
     * ACTION_DOWN and consumes the event. Next, an excluded zone with no input command shows the
     * dialog with bold names. Anything else goes to the view model's onTouchPower, whose result is
     * returned.
     */
    public boolean onZoneTouch(View v, MotionEvent event, ZoneInfoViewModel viewModel)
    {
        if (viewModel.getZoneInfo().isInculdeInActivity() && isLastZonePowerOff()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                showWarningToast(context.getString(R.string.CTRL_LAST_AVR_OFF));
                }
                return true;
            }
        boolean inputCommandFound = viewModel.getZoneInfo().isInputCommandFound();

        if (!viewModel.getZoneInfo().isInculdeInActivity() && !inputCommandFound) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                HashMap<String, String> flurryEvent = new HashMap<>(1);
                flurryEvent.put("deviceId", String.valueOf(viewModel.getZoneInfo().getDeviceId()));
                AnalyticEventManager.postActivityAnalyticEvent("zone input different", flurryEvent);
                showWarningDialog(Utils.getHtmlText(context.getString(R.string.CTRL_Input_Warning, getHTMLBoldText(viewModel.getZoneInfo().getInput()), getHTMLBoldText(viewModel.getZoneName()))));
            }
            return true;
        }
        return viewModel.onTouchPower(v, event);
    }

    /**
     * Each ZoneInfo gets a new view model, so flags left on the old models are dropped. The dialog
     * check runs after the rebuild, so it counts included zones in the new list.
     */
    public void setZoneInfoViewModels(List<ZoneInfo> zoneInfoList, IHub hub, Context context) {
        if (zoneInfoList == null) {
            throw new IllegalArgumentException("zoneInfoList should not be null");
        } else if (hub == null) {
            throw new IllegalArgumentException("Hub should not be null");
        }

        this.zoneInfoViewModels = new ArrayList<>(zoneInfoList.size());
        for (ZoneInfo zoneInfo : zoneInfoList) {
            this.zoneInfoViewModels.add(new ZoneInfoViewModel(zoneInfo, hub, context));
        }

        if (zonePowerOnCount() > 1 && isDialogDisplay() && harmonyDialog!=null) {
            harmonyDialog.dismiss();
        }
        this.notifyDataSet();
    }

    /**
     * Both overloads replace harmonyDialog with a new dialog; the context must be an Activity, or
     * the cast throws ClassCastException.
     */
    private void showWarningDialog(Spanned msg){
        this.harmonyDialog = new HarmonyDialog((Activity)this.context, 96);
        this.harmonyDialog.setMessageText(msg);
        this.harmonyDialog.show();
    }

    private void showWarningDialog(String msg){
        this.harmonyDialog = new HarmonyDialog((Activity)this.context, 96);
        this.harmonyDialog.setMessageText(msg);
        this.harmonyDialog.show();
    }
}
