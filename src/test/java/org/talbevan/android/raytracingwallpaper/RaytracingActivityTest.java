/*
 * Runs the settings activity under Robolectric and drives it the way a user would: clicking rows,
 * choosing in the dialogs each row opens, and checking row texts and saved preferences. Rows are
 * found by their param ids, dialogs through ShadowDialog.getLatestDialog, and started store
 * intents through the activity's shadow. Each test starts from fresh preferences, and the @After
 * method clears the ConfigManager singleton so the next test builds one on its own preferences.
 */
package org.talbevan.android.raytracingwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.talbevan.android.raytracingwallpaper.model.Configuration;
import org.talbevan.android.shadylibcore.configuration.ConfigManager;
import org.talbevan.android.shadylibcore.configuration.model.Config;
import org.talbevan.android.shadylibcore.ui.SettingsBaseActivity;

/**
 * The settings screen as the wallpaper picker opens it: jobs 1 to 9 of JOBS.md.
 */
@RunWith(RobolectricTestRunner.class)
public class RaytracingActivityTest {

    /**
     * Row view ids equal the param ids in Configuration: 1 resolution, 2 floor, 3 sphere colour.
     */
    private static final int RESOLUTION_ROW = 1;
    private static final int FLOOR_ROW = 2;
    private static final int SPHERE_ROW = 3;

    @After
    public void forgetConfigManager() {
        // The singleton keeps the first SharedPreferences it is given, which is per test here.
        ReflectionHelpers.setStaticField(ConfigManager.class, "INSTANCE", null);
    }

    /**
     * setup takes the activity through create, start and resume, so its rows are built and filled
     * from the preferences as they stand.
     */
    private RaytracingActivity open() {
        return Robolectric.buildActivity(RaytracingActivity.class).setup().get();
    }

    /**
     * The same default preferences the activity and the renderer read, so values put here before
     * open are what the screen shows.
     */
    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private String rowValue(Activity activity, int row) {
        return ((TextView) activity.findViewById(row).findViewById(R.id.slc_settings_param_value))
                .getText().toString();
    }

    /**
     * Returns the newest dialog shown, which is the one just opened only if the click opened one.
     */
    private Dialog tap(RaytracingActivity activity, int id) {
        activity.findViewById(id).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * With no saved values every row shows its default, and the lite flavour shows the reset, rate
     * and buy options.
     */
    @Test
    public void openShowsTitleGroupsRowsAndStoresVersionCode() {
        RaytracingActivity activity = open();

        assertEquals("Raytracing Wallpaper Lite",
                ((TextView) activity.findViewById(R.id.slc_settings_title_text)).getText().toString());
        assertFalse(((TextView) activity.findViewById(R.id.slc_settings_title_subtext)).getText().toString().isEmpty());
        assertNotNull(((ImageView) activity.findViewById(R.id.slc_settings_title_image)).getDrawable());

        ViewGroup params = activity.findViewById(R.id.slc_settings_params_container);
        // Two groups, then the fixed rows
        assertEquals(3, params.getChildCount());
        assertEquals("Quality", ((TextView) params.getChildAt(0).findViewById(R.id.slc_settings_param_header_title)).getText().toString());
        assertEquals("Scene", ((TextView) params.getChildAt(1).findViewById(R.id.slc_settings_param_header_title)).getText().toString());
        assertEquals("Floor", ((TextView) activity.findViewById(FLOOR_ROW).findViewById(R.id.slc_settings_param_title)).getText().toString());

        // Defaults: resolution index 2, floor and colour index 0.
        assertEquals("Quarter", rowValue(activity, RESOLUTION_ROW));
        assertEquals("Checker", rowValue(activity, FLOOR_ROW));
        assertEquals("Default", rowValue(activity, SPHERE_ROW));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.slc_settings_reset).getVisibility());
        assertEquals("About Raytracing Wallpaper Lite",
                ((TextView) activity.findViewById(R.id.slc_settings_about_text)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.slc_settings_about_rate).getVisibility());

