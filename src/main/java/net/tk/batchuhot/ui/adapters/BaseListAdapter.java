/*
 * Base for the list adapters. It passes layout resource 0 to ArrayAdapter, so subclasses draw rows
 * in their own getView. Its add, addAll, remove and clear edit the caller's list directly and then
 * call notifyDataSetChanged.
 */
package net.tk.batchuhot.ui.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Collection;

public abstract class BaseListAdapter<T> extends ArrayAdapter<T> {

    private ArrayList<T> items;

    public BaseListAdapter(Context context, ArrayList<T> items) {
        super(context, 0, items);
        this.items = items;
    }

    @Override
    public void remove(T object) {
        items.remove(object);
        notifyDataSetChanged();
    }

    @Override
    public void add(T object) {
        items.add(object);
        notifyDataSetChanged();
    }

    @Override
    public void addAll(Collection<? extends T> collection) {
        items.addAll(collection);
        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }
}
