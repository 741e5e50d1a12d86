/*
 * Keeps footer views in a list and, whenever an adapter is set or a footer is added, gives
 * GridView a FooterAdapter that appends those footers after the inner adapter's positions.
 * setAdapter stores the inner adapter so that addFooterView can wrap it again later, so footers
 * and adapter may be given in either order. Without footers the adapter is passed on unwrapped.
 * Data-set observers are registered on the inner adapter, so its change notices reach the grid
 * directly.
 */
package com.garnelix.harmonyhub.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A GridView that shows footer views after its items (the favourites grid puts its Edit button
 * there). Each footer takes the cell after the items and is tagged "Footer", which the grids
 * check so that it is never dragged. getAdapter() returns the wrapping adapter, whose first
 * positions are the items of the adapter given to setAdapter.
 */
public class GridViewWithFooter extends GridView {

    /**
     * Footer views in the order added; a footer's index here is its offset after the last item.
     */
    private final ArrayList<View> mFooterViews = new ArrayList<View>();
    /**
     * The adapter last given to setAdapter, kept so a later footer can wrap it again; null until
     * then.
     */
    private ListAdapter mInnerAdapter;

    public GridViewWithFooter(Context context) {
        super(context);
    }

    public GridViewWithFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addFooterView(View view) {
        view.setTag("Footer");
        mFooterViews.add(view);
        if (mInnerAdapter != null) {
            // Wraps again on each added footer, so the grid's count includes the new footer.
            super.setAdapter(new FooterAdapter(mInnerAdapter));
        }
    }

    public int getFooterViewCount() {
        return mFooterViews.size();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mInnerAdapter = adapter;
        super.setAdapter((adapter == null || mFooterViews.isEmpty()) ? adapter : new FooterAdapter(adapter));
    }

    private class FooterAdapter implements ListAdapter {
        private final ListAdapter mAdapter;

        FooterAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        /**
         * Positions at or past the inner count are footers: with 5 items and 1 footer, getCount
         * gives 6 and position 5 maps to footer 0.
         */
        private boolean isFooter(int position) {
            return position >= mAdapter.getCount();
        }

        @Override
        public int getCount() {
            return mAdapter.getCount() + mFooterViews.size();
        }

        @Override
        public Object getItem(int position) {
            return isFooter(position) ? null : mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return isFooter(position) ? -1 : mAdapter.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (isFooter(position)) {
                return mFooterViews.get(position - mAdapter.getCount());
            }
            return mAdapter.getView(position, convertView, parent);
        }

        @Override
        public int getItemViewType(int position) {
            // Footers get ITEM_VIEW_TYPE_IGNORE, so the grid never recycles a footer as the
            // convertView of an item.
            return isFooter(position) ? ITEM_VIEW_TYPE_IGNORE : mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public boolean isEmpty() {
            return getCount() == 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            // Footer cells are always enabled, whatever the inner adapter says.
            return isFooter(position) || mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }
    }
}
