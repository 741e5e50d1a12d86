/*
 * Shows the commands of one device, named by the "deviceId" fragment argument, in a grid sorted by
 * label. Tapping a cell returns that command to the host activity as RESULT_OK extras: action,
 * label, the command id under "name", and displabel. The host activity then finishes.
 */
package com.garnelix.harmonyhub.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.IHEDevice;
import com.garnelix.harmonyhub.sdk.imp.Command;
import com.garnelix.harmonyhub.sdk.imp.Commands;
import com.garnelix.harmonyhub.ui.adapter.CommandListAdapter;

import java.util.Collections;
import java.util.Comparator;

import androidx.lifecycle.viewmodel.CreationExtras;

public class DeviceCommandsFragment extends BaseFragment {
    private View mView;
    private Commands mCommands;
    private CommandListAdapter mAdapter;

    /**
     * Orders commands by label only, using String.compareTo, which is case-sensitive. Uppercase
     * letters come before lowercase, so "PowerOn" sorts before "input".
     */
    public class CommandPowerInputComparator implements Comparator<Command> {

        private CommandPowerInputComparator() {
        }

        @Override
        public int compare(Command lhs, Command rhs) {
            return lhs.getLabel().compareTo(rhs.getLabel());
        }
    }

    public static class ViewHolder {

        public ImageView commandIcon;
        public TextView txtVwCommand;

    }

    /**
     * Returns the empty extras, so ViewModel factories get neither arguments nor the application
     * from this fragment.
     */
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.device_command_list, container, false);
        mSession = (Session) getActivity().getApplication();
        TextView viewHeader = (TextView) mView.findViewById(R.id.DEVCMDLST_Header);

        // Needs the "deviceId" argument, and that id must resolve to a device on the active hub's
        // configuration.
        IHEDevice device = mSession.getActiveHub().getConfigManager().getHEDeviceFromId(getArguments().getString("deviceId"));
        mCommands = Commands.getCommandsFromCollection(device.getCommands());
        // The list is sorted in place before the adapter gets it. Grid positions therefore match
        // the indices read in the click handler.
        Collections.sort(mCommands, new CommandPowerInputComparator());
        viewHeader.setText(getString(R.string.DEVCMDLST_HeaderText, device.getName()));
        GridView deviceCommandsView = (GridView) mView.findViewById(R.id.DEVCMDLST_Grid);
        mAdapter = new CommandListAdapter(getActivity(), mCommands);
        deviceCommandsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("action", mCommands.get(position).getAction());
                intent.putExtra("label", mCommands.get(position).getLabel());
                intent.putExtra("name", mCommands.get(position).getID());
                intent.putExtra("displabel", mCommands.get(position).getDisplayLabel());
                // Sets the result on the host activity and closes it, so this fragment acts as the
                // picker screen itself.
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
        deviceCommandsView.setAdapter(mAdapter);
        return mView;
    }
}
