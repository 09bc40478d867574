/*
 * List preference that lets several entries be checked, storing their entry values as one string
 * joined by ", ". checkedStates holds the checks. onPrepareDialogBuilder rebuilds them from the
 * stored string, MultiChoiceListener updates them, and onDialogClosed joins and saves the checked
 * values, then clears the array. getSelectedText rebuilds the array from storage when it is null
 * and returns the matching entry labels.
 */
package com.torreza.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class MultiSelectListPreference extends ListPreference {
	/**
	 * Captured in onGetDefaultValue, so restoreChecked can fall back to the XML default when
	 * nothing is stored.
	 */
	String defaultValue;
	
    public MultiSelectListPreference(Context context) {
        super(context);
    }

    public MultiSelectListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Parallel by index to the entry and entryValue arrays.
     */
    boolean[] checkedStates;
    
    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        defaultValue=a.getString(index);
        return defaultValue;
    }

    public final String getSelectedText() {
        final CharSequence[] entries = getEntries();
        final CharSequence[] values = getEntryValues();

        if (entries == null || values == null || entries.length != values.length ) {
            throw new IllegalStateException(
                    "ListPreference requires an entries array and an entryValues array which are both the same length");
        }

        // A null array is rebuilt here from the stored string.
        if (checkedStates==null) {
        	checkedStates = new boolean[values.length];
        		restoreChecked();
        }
    	String str="";
        if (entries!=null) {
            final StringBuffer value = new StringBuffer();
        	for (int i=0; i<entries.length; i++) {
        		if (checkedStates[i]) {
        			value.append(entries[i]).append(", ");
        		}
        	}
        	// Appending "END" lets one replace drop the trailing separator. Checked labels A and C
        	// give "A, C, END" and then "A, C"; nothing checked gives "END" and then "".
        	str=value.toString()+"END";
        	str = str.replace(", END", "");
        	str = str.replace("END", "");
        }
        
        return str;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        final CharSequence[] entries = getEntries();
        final CharSequence[] values = getEntryValues();

        if (entries == null || values == null || entries.length != values.length ) {
            throw new IllegalStateException(
                    "ListPreference requires an entries array and an entryValues array which are both the same length");
        }

        checkedStates = new boolean[values.length];
        restoreChecked();

        builder.setMultiChoiceItems(entries, checkedStates, new MultiChoiceListener(this));

    }
    
    private void restoreChecked() {
    	CharSequence[] values = getEntryValues();
        {
        	// Example: stored "2, 5" with entry values {"1","2","5"} checks indices 1 and 2.
        	// Stored values that match no entry are ignored.
        	String vals=this.getPersistedString(defaultValue);
        	String[] arr=null;
        	if (!"".equals(vals) && vals!=null)
        		arr= ((String) vals).split(", ");
            if (arr!=null)
            for (int i=0; i<arr.length; i++) {
                    String value = arr[i].trim();
                    // determine the index of entry array which contains the currently saved value
                    for (int j=0; j<values.length; j++) {
                            if (values[j].equals(value)) {
                            	checkedStates[j]=true;
                                    break;
                            }
                    }
            }
        }

    }
    
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        final CharSequence[] values = getEntryValues();

        if (positiveResult && values != null) {

            final StringBuffer value = new StringBuffer();
        	// Builds "v1, v2, " in entry order, not in click order.
        	for (int i=0; i<values.length; i++) {
        		if (checkedStates[i]) {
        			value.append(values[i]).append(", ");
        		}
        	}

        	// Listeners receive the StringBuffer itself, with the trailing ", " included.
        	if (callChangeListener(value)) {
            	String str=value.toString();
            	// Dropping the last two characters removes the final ", ". With nothing checked,
            	// the empty string is stored.
            	if (str.length()>0) str = str.substring(0, str.length()-2);
                setValue(str);
  
            }
        }
        // Dropped on close, so the summary is rebuilt from the persisted value.
        checkedStates = null;
    }

}
