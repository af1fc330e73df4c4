/*
 * Spinner adapter that draws every entry in the light typeface, both in the closed spinner and in
 * the drop-down, reusing one row layout for both.
 */
package com.zalladex.grammarlib.activity.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;

import java.util.List;

/**
 * Spinner over a list of texts in the app font, with the given row layout (a TextView) for the
 * selected item and for the drop-down rows.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

    /**
     * resource must be a layout whose root is a TextView: ArrayAdapter built with only a layout id
     * treats the whole row as the text view, and the casts below rely on that too.
     */
    public SpinnerAdapter(Context context, int resource, List<String> items) {
        super(context, resource, items);
        // The drop-down rows use the same layout as the closed spinner.
        setDropDownViewResource(resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTypeface(AppLib.typefaceLite);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setTypeface(AppLib.typefaceLite);
        return view;
    }
}
