/*
 * Stand-in for the input-mask library's text watcher (not served by any registry here): keeps an
 * EditText's text formatted by a MaskFormat (see its syntax) and reports to its listener whether
 * every slot is filled, with the typed digits alone as the value. A further TextWatcher, when one
 * is given, hears the same changes.
 */
package input;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import mask.MaskFormat;

public class ToAccountTextWatcher implements TextWatcher, View.OnFocusChangeListener {

    public interface ValueListener {
        void onValueChanged(boolean complete, String value);
    }

    private final MaskFormat mask;
    private final boolean autocomplete;
    private final EditText field;
    private final TextWatcher listener;
    private final ValueListener valueListener;
    private boolean formatting;

    /**
     * Throws IllegalArgumentException for a malformed mask.
     */
    public ToAccountTextWatcher(String mask, boolean autocomplete, EditText field, TextWatcher listener, ValueListener valueListener) {
        this.mask = new MaskFormat(mask);
        this.autocomplete = autocomplete;
        this.field = field;
        this.listener = listener;
        this.valueListener = valueListener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (listener != null) listener.beforeTextChanged(s, start, count, after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (listener != null) listener.onTextChanged(s, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The replace below comes back here; that pass has nothing to do.
        if (formatting) return;
        MaskFormat.Result result = mask.apply(s, autocomplete);
        if (!result.text.contentEquals(s)) {
            formatting = true;
            s.replace(0, s.length(), result.text);
            formatting = false;
            field.setSelection(s.length());
        }
        if (listener != null) listener.afterTextChanged(s);
        if (valueListener != null) valueListener.onValueChanged(result.complete, result.value);
    }

    /**
     * On entering the field its text is formatted again (with autocomplete the leading literals
     * show at once) and the cursor goes to its end, where typing continues the mask.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            afterTextChanged(field.getText());
            field.setSelection(field.length());
        }
    }
}
