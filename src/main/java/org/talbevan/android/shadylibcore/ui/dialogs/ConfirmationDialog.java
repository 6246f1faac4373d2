/*
 * Asks for a yes/no confirmation: shows message in a titleless dialog and calls
 * ConfirmationResponse.onConfirm only when the confirm button is pressed, then closes. Cancel,
 * back and outside taps just dismiss.
 */
package org.talbevan.android.shadylibcore.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import org.talbevan.android.shadylibcore.R;

public class ConfirmationDialog extends Dialog {
    private ConfirmationResponse response;

    public ConfirmationDialog(Context context, String title, String message, ConfirmationResponse response) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        this.response = response;
        setContentView(R.layout.slc_dialog_confirmation);
        ((TextView)findViewById(R.id.slc_cf_text)).setText(message);
        ((Button) findViewById(R.id.slc_cf_button_confirm)).setOnClickListener(buttonConfirmListener);
        ((Button) findViewById(R.id.slc_cf_button_cancel)).setOnClickListener(buttonCancelListener);
    }

    public interface ConfirmationResponse {
        public void onConfirm();
    }

    /**
     * response may be null; the dialog still closes.
     */
    private View.OnClickListener buttonConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(response != null){
                response.onConfirm();
            }
            dismiss();
        }
    };

    /**
     * Dismisses without calling response.
     */
    private View.OnClickListener buttonCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };
}
