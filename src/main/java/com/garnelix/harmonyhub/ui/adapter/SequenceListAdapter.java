/*
 * Lists sequence names in seqlist_item rows. Each row's background depends on its position: a lone
 * row is fully rounded, the first is rounded on top, the last on the bottom, and the rest are
 * square.
 */
package com.garnelix.harmonyhub.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.sdk.ISequence;

import java.util.ArrayList;

public class SequenceListAdapter extends BaseAdapter {

    Context mContext;
    LayoutInflater inflater;
    private ArrayList<ISequence> mSequencesID;

    @Override
    public String getItem(int position) {
        // Returns the sequence name rather than the ISequence.
        return mSequencesID.get(position).getName();
    }

    public SequenceListAdapter(Context _context, ArrayList<ISequence> seqList) {
        super();
        this.mContext = _context;
        inflater = LayoutInflater.from(mContext);

        this.mSequencesID = seqList;
    }

    @Override
    public int getCount() {
        return mSequencesID.size();

    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs follow row order rather than the sequence.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            v = new View(mContext);
            v = mInflater.inflate(R.layout.seqlist_item, null);
        } else {
            v = convertView;
        }

        // Set on every bind, because recycled views change position. With three sequences,
        // position 0 gets the top background, 1 the square one and 2 the bottom one.
        if (mSequencesID.size() == 1) {
            v.setBackgroundResource(R.drawable.devicelist_layout_roundedbackground);
        } else if (position == 0) {
            v.setBackgroundResource(R.drawable.devicelist_layout_top_roundedbackground);
        } else if (position == mSequencesID.size() - 1) {
            v.setBackgroundResource(R.drawable.devicelist_layout_bottom_roundedbackground);
        } else {
            v.setBackgroundResource(R.drawable.devicelist_layout_rectbackground);
        }

        TextView dspName = (TextView) v.findViewById(R.id.SEQLIST_DisplayName);
        dspName.setText(mSequencesID.get(position).getName());
        return v;
    }
}
