package com.torreza.race.logger;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Shows the visible sections one after another in one list, each below a header row that
 * getHeaderView builds. A hidden section shows neither header nor rows. A section's own change
 * reaches the list only through this adapter's notifyDataSetChanged, on the caller's thread.
 */
abstract class SectionedAdapter extends BaseAdapter {
  static final int TYPE_HEADER = 0;

  /** One section: caption, rows, visibility; type 1 marks a section added without a text header. */
  static final class Section {
    final String caption;
    final Adapter adapter;
    int type;
    boolean visible = true;

    Section(String caption, Adapter adapter, int type) {
      this.caption = caption;
      this.adapter = adapter;
      this.type = type;
    }
  }

  final ArrayList<Section> sections = new ArrayList<Section>();

  protected abstract View getHeaderView(String caption, View convertView, Section section);

  public final void addSection(String caption, Adapter adapter) {
    add(new Section(caption, adapter, 0));
  }

  public final void addSectionWithoutHeader(String caption, Adapter adapter) {
    add(new Section(caption, adapter, 1));
  }

  private void add(Section section) {
    sections.add(section);
    notifyDataSetChanged();
  }

  public final void setSectionVisible(String caption, boolean visible) {
    for (Section section : sections) {
      if (section.caption.equals(caption)) section.visible = visible;
    }
    notifyDataSetChanged();
  }

  @Override
  public final int getCount() {
    int total = 0;
    for (Section section : sections) {
      if (section.visible) total += section.adapter.getCount() + 1;
    }
    return total;
  }

  @Override
  public final Object getItem(int position) {
    for (Section section : sections) {
      if (!section.visible) continue;
      if (position == 0) return section.caption;
      position--;
      if (position < section.adapter.getCount()) return section.adapter.getItem(position);
      position -= section.adapter.getCount();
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
    for (Section section : sections) {
      total += section.adapter.getViewTypeCount();
    }
    return total;
  }

  @Override
  public final int getItemViewType(int position) {
    int type = TYPE_HEADER + 1;
    for (Section section : sections) {
      if (section.visible) {
        if (position == 0) return TYPE_HEADER;
        position--;
        if (position < section.adapter.getCount()) return type + section.adapter.getItemViewType(position);
        position -= section.adapter.getCount();
      }
      type += section.adapter.getViewTypeCount();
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
    for (Section section : sections) {
      if (!section.visible) continue;
      if (position == 0) return getHeaderView(section.caption, convertView, section);
      position--;
      if (position < section.adapter.getCount()) return section.adapter.getView(position, convertView, parent);
      position -= section.adapter.getCount();
    }
    return null;
  }
}
