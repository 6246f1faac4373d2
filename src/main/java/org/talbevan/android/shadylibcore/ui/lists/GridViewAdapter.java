/*
 * Adapts an array of drawable resource ids to grid cells, loading each drawable through the
 * resources of a named package instead of the caller's. getView fills an ImageView from the layout
 * for each position and marks the one fixed selected index with a coloured background.
 */
package org.talbevan.android.shadylibcore.ui.lists;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import org.talbevan.android.shadylibcore.R;

/**
 * Grid cells of GridViewDialog: each shows one drawable of the named package, and the selected
 * cell stands on the library's blue.
 */
public class GridViewAdapter extends ArrayAdapter<Integer> {

    private Resources packageResources;
    private int layout;
    /**
     * Fixed at construction; a new selection needs a new adapter.
     */
    private int selectedIndex;

    /**
     * layout is an ImageView; drawableIds are resource ids of the package packageName.
     */
    public GridViewAdapter(Context context, String packageName, int layout, Integer[] drawableIds, int selectedIndex) {
        // The ids are the adapter's items, so getItem(position) in getView returns the drawable
        // id.
        super(context, layout, drawableIds);
        this.layout = layout;
        this.selectedIndex = selectedIndex;

        try {
            // Resources of the named package, so ids belonging to that package resolve even when
            // the adapter's context differs; stays null if the package is not found.
            packageResources = context.getPackageManager().getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package leaves the cells without images.
            e.printStackTrace();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled cell when the grid offers one, which only works if layout's root is an
        // ImageView.
        ImageView cell = (ImageView) ((convertView != null) ? convertView :
                LayoutInflater.from(getContext()).inflate(layout, parent, false));

        if (packageResources != null) {
            cell.setImageDrawable(packageResources.getDrawable(getItem(position)));
        }
        // The background is set on every call, including transparent, because a recycled cell may
        // still carry the previous selection's colour.
        cell.setBackgroundColor((position == selectedIndex) ?
                getContext().getResources().getColor(R.color.slc_color_blue) : Color.TRANSPARENT);

        return cell;
    }
}