        // The version code is stored when the screen opens; 1100 belongs to the version name 1.1.0
        // that the about dialog shows.
        assertEquals(1100, new Preferences(activity).getAppVersionCode());
    }

    /** The app's settings with no group title on the first param. */
    public static class UntitledFirstParamActivity extends SettingsBaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The field is set before super.onCreate because the base activity builds its rows
            // from configManager there.
            configManager = ConfigManager.getInstance(PreferenceManager.getDefaultSharedPreferences(this));
            Config config = Configuration.buildConfiguration(this);
            // Clears the private field directly, as the config offers no setter for it.
            ReflectionHelpers.setField(config.getParams().get(0), "groupTitle", null);
            configManager.initConfig(config);
            super.onCreate(savedInstanceState);
        }
    }

    @Test
    public void paramBeforeTheFirstGroupTitleStillGetsARow() {
        // Passing means both the untitled param and the params after it got their rows.
        Activity activity = Robolectric.buildActivity(UntitledFirstParamActivity.class).setup().get();

        assertEquals("Quarter", rowValue(activity, RESOLUTION_ROW));
        assertEquals("Checker", rowValue(activity, FLOOR_ROW));
    }

    /**
     * Radio button ids match value indexes, so a checked id of 2 means the default Quarter is also
     * the current choice; only the default's label gets " (default)".
     */
    @Test
    public void radioListMarksDefaultAndCurrentAndPickUpdatesRow() {
        RaytracingActivity activity = open();
        Dialog dialog = tap(activity, RESOLUTION_ROW);

        RadioGroup group = dialog.findViewById(R.id.slc_dialog_settings_radio_group);
        assertEquals(3, group.getChildCount());
        assertEquals("Quarter (default)", ((RadioButton) group.getChildAt(2)).getText().toString());
        assertEquals("Full", ((RadioButton) group.getChildAt(0)).getText().toString());
        assertEquals(2, group.getCheckedRadioButtonId());

        // A choice closes the dialog and updates the row at once; the finish test shows it is
        // written to preferences when the activity finishes.
        group.getChildAt(0).performClick();

        assertFalse(dialog.isShowing());
        assertEquals("Full", rowValue(activity, RESOLUTION_ROW));
    }

    /**
     * The current floor is Checker, index 0, so cell 0 stands on the library's blue and cell 2 is
     * transparent.
     */
    @Test
    public void gridShowsDrawablesMarksCurrentAndTapUpdatesRowWhileCancelKeepsIt() {
        RaytracingActivity activity = open();
        Dialog dialog = tap(activity, FLOOR_ROW);

        GridView grid = dialog.findViewById(R.id.slc_dialog_settings_grid_view);
        assertEquals(3, grid.getAdapter().getCount());
        // getView is called directly with no recycled cell, so each call inflates a new one.
        ImageView current = (ImageView) grid.getAdapter().getView(0, null, grid);
        ImageView other = (ImageView) grid.getAdapter().getView(2, null, grid);
        assertNotNull(other.getDrawable());
        assertEquals(activity.getResources().getColor(R.color.slc_color_blue),
                ((ColorDrawable) current.getBackground()).getColor());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) other.getBackground()).getColor());

        // Cancel closes the grid without changing the row.
        dialog.findViewById(R.id.slc_dialog_settings_button_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Checker", rowValue(activity, FLOOR_ROW));

        dialog = tap(activity, FLOOR_ROW);
        grid = dialog.findViewById(R.id.slc_dialog_settings_grid_view);
        // Position 1 is Stripes; picking closes the dialog and updates the row.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);

        assertFalse(dialog.isShowing());
        assertEquals("Stripes", rowValue(activity, FLOOR_ROW));
    }

    /**
     * Native graphics mode lets the colour picker's gradients and colour conversions run as on a
     * device.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void colourPickerSetStoresColourResetClearsItCancelKeepsIt() {
        // A custom colour saved before opening, which the picker shows even though the row's
        // selection is still Default.
        preferences().edit().putInt("sphere_color_selection", Color.rgb(16, 32, 48)).commit();
        RaytracingActivity activity = open();
        Dialog dialog = tap(activity, SPHERE_ROW);

        // Opens on the stored colour
        assertEquals("16", ((EditText) dialog.findViewById(R.id.slc_cp_edit_red)).getText().toString());
        assertEquals("48", ((EditText) dialog.findViewById(R.id.slc_cp_edit_blue)).getText().toString());

        // Hue strip at its red end, then the shade square's top right corner: the hue itself
        ViewGroup gradients = dialog.findViewById(R.id.slc_cp_gradient_container);
        View strip = gradients.getChildAt(0);
        View square = gradients.getChildAt(1);
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state: y 1 near
        // the top of the strip, and x 10000 well past the square's right edge.
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 1, 0));
        square.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10000, 0, 0));
        int red = Integer.parseInt(((EditText) dialog.findViewById(R.id.slc_cp_edit_red)).getText().toString());
        int green = Integer.parseInt(((EditText) dialog.findViewById(R.id.slc_cp_edit_green)).getText().toString());
        // Margins rather than exact values, since the hue-to-RGB conversion may round 255 and 0 a
        // little.
        assertTrue("red " + red, red > 240);
        assertTrue("green " + green, green < 16);

        // Set selects Custom and stores the picked colour under the param code plus "_selection".
        dialog.findViewById(R.id.slc_cp_button_set).performClick();
        assertEquals("Custom", rowValue(activity, SPHERE_ROW));
        int stored = preferences().getInt("sphere_color_selection", 0);
        assertEquals(red, Color.red(stored));
        assertEquals(green, Color.green(stored));

        // Cancel keeps both the Custom row and the stored colour.
        tap(activity, SPHERE_ROW).findViewById(R.id.slc_cp_button_cancel).performClick();
        assertEquals("Custom", rowValue(activity, SPHERE_ROW));
        assertEquals(stored, preferences().getInt("sphere_color_selection", 0));

        // Reset returns the row to Default and overwrites the stored colour with -1, which is not
        // cleared.
        tap(activity, SPHERE_ROW).findViewById(R.id.slc_cp_button_reset).performClick();
        assertEquals("Default", rowValue(activity, SPHERE_ROW));
        assertEquals(-1, preferences().getInt("sphere_color_selection", 0));
    }

    /**
     * The fields correct themselves as text changes: empty becomes 0 and 300 becomes 255, while 7
     * stays.
     */
    @Test
    public void colourFieldsTurnEmptyIntoZeroAndClampAbove255() {
        RaytracingActivity activity = open();
        Dialog dialog = tap(activity, SPHERE_ROW);
        EditText red = dialog.findViewById(R.id.slc_cp_edit_red);
        EditText green = dialog.findViewById(R.id.slc_cp_edit_green);
        EditText blue = dialog.findViewById(R.id.slc_cp_edit_blue);

        red.setText("");
        green.setText("300");
        blue.setText("7");
        assertEquals("0", red.getText().toString());
        assertEquals("255", green.getText().toString());

        dialog.findViewById(R.id.slc_cp_button_set).performClick();
        // Set stores the corrected fields: red 0, green 255, blue 7.
        assertEquals(Color.rgb(0, 255, 7), preferences().getInt("sphere_color_selection", 0));
    }

    /**
     * The preference holds the chosen index, so picking Half stores 1, and a newly opened activity
     * reads it back as Half.
     */
    @Test
    public void finishSavesSelectionsAndReopenShowsThem() {
        RaytracingActivity activity = open();
        tap(activity, RESOLUTION_ROW);
        ((RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.slc_dialog_settings_radio_group))
                .getChildAt(1).performClick();

        activity.finish();

        assertEquals(1, preferences().getInt("resolution", -1));
        assertEquals("Half", rowValue(open(), RESOLUTION_ROW));
    }

    /**
     * Saved indexes 0 and 2 make the screen open on Full and Plain.
     */
    @Test
    public void resetAsksFirstThenRestoresDefaults() {
        preferences().edit().putInt("resolution", 0).putInt("floor", 2).commit();
        RaytracingActivity activity = open();
        assertEquals("Full", rowValue(activity, RESOLUTION_ROW));

        Dialog confirmation = tap(activity, R.id.slc_settings_reset);
        assertEquals(activity.getString(R.string.settings_option_reset_title),
                ((TextView) confirmation.findViewById(R.id.slc_cf_text)).getText().toString());
        // Cancelling the confirmation leaves both the row and the stored value unchanged.
        confirmation.findViewById(R.id.slc_cf_button_cancel).performClick();
        assertEquals("Full", rowValue(activity, RESOLUTION_ROW));
        assertEquals(0, preferences().getInt("resolution", -1));

        // Confirming restores every default on screen and removes the stored resolution key rather
        // than writing its default.
        tap(activity, R.id.slc_settings_reset).findViewById(R.id.slc_cf_button_confirm).performClick();
        assertEquals("Quarter", rowValue(activity, RESOLUTION_ROW));
        assertEquals("Checker", rowValue(activity, FLOOR_ROW));
        assertFalse(preferences().contains("resolution"));
    }

    @Test
    public void aboutShowsTitleVersionAndLicenceLink() {
        RaytracingActivity activity = open();
        // The about entry opens a dialog whose credits hold the app name, the version name and a
        // licence link.
        TextView credits = tap(activity, R.id.slc_settings_about).findViewById(R.id.dialog_about_credits);

        String text = credits.getText().toString();
        assertTrue(text, text.contains("Raytracing Wallpaper Lite"));
        assertTrue(text, text.contains("1.1.0"));
        // The licence link is the first URLSpan in the credits text.
        URLSpan[] links = ((android.text.Spanned) credits.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals("http://apache.org/licenses/LICENSE-2.0.html", links[0].getURL());
    }

    /**
     * Rate opens the store page of this lite package.
     */
    @Test
    public void rateOpensThisAppsStorePage() {
        RaytracingActivity activity = open();
        activity.findViewById(R.id.slc_settings_about_rate).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=org.talbevan.android.raytracingwallpaperlite", intent.getDataString());
    }

    /**
     * getNextStartedActivity returns started intents one at a time in order, so the loop checks
     * the buy row's intent and then the title's; both use the full version's id.
     */
    @Test
    public void buyRowAndTitleOpenTheFullVersionsStorePage() {
        RaytracingActivity activity = open();
        View buy = activity.findViewById(R.id.slc_settings_about_buy);
        assertEquals(View.VISIBLE, buy.getVisibility());

        buy.performClick();
        activity.findViewById(R.id.slc_settings_title_container).performClick();

        for (int i = 0; i < 2; i++) {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("market://details?id=org.talbevan.android.raytracingwallpaper", intent.getDataString());
        }
    }
}
