/*
 * Dialog preference holding one string. The dialog shows an EditText and a Button, both built once
 * in the constructor and reused on every opening. onCreateDialogView attaches them to a container
 * and onBindDialogView fills in the current value. onDialogClosed stores an accepted edit through
 * setValue, then detaches every view so the next opening can attach them again. setValue persists
 * the string and tells dependents only when emptiness flips, and instance state is saved only when
 * the preference is not persistent.
 */
package com.torreza.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * DialogPreference that shows an EditText next to a Button. Callers can reach the
 * button through getButton() and attach their own click listener to it.
 */
public class EditTextDialogPreference extends DialogPreference {

	private LinearLayout container;

    private String value;

    private EditText editText;
    
    private Button button;

    public EditTextDialogPreference(Context ctxt, AttributeSet attrs) {
        super(ctxt, attrs);
        container=new LinearLayout(ctxt);
        // Passing the preference's attributes also applies the XML attributes to the EditText
        // itself.
        editText = new EditText(ctxt, attrs);
        editText.setEnabled(true);

        button=new Button(ctxt);
    }

    public EditTextDialogPreference(Context ctxt) {
        this(ctxt, null);
    }
    
    /**
     * Samples shouldDisableDependents before and after the change, so dependents hear only a real
     * flip. Going from "" to "abc" turns true into false (when the superclass also returns false)
     * and fires notifyDependencyChange(false). Going from "abc" to "xyz" notifies nothing.
     */
    private void setValue(String value) {
        final boolean changing = shouldDisableDependents();
        this.value = value;
        persistString(value);
        final boolean changed = shouldDisableDependents();
        if (changed != changing) {
            notifyDependencyChange(changed);
        }
    }

    public final String getValue() {
        return value;
    }
    
    @Override
    protected View onCreateDialogView() {
    	LinearLayout.LayoutParams lp_match=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT,1.0f);
    	
    	editText.setLayoutParams(lp_match);
    	// The same view objects are added on every opening. This works only because onDialogClosed
    	// removes them from their parents, since addView throws IllegalStateException for a child
    	// that already has a parent.
    	container.addView(editText);
    	container.addView(button);
    	
        return container;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        
        editText.setText(value);
        // Places the cursor after the existing text.
        editText.setSelection(editText.getText().length());
        
        button.setText("*");
    }

    /**
     * Runs whether or not the dialog was accepted. After any save it detaches the EditText, the
     * Button and the container from their parents, so that onCreateDialogView can add them again
     * next time.
     */
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            final String value = editText.getText().toString();
            // A listener returning false rejects the edit, so nothing is stored.
            if (callChangeListener(value)) {
                setValue(value);
            }
        }
    	
        ((ViewGroup)(this.editText.getParent())).removeView(this.editText);
        
        ((ViewGroup)(this.button.getParent())).removeView(this.button);
        
        ((ViewGroup)(this.container.getParent())).removeView(this.container);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default arrives as a string, or null when the attribute is absent.
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultVal) {
        // Restoring reads the stored string, with the current field as fallback. Otherwise the XML
        // default is applied and, through setValue, also persisted.
        setValue(restoreValue ? getPersistedString(value) : (String)defaultVal);
    }

    @Override
    public boolean shouldDisableDependents() {
        // Null or empty text disables dependents, in addition to whatever the superclass decides.
        return TextUtils.isEmpty(value) || super.shouldDisableDependents();
    }

    public final EditText getEditText() {
        return editText;
    }
    
    public final Button getButton() {
        return button;
    }

	/**
	 * A persistent preference returns only the superclass state, because its value can be read
	 * back from storage. Otherwise the value travels in a SavedState.
	 */
	@Override
	protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        if (isPersistent()) {
            // No need to save instance state since it's persistent
            return superState;
        }

        final EditTextDialogPreference$SavedState myState = new EditTextDialogPreference$SavedState(superState);
        myState.value = value;
        return myState;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
        // Requires an exact class match; null or any other state goes straight to the superclass.
        if (state == null || !state.getClass().equals(EditTextDialogPreference$SavedState.class)) {
            // Didn't save state for us in onSaveInstanceState
            super.onRestoreInstanceState(state);
            return;
        }

        EditTextDialogPreference$SavedState myState = (EditTextDialogPreference$SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        // setValue also persists the restored value and may notify dependents.
        setValue(myState.value);
	}

}
