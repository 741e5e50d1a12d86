/*
 * Fragment that lists light scenes in their natural order and starts a scene on the hub when one
 * is tapped. A footer row switches the list into a rearrange mode. onEdit and OnEditComplete
 * toggle that mode together with the footer, back and close buttons. While editing, taps do not
 * start scenes. From onCreateView until onDestroy, BackendSync events redraw the list.
 */
package com.garnelix.harmonyhub.ui.controls;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.viewmodel.CreationExtras;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.IScenes;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.ui.DeepDeviceContainerActivity;
import com.garnelix.harmonyhub.ui.adapter.SceneListAdapter;
import com.garnelix.harmonyhub.views.CustomSceneListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class LightScenesControl extends BaseFragment {
    private CustomSceneListView mListView;
    private View mFooterView = null;
    private IHub mHub = null;
    private ImageView mBack, mClose;
    /**
     * True from onEdit until OnEditComplete. While true, taps don't start scenes.
     */
    private boolean isEditMode;
    private SceneListAdapter sceneAdapter;
    /**
     * Sorted copy of the config manager's light scenes. List positions index into it.
     */
    private ArrayList<IScenes> scenes;
    private View view;

    /**
     * Leaves edit mode. The adapter ends editing, the footer and back button show again, and close
     * is hidden. On phones the close button calls this.
     */
    @Override
    public void OnEditComplete() {
        sceneAdapter.onEditComplete();
        isEditMode = false;
        mFooterView.setVisibility(View.VISIBLE);
        mBack.setVisibility(View.VISIBLE);
        mClose.setVisibility(View.GONE);
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public void onComplete(SDKManager.EventType type, AsyncEventMessage msg) {
        switch (type) {
        case BackendSync:
            sceneAdapter.notifyDataSetChanged();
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
        mClose = (ImageView) view.findViewById(R.id.cancel);

        // On tablets the title bar, holding back and close, is hidden and gets no listeners. The
        // footer still enters edit mode.
        if (mSession.isTablet()) {
            view.findViewById(R.id.title_bar).setVisibility(View.GONE);
        } else {
            mBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    getActivity().getFragmentManager().popBackStack();
                    ((DeepDeviceContainerActivity) getActivity()).onExitDDCActivity();
                }
            });

            mClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    OnEditComplete();
                }
            });
        }

        Collection<IScenes> lightScenes = ((Session) getActivity().getApplication()).getConfigManager()
                .getLightScenes();
        mHub = ((Session) getActivity().getApplication()).getActiveHub();
        scenes = new ArrayList<IScenes>();
        // Copied into a list so that Collections.sort can order it. That sort uses IScenes' own
        // compareTo.
        for (IScenes tempScene : lightScenes) {
            scenes.add(tempScene);
        }
        Collections.sort(scenes);
        // Needs an active hub, because its image URI is passed to the adapter.
        String hubPhotoId = mHub.getHubInfo().getExternalImageUri();
        mListView = (CustomSceneListView) view.findViewById(R.id.scenes_listview);
        sceneAdapter = new SceneListAdapter(getActivity(), scenes, mListView, hubPhotoId);
        LayoutInflater inflater1 = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mFooterView = inflater1.inflate(R.layout.activities_list_footer, null, false);
        TextView footerText = (TextView) mFooterView.findViewById(R.id.add_edit_textView);
        footerText.setText(R.string.Rearrange_Scenes);

        // The footer is added before setAdapter, which older ListView versions require.
        mListView.addFooterView(mFooterView);
        mListView.setAdapter(sceneAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View sceneView, int position, long arg3) {
                    // Positions at or past scenes.size(), such as the footer, are skipped.
                    if (position < scenes.size()) {
                        if (!isEditMode)
                            mHub.startScene(scenes.get(position).getId());
                    }
            }
        });

        // Tapping the footer enters edit mode.
        mFooterView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onEdit();
            }
        });
        // Registers for BackendSync so that onComplete redraws the list. onDestroy removes this
        // registration.
        SDKManager.registerAsyncObserver(SDKManager.EventType.BackendSync, this, true);
        return view;
    }

    @Override
    public void onDestroy() {
        if (sceneAdapter != null) {
            sceneAdapter.clear();
            sceneAdapter.clean();
        }
        super.onDestroy();
        SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BackendSync, this);
    }

    /**
     * Enters edit mode. The adapter switches to editing and the footer hides. Back becomes
     * INVISIBLE, which keeps its space in the layout, and close appears.
     */
    @Override
    public void onEdit() {
        sceneAdapter.setEditMode();
        isEditMode = true;
        mFooterView.setVisibility(View.GONE);
        mBack.setVisibility(View.INVISIBLE);
        mClose.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The adapter's clean runs on every stop. onDestroy calls clear and clean again.
        sceneAdapter.clean();
    }
}
