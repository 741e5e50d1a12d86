/*
 * Turns a list of typed-array resource IDs into menu rows. Each label is read once at construction
 * and shown upper-cased in the menu_items layout.
 */
package com.garnelix.harmonyhub.ui.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {
    /**
     * One label per ID, in list order, filled by setMenuItems; getCount returns its length.
     */
    private String[] itemString;
    private Context mContext;
    private ArrayList<Integer> mMenuItems = null;

    public MenuAdapter(Context context, ArrayList<Integer> menuItems) {
        this.mContext = context;
        setMenuItems(menuItems);
    }

    @Override
    public int getCount() {
        return itemString.length;
    }

    @Override
    public Object getItem(int arg0) {
        // Returns 0 for every position, as getItemId does, so rows can only be told apart by
        // position.
        return 0;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater inflt = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflt.inflate(R.layout.menu_items, null);
        }

        TextView tvFirst = (TextView) v.findViewById(R.id.MENU_MenuText);
        tvFirst.setText(itemString[position].toUpperCase());
        return v;
    }

    private void setMenuItems(ArrayList<Integer> menuItems) {
        this.mMenuItems = menuItems;

        // A null list fails here at size(); an empty list gives zero rows.
        itemString = new String[mMenuItems.size()];

        for (int i = 0; i < mMenuItems.size(); i++) {
            int itemID = mMenuItems.get(i);

            // Each menu item is a typed array; index 1 holds its label
            TypedArray menu = mContext.getResources().obtainTypedArray(itemID);

            itemString[i] = menu.getString(1);
            // The label has already been copied out, so the TypedArray can be returned to the
            // system here.
            menu.recycle();
        }

    }
}
