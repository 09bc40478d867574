// Stand-in for the afzkl ColorPickerView library's ColorPickerPreference (no registry serves it):
// a preference holding a colour, edited in a dialog as hex digits, AARRGGBB when the alpha slider
// is enabled, else RRGGBB (opaque).
package afzkl.development.colorpickerview.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

public class ColorPickerPreference extends DialogPreference {

    private int value = Color.BLACK;
    private boolean alphaSliderEnabled = false;
    private EditText input;

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAlphaSliderEnabled(boolean enabled) {
        this.alphaSliderEnabled = enabled;
    }

    public int getValue() {
        return this.value;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getColor(index, Color.BLACK);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (restorePersistedValue) {
            setValue(getPersistedInt(this.value));
        } else if (defaultValue instanceof Integer) {
            setValue((Integer) defaultValue);
        }
    }

    @Override
    protected View onCreateDialogView() {
        this.input = new EditText(getContext());
        this.input.setSingleLine();
        this.input.setText(this.alphaSliderEnabled ? String.format("%08X", this.value)
                : String.format("%06X", this.value & 0xFFFFFF));
        return this.input;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (!positiveResult) {
            return;
        }
        try {
            int color = (int) Long.parseLong(this.input.getText().toString().trim().replace("#", ""), 16);
            if (!this.alphaSliderEnabled) {
                color |= 0xFF000000;
            }
            if (callChangeListener(color)) {
                setValue(color);
            }
        } catch (NumberFormatException e) {
            // not a colour: the old value stays
        }
    }

    private void setValue(int color) {
        this.value = color;
        persistInt(color);
        notifyChanged();
    }
}
