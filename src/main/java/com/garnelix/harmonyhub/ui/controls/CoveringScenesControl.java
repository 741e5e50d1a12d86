/*
 * Fragment that lists covering scenes under their groups and starts a scene on the hub when one is
 * tapped. onCreateView reads groups and scenes from the app's config manager and builds a flat
 * list in which each group's name row is followed by that group's scenes. It passes that list to
 * the adapter. BackendSync events redraw the list. From onResume until onDestroy the fragment also
 * observes device state, and it shows a three-second error bar when the last tapped scene turns
 * Stale. The tapped scene id is shared between the click handler and onStateChanged.
 */
package com.garnelix.harmonyhub.ui.controls;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.viewmodel.CreationExtras;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.IDeviceStateChangeObserver;
import com.garnelix.harmonyhub.sdk.IGroup;
import com.garnelix.harmonyhub.sdk.IHCDevice;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.IScenes;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.core.config.CoveringScenesItems;
import com.garnelix.harmonyhub.sdk.core.config.HCGroup;
import com.garnelix.harmonyhub.ui.DeepDeviceContainerActivity;
import com.garnelix.harmonyhub.ui.adapter.CoveringSceneListAdapter;
import com.garnelix.harmonyhub.ui.helper.DeviceItemView;
import com.garnelix.harmonyhub.views.CustomSceneListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

public class CoveringScenesControl extends BaseFragment implements IDeviceStateChangeObserver {
    private CustomSceneListView mListView;
    private View mHeaderView = null;
    private CoveringSceneListAdapter coveringSceneListAdapter;
    private IHub mHub = null;
    private ImageView mBack;
    /**
     * Flat list behind the adapter: a header item per group, made from its name, followed by that
     * group's scene items. List positions index into it.
     */
    private ArrayList<CoveringScenesItems> scenes;
    private ArrayList<IHCDevice> coveringGroups;
    private TextView scenesErrorTextView;
    private RelativeLayout sceneErrorLayout;
    /**
     * Last value looked up for sceneId in onStateChanged.
     */
    private IHCDevice scene;
    /**
     * Groups shown by this fragment, filled in onCreateView.
     */
    private ArrayList<IGroup> groups;
    /**
     * sceneId is the last scene tapped and is null until a tap. groupId is "all" or one group's
     * id, read from the arguments.
     */
    private String sceneId, groupId;
    /**
     * Root view, also used to post UI work from displayErrorHeaderView.
     */
    private View view;

    /**
     * Used when the system makes the fragment anew; the group id comes back with its arguments.
     */
    public CoveringScenesControl() {
        super();
    }

    /**
     * groupId must be non-null; onCreateView calls equalsIgnoreCase on it. It is kept in the
     * arguments, so a fragment made anew after a restart gets it too.
     */
    public CoveringScenesControl(String groupId) {
        super();
        Bundle args = new Bundle();
        args.putString("groupId", groupId);
        setArguments(args);
    }

