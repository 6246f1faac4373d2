/*
 * Builds a settings screen from the params of the config held by configManager and lets the user
 * change them through dialogs. initUI() builds one row per param, grouped under headers, then
 * appends a fixed block with reset, about, rate and buy entries. updateUI() fills the texts from
 * the config, both at start and after a reset. Each row's view id is its param id, which lets
 * onClick() map a tap back to its param through getParamById() and lets the dialog callbacks find
 * the row to redraw. A subclass must set configManager before calling super.onCreate(), and the
 * config is saved only in finish().
 */
package org.talbevan.android.shadylibcore.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.talbevan.android.shadylibcore.R;
import org.talbevan.android.shadylibcore.configuration.ConfigManager;
import org.talbevan.android.shadylibcore.configuration.model.ConfigParam;
import org.talbevan.android.shadylibcore.ui.dialogs.AboutDialog;
import org.talbevan.android.shadylibcore.ui.dialogs.ColorPickerDialog;
import org.talbevan.android.shadylibcore.ui.dialogs.ConfirmationDialog;
import org.talbevan.android.shadylibcore.ui.dialogs.GridViewDialog;
import org.talbevan.android.shadylibcore.ui.dialogs.RadioGroupDialog;

/**
 * This activity represents settings screen.
 */
public class SettingsBaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Must be set by a subclass before super.onCreate() runs, or onCreate() throws.
     */
    protected ConfigManager configManager;

    private RelativeLayout titleContainer;
    private LinearLayout paramsContainer;
    private LinearLayout resetContainer;
    private LinearLayout aboutContainer;
    private TextView aboutText;
    private LinearLayout aboutRate;
    private LinearLayout aboutBuy;

    private ImageView titleImage;
    private TextView titleText;
    private TextView titleSubText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initUI() looks up its views.
        setContentView(R.layout.slc_activity_settings);

        //Check config and initialize UI
        if (configManager == null) {
            throw new IllegalStateException("ConfigManager is null!");
        }
        // initUI() must run first because updateUI() writes into the views it creates and assigns.
        initUI();
        updateUI();
    }

    @Override
    public void finish() {
        //Save config automatically upon finish
        if (configManager != null) {
            // Saving happens only here, so changes held in the params are written when the
            // activity finishes through finish(), not on pause or destroy.
            configManager.saveConfig();
        }
        super.finish();
    }

    /**
     * Creates each row once and sets its color and click listener from the param status.
     * updateUI() later only changes texts, so statuses are applied only at creation.
     */
    private void initUI() {
        //Layout inflater
        LayoutInflater inflater = LayoutInflater.from(this);

        //View Layout
        titleContainer = (RelativeLayout) findViewById(R.id.slc_settings_title_container);
        paramsContainer = (LinearLayout) findViewById(R.id.slc_settings_params_container);

        //Views
        titleImage = (ImageView) findViewById(R.id.slc_settings_title_image);
        titleText = (TextView) findViewById(R.id.slc_settings_title_text);
        titleSubText = (TextView) findViewById(R.id.slc_settings_title_subtext);

        //Current Group Title
        String groupTitle_cur = "";
        // Stays null until the first param, which always starts a group, even with no title.
        ViewGroup groupContainer_cur = null;

        //Add Params
        for (ConfigParam param : configManager.getConfig().getParams()) {

            //Param Item
            View paramView;

            //Check to add header or divider
            String groupTitle_new = param.getGroupTitle();
            // A new group starts with the first param and when the title changes. A null or
            // repeated title continues the current group, with a divider first. For example,
            // titles "A", "A", null, "B" give two groups, and "A" holds three rows with two
            // dividers.
            if (groupContainer_cur == null
                    || groupTitle_new != null && !groupTitle_new.equals(groupTitle_cur)) {
                // A group view is added to the screen only when the next group begins, which keeps
                // groups in config order. The last one is added after the loop.
                if (groupContainer_cur != null) {
                    paramsContainer.addView(groupContainer_cur);
                }
                groupContainer_cur = (ViewGroup)
                        inflater.inflate(R.layout.slc_view_settings_param_container, null);
                ((TextView) groupContainer_cur.findViewById(R.id.slc_settings_param_header_title))
                        .setText(groupTitle_new);
                // Only a non-null title reaches here after the first param, so a null title never
                // replaces the current one.
                groupTitle_cur = groupTitle_new;
            } else {
                View paramDivider =
                        inflater.inflate(R.layout.slc_view_settings_divider, null);
                if (groupContainer_cur != null) {
                    groupContainer_cur.addView(paramDivider);
                }
            }

            //Add param to view
            paramView =
                    inflater.inflate(R.layout.slc_view_settings_param, null);
            // The param id must be unique among the params and must differ from the fixed ids
            // checked in onClick(). Otherwise a lookup by id can return the wrong view, and params
            // are matched before the fixed entries.
            paramView.setId(param.getParamId());
            paramView.setOnClickListener(this);
            ((TextView) paramView.findViewById(R.id.slc_settings_param_title))
                    .setText(param.getParamTitle());

            //Param selection checks and updates
            TextView paramValue = (TextView) paramView.findViewById(R.id.slc_settings_param_value);
            // Not supported and not available rows get no listener, so they cannot open a dialog.
            // Their texts are set in updateUI().
            switch (param.getParamStatus()) {
                case ConfigParam.PARAM_STATUS_NOT_SUPPORTED:
                    //Not supported
                    paramValue.setTextColor(getResources().getColor(R.color.slc_color_red));
                    paramView.setOnClickListener(null);
                    break;
                case ConfigParam.PARAM_STATUS_NOT_AVAILABLE:
                    //Not available
                    paramValue.setTextColor(getResources().getColor(R.color.slc_color_grey));
                    paramView.setOnClickListener(null);
                    break;
                default:
                    paramValue.setTextColor(getResources().getColor(R.color.slc_color_blue));
                    break;
            }

            //Add param item
            if (groupContainer_cur != null) {
                groupContainer_cur.addView(paramView);
            }
        }

        //Add last current group container
        if (groupContainer_cur != null) {
            paramsContainer.addView(groupContainer_cur);
        }

        //Add Default values
        View paramView =
                inflater.inflate(R.layout.slc_view_settings_default, null);
        // The fixed block is added after all groups, so it is always last. The lookups below
        // search paramsContainer, so they work only after this add.
        paramsContainer.addView(paramView);
        resetContainer = (LinearLayout) paramsContainer.findViewById(R.id.slc_settings_reset);
        resetContainer.setOnClickListener(this);
        aboutContainer = (LinearLayout) paramsContainer.findViewById(R.id.slc_settings_about);
        aboutContainer.setOnClickListener(this);
        aboutText = (TextView) paramsContainer.findViewById(R.id.slc_settings_about_text);
        aboutRate = (LinearLayout) paramsContainer.findViewById(R.id.slc_settings_about_rate);
        aboutRate.setOnClickListener(this);
        aboutBuy = (LinearLayout) paramsContainer.findViewById(R.id.slc_settings_about_buy);
        aboutBuy.setOnClickListener(this);

        //Set paid version launcher
        if (configManager.getConfig().getIsFullVersion()) {
            // In the full version, neither the buy row nor the title is clickable. Otherwise a tap
            // on the title opens the same full-version URL as the buy row.
            aboutBuy.setVisibility(View.GONE);
        } else {
            titleContainer.setOnClickListener(this);
        }
    }

    /**
     * Update UI according to settings definition.
     */
    private void updateUI() {
        //Title values
        titleText.setText(configManager.getConfig().getTitleText());
        // Reads everything from the current config, so after a reset reload the reloaded values
        // are shown.
        titleSubText.setText(configManager.getConfig().getTitleSubText());
        titleImage.setImageDrawable(configManager.getConfig().getTitleImage());

        //About text
        aboutText.setText(getString(R.string.settings_option_about,
                configManager.getConfig().getTitleText()));

        //Update param values
        for (ConfigParam param : configManager.getConfig().getParams()) {
            //Param Item
            View paramView =
                    paramsContainer.findViewById(param.getParamId());

            //Param selection checks and updates
            TextView paramValue = (TextView) paramView.findViewById(R.id.slc_settings_param_value);
            // Not supported and not available rows show a fixed message instead of the selected
            // value.
            switch (param.getParamStatus()) {
                case ConfigParam.PARAM_STATUS_NOT_SUPPORTED:
                    paramValue.setText(getString(R.string.settings_not_supported));
                    break;
                case ConfigParam.PARAM_STATUS_NOT_AVAILABLE:
                    paramValue.setText(getString(R.string.settings_not_available));
                    break;
                default:
                    // For example, a radio list param whose selected index is 1 shows the name of
                    // its second value, as returned by getValueSelectedString().
                    paramValue.setText(param.getValueSelectedString());
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        //Dialogs and actions
        int id = view.getId();

        //Handle param events
        final ConfigParam param = configManager.getConfig().getParamById(id);

        // A param match wins over the fixed ids below, so a fixed entry is reached only when no
        // param has the tapped view's id.
        if (param != null) {
            // Types other than the four below do nothing on click.
            switch (param.getParamType()) {
                case ConfigParam.PARAM_TYPE_RADIOLIST:
                    //Radio group
                    new RadioGroupDialog(this, param.getParamTitle(), param.getValueNames(),
                            param.getValueSelected(), param.getValueDefault(),
                            new RadioGroupDialog.RadioGroupDialogResponse() {
                                @Override
                                public void onSelect(int selection) {
                                    // Only the param object and its row text change here. Nothing
                                    // is written until finish() saves the config.
                                    param.setValueSelected(selection);
                                    ((TextView) paramsContainer
                                            .findViewById(param.getParamId())
                                            .findViewById(R.id.slc_settings_param_value))
                                            .setText(param.getValueSelectedString());
                                }
                            }).show();
                    break;
                // The param's value objects must be an Integer[] array, or the cast throws before
                // the dialog opens.
                case ConfigParam.PARAM_TYPE_GRIDLIST:
                    //Grid view
                    new GridViewDialog(this, configManager.getConfig().getPackageName(),
                            param.getParamTitle(), (Integer[]) param.getValueObjects(),
                            param.getValueSelected(),
                            new GridViewDialog.GridViewDialogResponse() {
                                @Override
                                public void onSelect(int selection) {
                                    param.setValueSelected(selection);
                                    ((TextView) paramsContainer
                                            .findViewById(param.getParamId())
                                            .findViewById(R.id.slc_settings_param_value))
                                            .setText(param.getValueSelectedString());
                                }
                            }).show();
                    break;
                case ConfigParam.PARAM_TYPE_COLORPICKER:
                    //Color picker
                    final SharedPreferences configPreferences = configManager.getPreferences();
                    // The picked color is kept in preferences under the param code plus
                    // "_selection". The param holds which button picked it, 0 for Reset and 1 for
                    // Set, as its value index. -1 means nothing has been picked yet.
                    int color_selection = configPreferences.getInt(
                            param.getParamCode() + "_selection", -1);
                    // color_selection is passed to the dialog, so it can start from the previously
                    // picked color or from -1 when none was stored.
                    new ColorPickerDialog(this, param.getParamTitle(), color_selection,
                            new ColorPickerDialog.ColorPickerDialogResponse() {
                                @Override
                                public void onSelect(int which, int selected) {
                                    //Save selection to param
                                    param.setValueSelected(which);
                                    ((TextView) paramsContainer
                                            .findViewById(param.getParamId())
                                            .findViewById(R.id.slc_settings_param_value))
                                            .setText(param.getValueSelectedString());

                                    //Save selection to preferences
                                    SharedPreferences.Editor editor = configPreferences.edit();
                                    // Unlike the other types, the color is written to preferences
                                    // at once. apply() updates the in-memory preferences
                                    // immediately and writes to disk in the background.
                                    editor.putInt(param.getParamCode() + "_selection", selected);
                                    editor.apply();
                                }
                            }).show();
                    break;
                case ConfigParam.PARAM_TYPE_CUSTOM:
                    //Custom item, handle by child class
                    onCustomParam(param);
                    // A subclass overrides onCustomParam() to show its own UI for this param. The
                    // base version does nothing.
                    break;
            }
        } else if (id == R.id.slc_settings_reset) {
            // The dialog is built with null as its second argument and the reset title text.
            new ConfirmationDialog(this, null,
                    getString(R.string.settings_option_reset_title),
                    new ConfirmationDialog.ConfirmationResponse() {
                        @Override
                        public void onConfirm() {
                            // The config is deleted and then loaded again, and the screen texts
                            // are redrawn. The color "_selection" preferences are not touched by
                            // this handler.
                            configManager.deleteConfig();
                            configManager.loadConfig();
                            updateUI();
                        }
                    }).show();
        } else if (id == R.id.slc_settings_about) {
            try {
                String aboutTitle = configManager.getConfig().getTitleText();
                String aboutPackage = configManager.getConfig().getPackageName();
                // The version comes from the package named in the config, which need not be this
                // activity's own package.
                String versionName = getPackageManager()
                        .getPackageInfo(aboutPackage, 0).versionName;
                new AboutDialog(this, aboutTitle, versionName).show();
            } catch (PackageManager.NameNotFoundException nnfe) {
                // When the package is not installed, no dialog appears and only the stack trace is
                // printed.
                nnfe.printStackTrace();
            }
        } else if (id == R.id.slc_settings_about_rate) {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW);
            // Opens the config's market URL through any app that handles ACTION_VIEW for that URI.
            rateIntent.setData(Uri.parse(configManager.getConfig().getMarketUrl()));
            startActivity(rateIntent);
        } else if (id == R.id.slc_settings_about_buy ||
                id == R.id.slc_settings_title_container) {
            Intent buyIntent = new Intent(Intent.ACTION_VIEW);
            // Shared by the buy row and the title, which is clickable only when the config is not
            // the full version.
            buyIntent.setData(Uri.parse(configManager.getConfig().getMarketFullUrl()));
            startActivity(buyIntent);
        }
    }

    /**
     * Event to handle custom params.
     *
     * @param param Selected custom param.
     */
    protected void onCustomParam(ConfigParam param) {
    }
}
