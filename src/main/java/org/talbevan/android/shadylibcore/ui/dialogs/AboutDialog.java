package org.talbevan.android.shadylibcore.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Window;
import android.widget.TextView;

import org.talbevan.android.shadylibcore.R;

/**
 * Dialog used to show information about the project.
 */
public class AboutDialog extends Dialog {

    /**
     * This HTML anchor is inserted into the license string and shown through Html.fromHtml().
     */
    private static final String LICENSE = "<a href=\"http://apache.org/licenses/LICENSE-2.0.html\">Apache License 2.0</a>";

    /**
     * Dialog to show project information.
     *
     * @param context      Activity context.
     * @param titleText    Title of the project.
     * @param versionName  Version of the project.
     */
    public AboutDialog(Context context, String titleText, String versionName) {
        super(context, R.style.AboutDialog);
        // This must come before setContentView(), since window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.slc_dialog_about);

        //Formatting about text
        String about_license = context.getString(R.string.about_license, LICENSE);
        // Html.fromHtml() treats raw newlines as spaces, so they become <br> to keep the line
        // breaks.
        String about_plain = context.getString(R.string.about_text, titleText, versionName, about_license)
                .replace("\n", "<br>");

        //Setting About text
        TextView tvAboutCredits = (TextView) findViewById(R.id.dialog_about_credits);
        tvAboutCredits.setText(Html.fromHtml(about_plain));
        Linkify.addLinks(tvAboutCredits, Linkify.WEB_URLS);
        // Without a movement method, link spans are drawn but do not respond to taps.
        tvAboutCredits.setMovementMethod(LinkMovementMethod.getInstance());
    }

}
