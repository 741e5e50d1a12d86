package com.garnelix.harmonyhub.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.sdk.imp.Command;
import com.garnelix.harmonyhub.sdk.imp.Commands;

/**
 * Adapter that shows each entry of a Commands collection as a label with an icon, using the holder
 * pattern to reuse rows.
 */
public class CommandListAdapter extends BaseAdapter {

	
	LayoutInflater inflater;
	Commands mCommands;

	Context mContext;

	public CommandListAdapter(Context context, Commands commands) {
		// Cache the LayoutInflater to avoid asking for a new one each time.
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mCommands = commands;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mCommands.size();
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are only stable while the list order stays the
		// same.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.command_item, null);
			// Creates a ViewHolder and store references to the two children
			// views.
			holder = new ViewHolder();
			holder.txtVwCommand = (TextView) convertView
					.findViewById(R.id.command);
			holder.commandIcon = (ImageView) convertView
					.findViewById(R.id.commandIcon);
			
			convertView.setTag(holder);
		} else {
			// Get the ViewHolder back to get fast access to the views.
			holder = (ViewHolder) convertView.getTag();
		}

		// Bind the data efficiently with the holder.
			
		holder.txtVwCommand.setText((mCommands.get(position)).getLabel());

		// The icon is looked up by name, e.g. id "Mute" gives drawable "control_mute";
		// getIdentifier returns 0 when no such drawable exists, and setImageResource(0) then shows
		// no image.
		int imgId = mContext.getResources().getIdentifier(
				"control_" + getItem(position).getID().toLowerCase(),
				"drawable", mContext.getPackageName());
		holder.commandIcon.setImageResource(imgId);

		return convertView;
	}

	@Override
	public Command getItem(int position) {
		return mCommands.get(position);
	}

	public static class ViewHolder {
		public TextView txtVwCommand;
		public ImageView commandIcon;
	}


}
