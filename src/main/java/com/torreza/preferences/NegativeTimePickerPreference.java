/*
 * Dialog preference for a signed hours-and-minutes value, stored as a string such as "-7:5" or
 * "+12:30". The dialog pairs a sign toggle button with a 24-hour TimePicker, both seeded from the
 * stored value or the XML default. On OK the sign and the picker time are joined and persisted.
 * getHour, getMinute and getSign each re-read storage, and getFormattedValue pads their results
 * into text such as "-07:05".
 */
package com.torreza.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import com.torreza.race.logger.AppConfig;

public class NegativeTimePickerPreference extends DialogPreference implements TimePicker.OnTimeChangedListener {
    private TimePicker picker = null;
    private String defaultValue;
    /**
     * Package-visible so SignToggleListener can read and flip its text.
     */
    Button signButton;
    
    /**
     * When non-empty, each "%value%" in it is replaced by the formatted value.
     */
    public String summaryFormat="";
    
    public NegativeTimePickerPreference(Context ctxt, AttributeSet attrs) {
        super(ctxt, attrs);
        setPersistent(true);
    }
    
    public NegativeTimePickerPreference(Context ctxt, AttributeSet attrs, int defStyle) {
        super(ctxt, attrs, defStyle);
        setPersistent(true);
    }
    
    @Override
    protected View onCreateDialogView() {
        RelativeLayout.LayoutParams layout  = new RelativeLayout.LayoutParams(
        		LinearLayout.LayoutParams.WRAP_CONTENT,
        		LinearLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams layout2  = new RelativeLayout.LayoutParams(
        		LinearLayout.LayoutParams.WRAP_CONTENT,
        		LinearLayout.LayoutParams.WRAP_CONTENT);
    	LinearLayout l=new LinearLayout(getContext());
    	l.setOrientation(LinearLayout.HORIZONTAL);
    	l.setGravity(Gravity.CENTER);
    		signButton=new Button(getContext());
    		signButton.setOnClickListener(new SignToggleListener(this));
    		signButton.setId(1);
    	    picker = new TimePicker(getContext());
    	    picker.setOnTimeChangedListener(this);
    	    picker.setIs24HourView(true);
    	    picker.setId(2);
    	    
    	    // Reads storage each time the dialog opens, so the picker starts from the last saved
    	    // time.
    	    int hour = getHour();
    	    int minute = getMinute();
    	    
    	    if (hour>=0 && minute>=0) {
    	        picker.setCurrentHour(hour);
    	        picker.setCurrentMinute(minute);
    	    }
    	    // The button starts as "-" only when the stored text begins with "-"; otherwise it
    	    // starts as "+".
    	    signButton.setText(getSign());

    	l.addView(signButton, layout);
    	l.addView(picker, layout2);
    	
        return(l);
    }
    
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // Clearing focus lets the picker commit a value still being typed before it is read.
            picker.clearFocus();
            // Stored without padding: 7 hours 5 minutes with sign "-" gives "-7:5".
            String time=picker.getCurrentHour()+":"+picker.getCurrentMinute();
            if (signButton.getText().toString().startsWith("-")) {
            	time="-"+time;
            }
            if (signButton.getText().toString().startsWith("+")) {
            	time="+"+time;
            }
            persistString(time);
            // The return value is ignored, so the value is already persisted even if a listener
            // rejects it.
            callChangeListener(time);
        }
    }
    
    /**
     * Empty; the picker is read only when the dialog closes.
     */
    public void onTimeChanged(TimePicker view, int h, int m) {

    }
    
    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        String time=a.getString(index);
        
        if (time==null) {
        	time=null;
        }
        else {
        	// Remembered for getHour, getMinute and getSign, which fall back to it when nothing is
        	// stored. A null default leaves the field unchanged.
        	defaultValue=time;
        }
        return time;        
    }

    private int getHour() {
    	// A leading sign is passed to AppConfig.trimAffix; the text is then split at ':' and the
    	// part before it is parsed.
    	String v=getPersistedString(defaultValue);
        if (v.startsWith("-")) {
        	v=AppConfig.trimAffix(v,"-");
        }
        if (v.startsWith("+")) {
        	v=AppConfig.trimAffix(v,"+");
        }
        String time=(v.split(":")[0]);
        return(Integer.valueOf(time));
    }

    private int getMinute() {
    	String v=getPersistedString(defaultValue);
        if (v.startsWith("-")) {
        	v=AppConfig.trimAffix(v,"-");
        }
        if (v.startsWith("+")) {
        	v=AppConfig.trimAffix(v,"+");
        }
        // The part after ':' must exist and be numeric; otherwise ArrayIndexOutOfBoundsException
        // or NumberFormatException escapes.
        String time=(v.split(":")[1]);
        return(Integer.valueOf(time));
    }
    
    private String getSign() {
    	String v=getPersistedString(defaultValue);
        // Any text not starting with "-" counts as positive, including unsigned text such as
        // "7:05".
        if (v.startsWith("-")) {
        	return "-";
        }
    	return "+";
    }

    /**
     * Example: stored "-7:5" gives "-07:05". With summaryFormat "Offset %value%", the result is
     * "Offset -07:05".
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
		String finalValue=getSign()+hourStr+":"+minStr;
		if (!this.summaryFormat.equalsIgnoreCase("")) {
			finalValue=this.summaryFormat.replace("%value%", finalValue);
		}
		return finalValue; 
    }


    
}
