/*
 * Wires a GridView to a GridViewAdapter built from packageName, gridData and selectedIndex inside
 * a titleless, cancelable dialog. An item tap forwards its position to GridViewDialogResponse
 * before dismissing. The cancel button, back key and outside taps dismiss without a callback.
 */
package org.talbevan.android.shadylibcore.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import org.talbevan.android.shadylibcore.R;
import org.talbevan.android.shadylibcore.ui.lists.GridViewAdapter;

/**
 * Shows gridData in a grid. Tapping an item reports its position and closes the dialog. The
 * adapter finds the drawables in packageName, and title goes to the header text.
 */
public class GridViewDialog extends Dialog {
    /**
     * selectedIndex is passed only to the adapter; the dialog itself keeps no selection state.
     */
    public GridViewDialog(@NonNull Context context, String packageName, String title, Integer[] gridData, int selectedIndex, GridViewDialogResponse response) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        this.response = response;

        setContentView(R.layout.slc_dialog_gridview);

        ((TextView) findViewById(R.id.slc_dialog_settings_text)).setText(title);
        ((Button) findViewById(R.id.slc_dialog_settings_button_cancel)).setOnClickListener(cancelButtonClickListener);
        GridView gv = (GridView) findViewById(R.id.slc_dialog_settings_grid_view);
        GridViewAdapter adapter = new GridViewAdapter(context, packageName, R.layout.slc_adapter_gridview_item, gridData, selectedIndex);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(selectionItemClickListener);
    }

    /**
     * onSelect receives the tapped item's position in the adapter.
     */
    public interface GridViewDialogResponse {
        public void onSelect(int index);
    }

    /**
     * Set in the constructor; when it is null, taps only close the dialog.
     */
    private GridViewDialogResponse response;

    private AdapterView.OnItemClickListener selectionItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            if(response != null){
                response.onSelect(position);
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
