/*
 * ListPreference that carries an extra summary string from the unnamespaced MySummary XML
 * attribute. It shows up to five summary lines and logs, rather than throws, when setting the
 * initial value fails.
 */
package com.torreza.preferences;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.torreza.DebugLog;

public class MyListPreference extends ListPreference {
	String summary;
	
	public MyListPreference(Context context) {
		super(context);
		readAttributes(null);
	}

	public MyListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}

	public final String getMySummary() {
        return summary;
    }

	public final void setMySummary(String summaryStr) {
        summary=summaryStr;
    }

	private void readAttributes(AttributeSet attrs) {
		String a;
		try {
			// With null attributes this call throws, and the catch leaves summary null, as happens
			// in the context-only constructor.
			a=attrs.getAttributeValue(null, "MySummary");
			summary=a;
			
		} catch (Exception e2) {
		}
	}
	
    @Override
    protected void onBindView(View view) {
    	super.onBindView(view);
        TextView summaryTxt= (TextView) view.findViewById(android.R.id.summary);
        summaryTxt.setMaxLines(5);

    }
	
	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		try {
			super.onSetInitialValue(restoreValue, defaultValue);
		} catch (Exception e) {
			// The exception is logged with the preference key and not rethrown.
			DebugLog.logErrorWithTrace("MyList", "onSetInitialValue: "+this.getKey(), e);
		}
	}
}
