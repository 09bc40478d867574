/*
 * Dialog preference for an hours-and-minutes value stored as "H:M" text. The dialog is a 24-hour
 * TimePicker seeded from the stored value or the XML default, and OK persists the picker's time.
 * getFormattedValue re-reads storage and zero-pads the time for display.
 */
package com.torreza.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

public class TimePickerPreference extends DialogPreference implements TimePicker.OnTimeChangedListener {
    private TimePicker picker = null;
    private String defaultValue;
    
    /**
     * When non-empty, each "%value%" in it is replaced by the formatted time.
     */
    public String summaryFormat="";
    
    public TimePickerPreference(Context ctxt, AttributeSet attrs) {
        super(ctxt, attrs);
        setPersistent(true);
    }
    
    public TimePickerPreference(Context ctxt, AttributeSet attrs, int defStyle) {
        super(ctxt, attrs, defStyle);
        setPersistent(true);
    }
    
    @Override
    protected View onCreateDialogView() {
        picker = new TimePicker(getContext());
        picker.setOnTimeChangedListener(this);
        picker.setIs24HourView(true);
        
        int hour = getHour();
        int minute = getMinute();
        
        if (hour>=0 && minute>=0) {
            picker.setCurrentHour(hour);
            picker.setCurrentMinute(minute);
        }
        
    	return(picker);
    }
    
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // Clearing focus lets the picker commit a value still being typed before it is read.
            picker.clearFocus();
            // Stored without padding: 9:05 becomes "9:5", which getHour and getMinute still parse.
            String time=picker.getCurrentHour()+":"+picker.getCurrentMinute();
            
            persistString(time);
            // The return value is ignored; the value is persisted whether or not a listener
            // accepts it.
            callChangeListener(time);
        }
    }
    
    public void onTimeChanged(TimePicker view, int h, int m) {

    }
    
    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        String time=a.getString(index);
        
        if (time==null) {
        	time=null;
        }
        else {
        	// Kept as the fallback for getHour and getMinute when nothing is stored. A null
        	// default leaves it unchanged.
        	defaultValue=time;
        }
        return time;
    }
    
    private int getHour() {
        // Splits at ':' and parses the first part; text without a numeric hour part makes
        // Integer.valueOf throw NumberFormatException.
        String time=(getPersistedString(defaultValue).split(":")[0]);
        return(Integer.valueOf(time));
    }
    
    private int getMinute() {
        String time=(getPersistedString(defaultValue).split(":")[1]);
        return(Integer.valueOf(time));
    }

    /**
     * Example: stored "9:5" gives "09:05". With summaryFormat "Start at %value%", it gives "Start
     * at 09:05".
     */
    public final String getFormattedValue() {
		int hour=getHour();
		int min=getMinute();
		String hourStr=String.valueOf(hour);
		if (hour<10)
			hourStr="0"+hourStr;
		String minStr=String.valueOf(min);
		if (min<10)
			minStr="0"+minStr;
		String finalValue=hourStr+":"+minStr;
		if (!this.summaryFormat.equalsIgnoreCase("")) {
			finalValue=this.summaryFormat.replace("%value%", finalValue);
		}
		return finalValue; 
    }


    
}
