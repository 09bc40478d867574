package com.torreza.race.logger;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.LinkedHashMap;

/**
 * Shows several section adapters one after another in one list, each below a header row that
 * createHeaderView builds from the section's caption. Sections keep the order they were added in;
 * adding a caption again replaces that section. A section set by setAdapter has no header row.
 */
abstract class TrackAdapter extends BaseAdapter {
  static final int TYPE_HEADER = 0;

  final LinkedHashMap<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
  private final DataSetObserverAdapter observer = new DataSetObserverAdapter(this, (byte) 0);

  protected abstract View createHeaderView(String caption);

  public final void addSection(String caption, Adapter adapter) {
    Adapter old = sections.put(caption, adapter);
    if (old != null) old.unregisterDataSetObserver(observer);
    adapter.registerDataSetObserver(observer);
    notifyDataSetChanged();
  }

  public final void setAdapter(Adapter adapter) {
    addSection(null, adapter);
  }

  @Override
  public final int getCount() {
    int total = 0;
    for (String caption : sections.keySet()) {
      total += sections.get(caption).getCount() + (caption != null ? 1 : 0);
    }
    return total;
  }

  @Override
  public final Object getItem(int position) {
    for (String caption : sections.keySet()) {
      Adapter adapter = sections.get(caption);
      if (caption != null) {
        if (position == 0) return caption;
        position--;
      }
      if (position < adapter.getCount()) return adapter.getItem(position);
      position -= adapter.getCount();
    }
    return null;
  }

  @Override
  public final long getItemId(int position) {
    return position;
  }

  @Override
  public final int getViewTypeCount() {
    int total = 1;
    for (Adapter adapter : sections.values()) {
      total += adapter.getViewTypeCount();
    }
    return total;
  }

  @Override
  public final int getItemViewType(int position) {
    int type = TYPE_HEADER + 1;
    for (String caption : sections.keySet()) {
      Adapter adapter = sections.get(caption);
      if (caption != null) {
        if (position == 0) return TYPE_HEADER;
        position--;
      }
      if (position < adapter.getCount()) return type + adapter.getItemViewType(position);
      position -= adapter.getCount();
      type += adapter.getViewTypeCount();
    }
    return IGNORE_ITEM_VIEW_TYPE;
  }

  @Override
  public final boolean areAllItemsEnabled() {
    return false;
  }

  @Override
  public final boolean isEnabled(int position) {
    return getItemViewType(position) != TYPE_HEADER;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    for (String caption : sections.keySet()) {
      Adapter adapter = sections.get(caption);
      if (caption != null) {
        if (position == 0) return createHeaderView(caption);
        position--;
      }
      if (position < adapter.getCount()) return adapter.getView(position, convertView, parent);
      position -= adapter.getCount();
    }
    return null;
  }
}
