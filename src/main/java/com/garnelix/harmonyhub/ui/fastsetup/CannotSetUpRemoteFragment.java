/*
 * Full-screen fragment counterpart of the "cannot set up remote" dialog. It builds its own title
 * bar, picks a banished or grey-market message from the remote's JSON description, and sends the
 * user to the hub list when OK is pressed. The description is kept only in a field, so
 * setRemoteInfo has to be called before the view is created.
 */
package com.garnelix.harmonyhub.ui.fastsetup;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.lifecycle.viewmodel.CreationExtras;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.widget.FastSetupTitleBar;

import json.JsonException;

import json.JsonObject;

public class CannotSetUpRemoteFragment extends BaseFragment {
	
	public static String TAG = CannotSetUpRemoteFragment.class.getSimpleName();
	private String remoteInfo;
	
	  @Override
	public CreationExtras getDefaultViewModelCreationExtras() {
		return CreationExtras.Empty.INSTANCE;
	}

	@Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container,
	      Bundle savedInstanceState) {
	    View view = inflater.inflate(R.layout.cannot_setup_remotefragment, container, false);
	    initTitleBar(view);
	     
        TextView tv = (TextView) view.findViewById(R.id.CANT_STP_RMT_Message);
        // Null or empty info leaves the layout's default message. When both flags are set, the
        // grey-market text is applied last and wins; a parse failure is only logged.
        if (!TextUtils.isEmpty(remoteInfo)) {
        	try {
				JsonObject remoteObject = new JsonObject(remoteInfo);
				if( remoteObject.optBoolean("isBanished") ) {
					tv.setText(getString(R.string.HUB_remote_banished_message));
				}
				if( remoteObject.optBoolean("isGreyMarket") ) {
					tv.setText(getString(R.string.HUB_gray_market_message));
				} 
			} catch (JsonException e) {
				e.printStackTrace();
			}
        }
    	Button btn = (Button) view.findViewById(R.id.CANT_STP_RMT_okBtn);
    	btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				mSession.showHubListScreen(getActivity(), true);
			}
		});
	    return view;
	  }
	  
	  /**
	   * Configures the setup title bar with colors and a title, passes -1 for both side icons, and
	   * turns off the audio control before build applies the settings.
	   */
	  private void initTitleBar(View view) {
		  FastSetupTitleBar fastSetUpTitleBar = (FastSetupTitleBar)  view.findViewById(R.id.header_menu);
		  fastSetUpTitleBar.setBgColor(getResources().getColor(R.color.titlebar_bg_color));
		  fastSetUpTitleBar.setTitle(R.string.HUB_Cannot_Setup);
		  fastSetUpTitleBar.setTitleColor(getResources().getColor(R.color.white));
		  fastSetUpTitleBar.setLeftIcon(-1);
		  fastSetUpTitleBar.setRightIcon(-1);
		  fastSetUpTitleBar.setDividerLineColor(getResources().getColor(R.color.title_divider_line_bgcolor));
		  fastSetUpTitleBar.audioRequired(false);
		  fastSetUpTitleBar.build();
	  }
	  
	  /**
	   * This value is read only in onCreateView, so setting it after the view exists does not
	   * change the text already shown.
	   */
	  public void setRemoteInfo(String aRemoteInfo) {
		  this.remoteInfo = aRemoteInfo;
	  }
}
