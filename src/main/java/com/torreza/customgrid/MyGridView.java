package com.torreza.customgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Grid view of the custom grid (gridView1 in cg_main); one row per GrItem, its slots laid out by
 * GridAdapter.
 */
public class MyGridView extends GridView {

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
