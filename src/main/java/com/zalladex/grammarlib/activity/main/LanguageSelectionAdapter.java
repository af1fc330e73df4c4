package com.zalladex.grammarlib.activity.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;

import java.util.List;

/**
 * Shows each LanguageItem as a flag, a name and a check mark that is visible only for selected
 * items.
 */
public class LanguageSelectionAdapter extends ArrayAdapter<LanguageItem> {

    public LanguageSelectionAdapter(Context context, List<LanguageItem> languages) {
        // The resource id of 0 is unused because getView inflates the row layout itself.
        super(context, 0, languages);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are, so every field below must be set each time or a
        // recycled row would show another language's data.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.language_list_item, parent, false);
        }

        // Get the data item for this position
        LanguageItem language = getItem(position);

        // Lookup view for data population
        ImageView languageFlag = (ImageView) convertView.findViewById(R.id.LangIcon);
        TextView languageName = (TextView) convertView.findViewById(R.id.LangName);
        // The typeface is set on every bind, which also covers recycled rows.
        languageName.setTypeface(AppLib.typefaceLite);
        ImageView checkIcon = (ImageView) convertView.findViewById(R.id.LangCheck);

        // Populate the data into the template view using the data object
        languageFlag.setImageResource(language.iconRes);
        languageName.setText(language.name);

        // Set visibility of check icon
        checkIcon.setVisibility(language.selected ? View.VISIBLE : View.GONE);

        // Return the completed view
        return convertView;
    }
}
