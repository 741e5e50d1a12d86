/*
 * Runs one of three hub stream requests off the UI thread and reports the outcome to an
 * IChannelNotificaton listener. The caller passes a command name to execute. doInBackground sends
 * it to the session's active hub, and the AsyncTask callbacks tell the listener before the work
 * starts and hand it the result when it ends.
 */
package com.garnelix.harmonyhub.sdk.imp;

import android.os.AsyncTask;

import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.common.Session;

import java.util.HashMap;

public class AddHubToChannelTask extends AsyncTask<String, String, HashMap<String, Object>> {
    private Session mSession;
    private IChannelNotificaton mIChannelNotificaton;

    public AddHubToChannelTask(BaseFragment baseFragment) {
        // The fragment must implement IChannelNotificaton and its activity's application must be a
        // Session, or these casts throw ClassCastException.
        mIChannelNotificaton = (IChannelNotificaton) baseFragment;
        mSession = (Session) baseFragment.getActivity().getApplication();
    }

    public AddHubToChannelTask(IChannelNotificaton mIChannelNotificaton, Session mSession) {
        this.mIChannelNotificaton = mIChannelNotificaton;
        this.mSession = mSession;
    }

    public interface IChannelNotificaton {
        String QUERY_STREAMS = "queryForStream";
        String SET_STREAMS = "setStream";
        String QUERY_FIRMWARE = "query_firmware";

        void onStartExecute();

        void onReciveResults(HashMap<String, Object> result);
    }

    @Override
    public HashMap<String, Object> doInBackground(String... queryArgs) {
        // Commands match case-insensitively. An unknown command yields null, the same as a null
        // result from the hub.
        if (queryArgs[0].equalsIgnoreCase(IChannelNotificaton.QUERY_STREAMS)) {
            HashMap<String, Object> ret = mSession.getActiveHub().setHubToSpecialStream(false);
            if (ret != null) {
                // Adds the command name as a true flag, so a listener that gets results from
                // several requests can tell which one a map answers.
                ret.put(IChannelNotificaton.QUERY_STREAMS, true);
            }
            return ret;
        } else if (queryArgs[0].equalsIgnoreCase(IChannelNotificaton.SET_STREAMS)) {
            HashMap<String, Object> ret = mSession.getActiveHub().setHubToSpecialStream(true);
            if (ret != null) {
                ret.put(IChannelNotificaton.SET_STREAMS, true);
            }
            return ret;
        } else if (queryArgs[0].equalsIgnoreCase(IChannelNotificaton.QUERY_FIRMWARE)) {
            HashMap<String, Object> ret = mSession.getActiveHub().getStreamFirmwareVersion();
            if (ret != null) {
                ret.put(IChannelNotificaton.QUERY_FIRMWARE, true);
            }
            return ret;
        }
        return null;
    }

    @Override
    public void onPostExecute(HashMap<String, Object> result) {
        super.onPostExecute(result);
        // Runs on the UI thread and passes the result on even when it is null.
        mIChannelNotificaton.onReciveResults(result);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        mIChannelNotificaton.onStartExecute();
    }
}
