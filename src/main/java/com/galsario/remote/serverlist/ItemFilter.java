package com.galsario.remote.serverlist;

/**
 * This class is a helper class for the {@link FilteredAdapter} class that holds a criteria
 * for filtering items and may also be chained to other instances for automatic delegation.
 *
 * @param <T> the type of the items to be filtered by this filter
 */
public abstract class ItemFilter<T> {
	private ItemFilter<T> next = null;
	private boolean enabled = false;
	public ItemFilter() { }
	public void setEnabled( boolean enable ) {
		enabled = enable;
	}
	/**
	 * A chain is an OR: the item is accepted if this filter is enabled and matches, or if any
	 * later filter accepts it. A new filter starts disabled, so it passes every item down the
	 * chain. Example: disabled A leading to enabled, matching B returns true.
	 */
	public boolean accepts( T item ) {
		boolean found = false;
		found = enabled && matches(item);
		if( !found ) {
			if( next != null ) {
				found = next.accepts(item);
			}
		}
		return found;
	}
	public ItemFilter(ItemFilter<T> nextFilter) {
		this.next = nextFilter;
	}
	/**
	 * This interface matches a single filter parameter for acceptance and should always act on its
	 * specific arguments without delegating matching up the chain
	 * 
	 * @param item the item to test for compliance
	 * @return TRUE if the item does matched the parameters of the filter
	 */
	abstract protected boolean matches(T item);
}
