/*
 * Lists options as radio buttons in a titleless, cancelable dialog and reports the tapped one by
 * index. Each button's view id is its index, so the shared click listener can pass v.getId()
 * straight to RadioGroupDialogResponse and then dismiss.
 */
package org.talbevan.android.shadylibcore.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.talbevan.android.shadylibcore.R;

public class RadioGroupDialog extends Dialog {
    public RadioGroupDialog(@NonNull Context context, String title, String[] options, int selectedIndex, int defaultIndex, RadioGroupDialogResponse response) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        this.response = response;
        // A null array yields an empty group, leaving only the cancel button usable.
        if (options == null) {
            options = new String[]{};
        }

        setContentView(R.layout.slc_dialog_radiogroup);

        ((TextView) findViewById(R.id.slc_dialog_settings_text)).setText(title);
        ((Button) findViewById(R.id.slc_dialog_settings_button_cancel)).setOnClickListener(cancelButtonClickListener);

        RadioGroup rg = (RadioGroup) findViewById(R.id.slc_dialog_settings_radio_group);
        for (int i = 0; i<options.length; i++) {
            RadioButton rb = new RadioButton(context);
            // Ids run 0..length-1 and are read back as the selected index.
            rb.setId(i);
            // Only the option at defaultIndex gets the default_value string appended after a
            // space; an index outside the range marks none.
            rb.setText(i == defaultIndex ? options[i] + " " + context.getString(R.string.default_value) : options[i]);
            rb.setTextAppearance(context, R.style.TextAppearance_Settings_Body1);
            rb.setOnClickListener(selectionClickListener);
            // Pre-checks the button at selectedIndex; an out-of-range index leaves all of them
            // unchecked.
            rb.setChecked(i == selectedIndex);
            rg.addView(rb);
        }
    }

    public interface RadioGroupDialogResponse {
        public void onSelect(int index);
    }

    private RadioGroupDialogResponse response;

    /**
     * Fires for any tapped button, including one that is already checked, so picking the current
     * option again still reports it and closes.
     */
    private View.OnClickListener selectionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(response != null){
                response.onSelect(v.getId());
            }
            dismiss();
        }
    };


    /**
     * Closes with no callback.
     */
    private View.OnClickListener cancelButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };
}
