package com.galsario.remote.serverlist;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is a BaseAdapter that filters and sorts items based on filtering
 * and comparison preference. It is notified if the source data changes and
 * re-evaluates/sorts its visibleItems list to then notify the base adapter's
 * observers in case the UI should also refresh/update its list
 * implementation.
 */
public abstract class FilteredAdapter<T> extends BaseAdapter {
	/**
	 * A change posted on the shared observable comes back through SourceObserver. That observer
	 * rebuilds visibleItems and then notifies the list.
	 */
	private static final Logger LOG = LoggerFactory.getLogger("ST-Probe");
	/**
	 * Standard DataSetObserver for detecting a change in the source Collection
	 */
	private final DataSetObserver sourceObserver = new SourceObserver();
	/**
	 * the Context for use in any UI/resource operations
	 */
	private Context context;
	/**
	 * The source Collection of items that should be filtered/sorted, and for
	 * which its data will be monitor for change
	 */
	private Collection<T> source;
	/**
	 * The filtered subset of items that should be populated on re-evaluation
	 */
	private ArrayList<T> visibleItems = new ArrayList<T>();
	/**
	 * The item selection and comparison filter that should be used to refine
	 * items for display
	 */
	private ItemFilter<T> filter;
	/**
	 * The naive comparator that should be applied to sort items in
	 * {@link #visibleItems}
	 */
	private Comparator<? super T> comparator;
	/**
	 * The observable that should be posted a generic change notification when
	 * internal data changes
	 */
	private DataSetObservable observable;

	/**
	 * The observer is registered on ds, so every notifyChanged() on ds refilters and resorts the
	 * items.
	 */
	public FilteredAdapter(Context ctx, Collection<T> src,
			DataSetObservable ds) {
		bindSource(ctx, src, ds);
	}

	@Override
	public int getCount() {
		return visibleItems.size();
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so ids change whenever the items are resorted or
		// refiltered.
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public T getItem(int position) {
		return (T) visibleItems.get(position);
	}

	/**
	 * Routes through the shared observable instead of straight to the list, so a refresh always
	 * rebuilds visibleItems first.
	 */
	@Override
	public void notifyDataSetChanged() {
		observable.notifyChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		observable.notifyInvalidated();
	}

	/**
	 * Notifies the base adapter's observers that the data has changed.
	 */
	private void callSuperNotifyChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Notifies the base adapter's observers that the data has been invalidated.
	 */
	private void callSuperNotifyInvalidated() {
		super.notifyDataSetInvalidated();
	}

	/**
	 * An empty source skips the rebuild, so the current list and any empty view are left as they
	 * are.
	 */
	public void refreshIfNotEmpty() {
		// update list for empty view
		if (source.size() > 0) {
			observable.notifyChanged();
		}
	}

	public Context getContext() {
		return context;
	}

	private final Object filterLock = new Object();
	
	public void setFilter(ItemFilter<T> newFilter) {
		synchronized(filterLock) {
			filter = newFilter;
		}
	}

	private void bindSource(Context ctx, Collection<T> src, DataSetObservable ds) {
		context = ctx;
		source = src;
		observable = ds;
		observable.registerObserver(sourceObserver);
	}

	public void setComparator( Comparator<? super T> comp ) {
		comparator = comp;
	}
	
	private final Object dataLock = new Object();

	/**
	 * Code that changes source must lock on the source itself, because the snapshot copy below
	 * holds that lock. visibleItems is replaced by a new list rather than edited. A non-empty
	 * result is sorted and reported as changed; an empty result is reported as invalidated.
	 */
	private class SourceObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			// create a copy to avoid concurrent access Exception
			ArrayList<T> snapshot;
			synchronized(source) {
				snapshot = new ArrayList<T>(source);
			}
			ItemFilter<T> pf;
			synchronized( filterLock ) {
				pf = filter;
			}
			if( pf == null ) {
				visibleItems = snapshot;
			} else {
				int ilen = snapshot.size();
				ArrayList<T> newItems = new ArrayList<T>();
				for( int i=0; i < ilen; i++ ) {
					T item = snapshot.get(i);
					if( !pf.accepts(item) ) {
						newItems.add(item);
					}
				}
				visibleItems = newItems;
			}
			if (visibleItems.size() > 0) {
				if (comparator != null) {
					synchronized( dataLock ) {
						Collections.sort(visibleItems, comparator);
					}
				}
				callSuperNotifyChanged();
			} else {
				callSuperNotifyInvalidated();
			}
			super.onChanged();
		}

		@Override
		public void onInvalidated() {
			synchronized( dataLock ) {
				visibleItems.clear();
			}
			callSuperNotifyInvalidated();
			super.onInvalidated();
		}
	}

}
