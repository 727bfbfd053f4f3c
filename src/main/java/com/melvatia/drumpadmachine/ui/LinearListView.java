/*
 * Shows an adapter's views as direct children of a LinearLayout and toggles an optional empty
 * view. setAdapter moves the observer registration to the new adapter, clears the children and
 * rebuilds through the observer. onChanged rebinds in place when the child count equals the item
 * count and otherwise rebuilds, passing the old children as convert views in order; onInvalidated
 * removes every child.
 */
package com.melvatia.drumpadmachine.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LinearListView extends LinearLayout {

    Adapter adapter;
    View emptyView = null;
    /**
     * Built at field initialisation through the overridable createDataObserver, so a subclass can
     * supply its own observer.
     */
    final AdapterDataObserver dataObserver = createDataObserver();

    protected AdapterDataObserver createDataObserver() {
        return new AdapterDataObserver(this);
    }

    public LinearListView(Context context) {
        super(context);
    }

    public LinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter adapter) {
        // Unregistering the old adapter stops its changes from rebuilding this view.
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(dataObserver);
        this.adapter = adapter;
        // Clearing first means the new adapter's views never reuse the old adapter's children.
        removeAllViews();
        adapter.registerDataSetObserver(dataObserver);
        dataObserver.onChanged();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setEmptyView(View view) {
        emptyView = view;
    }

    class AdapterDataObserver extends DataSetObserver {

        final LinearListView owner;

        public AdapterDataObserver(LinearListView linearListView) {
            owner = linearListView;
        }

        @Override
        public void onChanged() {
            Adapter mAdapter = owner.adapter;
            View mEmptyView = owner.emptyView;
            if (mEmptyView != null) {
                // The empty view is shown only at count 0; it is not added as a child here, so the
                // caller places it.
                mEmptyView.setVisibility(mAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
            }
            // When the counts match, the return of getView is ignored, so this path depends on the
            // adapter updating the child it is given.
            if (owner.getChildCount() == mAdapter.getCount()) {
                for (int index = 0; index < mAdapter.getCount(); index++) {
                    mAdapter.getView(index, owner.getChildAt(index), owner);
                }
            } else {
                // Children are collected before removeAllViews; e.g. with 3 children and 5 items,
                // items 0-2 reuse them and items 3-4 get null, while with 5 children and 2 items
                // the last three are dropped.
                List<View> existing = new ArrayList<>(owner.getChildCount());
                for (int index = 0; index < owner.getChildCount(); index++) {
                    existing.add(owner.getChildAt(index));
                }
                Iterator<View> allViews = existing.iterator();
                owner.removeAllViews();
                for (int index = 0; index < mAdapter.getCount(); index++) {
                    View newView = mAdapter.getView(index, allViews.hasNext() ? allViews.next() : null, owner);
                    owner.addView(newView);
                }
            }
            super.onChanged();
        }


        @Override
        public void onInvalidated() {
            // Removes every child but leaves the empty view unchanged.
            owner.removeAllViews();
            super.onInvalidated();
        }
    }
}
