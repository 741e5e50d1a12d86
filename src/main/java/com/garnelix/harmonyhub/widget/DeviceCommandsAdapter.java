package com.garnelix.harmonyhub.widget;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.data.ActionHoldButton;
import com.garnelix.harmonyhub.sdk.ICommand;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.imp.Command;

import java.util.List;

/**
 * {@link ArrayAdapter} for handling control button activity for panel
 * layouts.
 *
 * This supports regular buttons and Transport buttons (like Pause, Stop, fast
 * forward) which support Press and Release operations.
 *
 *
 */
public class DeviceCommandsAdapter extends ArrayAdapter<Command> {

    /**
     * device hub instance
     */
    private IHub mHub;

    /**
     * Context of the device
     */
    private Context mContext;

    /**
     * LayoutInflater service instance
     */
    private LayoutInflater mInflater;

    /**
     * Id of the list item resource layout
     */
    private int mListItemresourceId;

    /*
     * Button size: a quarter of the smaller screen dimension
     */
    private int mWidth;


    /**
     * Ctor for initializing an instance of DeviceCommandsAdapter
     *
     * @param context Context of the device
     * @param groupViewResourceId Id of the list item resource layout
     * @param commands List of Commands supported by this button pad
     */
    public DeviceCommandsAdapter(Context context, final ViewGroup parent, final int childViewResourceId,
        final int childTextViewResourceId, final int groupViewResourceId, final List<Command> commands) {
        super(context, groupViewResourceId, commands);

        mContext = context;
        mListItemresourceId = groupViewResourceId ;
        mInflater = LayoutInflater.from(context);
        // Requires the application context to be a Session and the context to be an Activity (cast
        // below); any other context throws ClassCastException.
        mHub =((Session)mContext.getApplicationContext()).getActiveHub();
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // A quarter of the shorter screen side keeps buttons square and equal in both
        // orientations, e.g. 1080x1920 gives 270 px.
        mWidth = Math.min(metrics.widthPixels, metrics.heightPixels) / 4;
    }

    /**
     * Implementation of ArrayAdapter method for generating views
     *
     */
    @Override
    public View getView(int listItemPosition, View listItemView,
            ViewGroup parent) {
        final View rowView;
        if(listItemView == null){
            rowView = mInflater.inflate(mListItemresourceId, null);
        }else{
            rowView = listItemView;
        }

        final Command command = getItem(listItemPosition);
        // Looks up a drawable named "control_" plus the lowercased command id; 0 means none exists
        // and the text label is shown instead.
        final int imageId = mContext.getResources().getIdentifier(
            "control_"+command.getID().toLowerCase(),"drawable",mContext.getPackageName());

        //Resize all the views based on the screen dimensions
        final RelativeLayout mInnerLayout = (RelativeLayout) rowView.findViewById(R.id.CTRL_InnerLayout);
        // The layout params objects are changed in place; they take effect at the next layout pass
        // of the row.
        ViewGroup.LayoutParams params = mInnerLayout.getLayoutParams();
        params.height = mWidth;
        params.width = mWidth;

        final ImageView mGenericButtonBG = (ImageView) rowView.findViewById(R.id.CTRL_GenericBtnBG);
        params = mGenericButtonBG.getLayoutParams();
        params.height = mWidth;
        params.width = mWidth;

        final ImageView mImageButton2 = (ImageView) rowView.findViewById(R.id.CTRL_GenericBtnImage);
        final TextView mTextButton = (TextView) rowView.findViewById(R.id.CTRL_GenericBtnText);

        Command cmd = getItem(listItemPosition);
        mTextButton.setText(cmd.getLabel());
        if (imageId > 0){
            mImageButton2.setVisibility(View.VISIBLE);
            mTextButton.setVisibility(View.GONE);
            mImageButton2.setImageResource(imageId);
        }else{
            mImageButton2.setVisibility(View.GONE);
            mTextButton.setVisibility(View.VISIBLE);
            mTextButton.setText(cmd.getLabel());
        }

        return rowView;
    }

    /**
     * Sets up the UI event handler for the Transport controls supported
     * by a device
     *
     * @param transport button object
     * @param command Command for the button object
     */
    public void setTransportCommandHandler(final View transport,
            final ICommand command) {
        transport.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    //trigger press command
                    mHub.fireCommand(command, ICommand.CommandState.Press);
                    ActionHoldButton.getInstance(transport, command, mHub).start();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    ActionHoldButton.getInstance(transport, command, mHub).stop();
                    //trigger release command
                    mHub.fireReleaseCommand(command);
                    break;
                }

                // Returning false lets the view's own click and pressed-state handling still run.
                return false;
            }
        });
    }
}
