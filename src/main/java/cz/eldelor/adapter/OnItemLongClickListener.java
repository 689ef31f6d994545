/*
 * Callback handed a long-pressed item, returning a boolean to its caller.
 */
package cz.eldelor.adapter;

public interface OnItemLongClickListener<T> {
    public boolean onItemLongClick(T item);
}