    /**
     * Posting to the view applies the changes on the UI thread whatever thread calls this. Each
     * call schedules its own hide after 3000 ms. Example: a second message shown 2000 ms after the
     * first is hidden about 1000 ms later by the first call's timer.
     */
    private void displayErrorHeaderView(final String message) {
        view.post(new Runnable() {
            @Override
            public void run() {

                scenesErrorTextView.setText(message);

                if (sceneErrorLayout.getVisibility() == View.GONE) {
                    sceneErrorLayout.setVisibility(View.VISIBLE);
                }
                sceneErrorLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (sceneErrorLayout.getVisibility() == View.VISIBLE) {
                            sceneErrorLayout.setVisibility(View.GONE);
                        }
                    }
                }, 3000L);
            }
        });
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    /**
     * On BackendSync the adapter redraws its rows. The scenes list is not rebuilt here.
     */
    @Override
    public void onComplete(SDKManager.EventType type, AsyncEventMessage msg) {
        switch (type) {
        case BackendSync:
            coveringSceneListAdapter.notifyDataSetChanged();
            break;
        default:
            break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.scenelistview, container, false);
        view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.dd_right_to_left));
        mBack = (ImageView) view.findViewById(R.id.DDC_icon_back);

        // Tablets hide the title bar and give the back button no listener.
        if (mSession.isTablet()) {
            view.findViewById(R.id.title_bar).setVisibility(View.GONE);
        } else {
            mBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Pops the back stack, then notifies the host. The cast requires the host to
                    // be a DeepDeviceContainerActivity.
                    getActivity().getFragmentManager().popBackStack();
                    ((DeepDeviceContainerActivity) getActivity()).onExitDDCActivity();
                }
            });
        }

        // The application must be a Session. All covering scenes and all groups are read here, and
        // each group is later cast to IGroup.
        Collection<IScenes> coveringScenes = ((Session) getActivity().getApplication()).getConfigManager()
                .getCoveringScenes();
        Collection<IHCDevice> coveringGroups = ((Session) getActivity().getApplication()).getConfigManager()
                .getGroups();
        mHub = ((Session) getActivity().getApplication()).getActiveHub();
        mListView = (CustomSceneListView) view.findViewById(R.id.scenes_listview);
        scenes = new ArrayList<CoveringScenesItems>();
        groups = new ArrayList<IGroup>();
        groupId = getArguments().getString("groupId");

        // "all", in any case, shows every group that has at least one scene, sorted by name
        // ignoring case. Any other value shows only groups with scenes whose id matches it,
        // ignoring case.
        boolean isAllScenesEnabled = groupId.equalsIgnoreCase("all") ? true : false;
        if (isAllScenesEnabled) {
            for (IDevice groupObj : coveringGroups) {
                IGroup lightGroup = (IGroup) groupObj;
                if (lightGroup.getScenes().size() > 0) {
                    groups.add(lightGroup);
                }
            }

            if (groups != null) {
                Collections.sort(groups, new Comparator<IGroup>() {
                    public int compare(IGroup group1, IGroup group2) {
                        String devName1 = ((HCGroup) group1).getName();
                        String devName2 = ((HCGroup) group2).getName();
                        // A group with a null name compares equal to any other group.
                        if (devName1 != null && devName2 != null) {
                            return devName1.compareToIgnoreCase(devName2);
                        }
                        return 0;
                    }
                });
            }
        } else {
            for (IDevice groupObj : coveringGroups) {
                IGroup lightGroup = (IGroup) groupObj;
                if (lightGroup.getScenes().size() > 0 && lightGroup.getId().equalsIgnoreCase(groupId)) {
                    groups.add(lightGroup);
                }
            }
        }

        // For each group, a header row from its name is added, then each of its scenes found by id
        // in the full covering-scene list. A scene id with no match adds no row. Example: group
        // "Blinds" with scenes A and B gives rows [Blinds, A, B].
        for (IGroup tempGroup : groups) {
            String groupName = ((HCGroup) tempGroup).getName().toString();
            scenes.add(new CoveringScenesItems(groupName));
            final Collection<IScenes> scnes = tempGroup.getScenes();

            for (IScenes groupScene : scnes) {
                final String groupSceneId = groupScene.getId().toString();
                for (IScenes sceneObj : coveringScenes) {
                    if (sceneObj.getId().equalsIgnoreCase(groupSceneId)) {
                        scenes.add(new CoveringScenesItems(sceneObj));
                    }
                }
            }
        }
        // Needs an active hub at this point, because its image URI is passed to the adapter.
        String hubphotoID = mHub.getHubInfo().getExternalImageUri();
        coveringSceneListAdapter = new CoveringSceneListAdapter(getActivity(), scenes, mListView, hubphotoID);
        sceneErrorLayout = (RelativeLayout) view.findViewById(R.id.scenes_error_title_bar);
        scenesErrorTextView = (TextView) view.findViewById(R.id.scene_error_text);
        mListView.setAdapter(coveringSceneListAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View sceneView, int sceneposition, long arg3) {
                // Positions at or past the end of scenes are ignored.
                if (sceneposition < scenes.size()) {
                    // Kept so that onStateChanged can report this scene going Stale.
                    sceneId = scenes.get(sceneposition).getiScenes().getId();
                    // If the hub holds the tapped scene as Stale, setNoStateFilter is called on it
                    // before the scene is started.
                    if (mHub != null && mHub.getConfigManager() != null
                            && mHub.getConfigManager().getHCDeviceFromId(sceneId).getDeviceStatus() == IDevice.DeviceStatus.Stale) {
                        mHub.getConfigManager().getHCDeviceFromId(sceneId).setNoStateFilter();
                    }
                    mHub.startScene(scenes.get(sceneposition).getiScenes().getId());
                }
            }
        });
        // Registers for BackendSync so that onComplete refreshes the list. onDestroy removes this
        // registration.
        SDKManager.registerAsyncObserver(SDKManager.EventType.BackendSync, this, true);
        return view;
    }

    @Override
    public void onDestroy() {
        if (coveringSceneListAdapter != null) {
            coveringSceneListAdapter.clear();
            coveringSceneListAdapter.clean();
        }
        // Reads the active hub again to remove the device-state observer that onResume added.
        mHub = ((Session) getActivity().getApplication()).getActiveHub();
        if (mHub != null && mHub.getConfigManager() != null) {
            mHub.getConfigManager().unRegisterDeviceStateObserver(this);
        }
        super.onDestroy();
        SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BackendSync, this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Registers for device-state changes on each resume. onDestroy removes the registration.
        mHub = ((Session) getActivity().getApplication()).getActiveHub();
        if (mHub != null && mHub.getConfigManager() != null) {
            mHub.getConfigManager().registerDeviceStateObserver(this);
        }
        super.onResume();
    }

    /**
     * A null list is ignored. If the last tapped scene changed and is now Stale, its status
     * message is shown in the error bar. Otherwise setNoStateFilter is called on that scene when
     * the hub knows it.
     */
    @Override
    public void onStateChanged(ArrayList<String> changedObjectsID) {
        if (changedObjectsID != null) {
            if (changedObjectsID.contains(sceneId)) {
                scene = mSession.getConfigManager().getHCDeviceFromId(sceneId);
                if (scene.getDeviceStatus().equals(IDevice.DeviceStatus.Stale)) {
                    displayErrorHeaderView(DeviceItemView.getDeviceStatusMsg(scene, getActivity()));
                }
            } else {
                IHCDevice ihcDevice = mHub.getConfigManager().getHCDeviceFromId(sceneId);
                if (ihcDevice != null) {
                    mHub.getConfigManager().getHCDeviceFromId(sceneId).setNoStateFilter();
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The adapter's clean runs on every stop. onDestroy calls clear and clean again.
        coveringSceneListAdapter.clean();
    }
}
