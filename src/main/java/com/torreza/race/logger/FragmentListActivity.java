/*
 * Gives a FragmentActivity list-activity behaviour. After any setContentView it finds the ListView
 * with id android.R.id.list, attaches the empty view and click listener, and posts
 * FocusListRunnable. If the list is needed before any content exists, it sets the platform
 * list_content layout first. Subclasses override onListItemClick.
 */
package com.torreza.race.logger;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public abstract class FragmentListActivity extends FragmentActivity {
  ListView listView;

  private Handler mHandler = new Handler();;
  private ListAdapter listAdapter;

  /**
   * False until the first onContentChanged finishes. After that, each content change puts the
   * stored adapter on the newly found ListView.
   */
  private boolean adapterAttached = false;

  protected void onListItemClick(ListView l, View v, int position, long id) {
  }

  @Override
  protected void onRestoreInstanceState(Bundle state) {
    ensureListView();
    super.onRestoreInstanceState(state);
  }

  @Override
  public void onContentChanged() {
    super.onContentChanged();

    View emptyView = findViewById(android.R.id.empty);

    listView = (ListView) findViewById(android.R.id.list);
    if (listView == null) {
      // The layout must contain a ListView with id android.R.id.list; otherwise every content
      // change fails here.
      throw new RuntimeException(
          "Your content must have a ListView whose id attribute is " +
              "'android.R.id.list'");
    }
    if (emptyView != null) {
      listView.setEmptyView(emptyView);
    }
    listView.setOnItemClickListener(itemClickListener);
    if (adapterAttached) {
      setListAdapter(listAdapter);
    }
    mHandler.post(ensureListTask);
    adapterAttached = true;
  }

  public final void setListAdapter(ListAdapter adapter) {
    synchronized (this) {
        // Calling this before any content is set triggers ensureListView, which sets a layout and
        // so runs onContentChanged before the adapter is assigned.
        ensureListView();
        listAdapter = adapter;
        listView.setAdapter(adapter);
    }
  }

  public final ListView getListView() {
    ensureListView();
    return listView;
  }

  private void ensureListView() {
    if (listView != null) {
      return;
    }
    // setContentView runs onContentChanged, which sets listView, so callers can use the field once
    // this returns.
    setContentView(android.R.layout.list_content);
  }

  private Runnable ensureListTask = new FocusListRunnable(this);

  private AdapterView.OnItemClickListener itemClickListener = new ListItemClickListener(this);

}
