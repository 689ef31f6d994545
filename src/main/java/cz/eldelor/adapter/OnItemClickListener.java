/*
 * Callback handed the clicked item; SettingsAdapter passes its Item.
 */
package cz.eldelor.adapter;

public interface OnItemClickListener<T> {
    public void onItemClick(T item);
}
