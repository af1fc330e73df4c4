/*
 * Binds question-set categories to list rows and reuses inflated rows through a ViewHolder kept in
 * each row's tag. Each row shows the name and the HTML description, passed through
 * LangManager.textFormat when AppLib.LOCALIZE_NUMBERS is set. Each row also gets a cart or next
 * icon, chosen by mode and ownership, and a highlighted background for the preselected position.
 * setLearnMode affects only rows bound after it is called.
 */
package com.zalladex.grammarlib.activity.test;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.QuestionSetCategory;

import java.util.List;

public class TestDescriptorTopicsAdapter extends ArrayAdapter<QuestionSetCategory> {
    int resource;
    String response;
    Context context;
    /**
     * The row index to highlight, or null for none. getView compares it with each position.
     */
    Integer preselectedItemPos = null;
    private boolean learnMode = false;

    // Initialize adapter
    public TestDescriptorTopicsAdapter(Context context, int resource, List<QuestionSetCategory> items, Integer preselectedItemPos) {
        super(context, resource, items);
        this.resource = resource;
        this.context = context;
        this.preselectedItemPos = preselectedItemPos;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Inflate the view
        if (convertView == null) {
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater li;
            li = (LayoutInflater) getContext().getSystemService(inflater);
            convertView = li.inflate(resource, null);
            holder = new ViewHolder();
            holder.iNext = convertView.findViewById(R.id.ImageViewNext);
            holder.tName = convertView.findViewById(R.id.TextViewName);
            holder.tName.setTypeface(AppLib.typefaceLite);
            holder.tDescription = convertView.findViewById(R.id.TextViewDescription);
            holder.tDescription.setTypeface(AppLib.typefaceLite);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Get the current category
        QuestionSetCategory j = getItem(position);

        // the "all categories" entry is shown in the normal typeface
        if (j.getId() == 9999999) {
            // The typeface is set on every bind, because a reused row may still carry the other
            // typeface.
            holder.tName.setTypeface(AppLib.typefaceNormal);
        } else {
            holder.tName.setTypeface(AppLib.typefaceLite);
        }
        holder.tName.setText(AppLib.LOCALIZE_NUMBERS ? LangManager.textFormat(j.getName()) : j.getName());

        holder.tDescription.setText(Helper.fromHtml(AppLib.LOCALIZE_NUMBERS ? LangManager.textFormat(j.getDescription()) : j.getDescription()));

        // The cart icon needs all four conditions: test mode, a non-empty paid code, no full
        // product, and the category's own code not owned. For example, an unowned paid category
        // shows the cart in test mode, while the same row in learn mode shows next.
        if (!learnMode && !j.getPaidCode().equals("") && !ProdManager.hasFullProduct() && !ProdManager.hasProduct(j.getPaidCode())) {
            holder.iNext.setImageResource(R.drawable.cart);
        } else {
            holder.iNext.setImageResource(R.drawable.next);
        }

        // The else branch resets the background, so a reused row that was highlighted does not
        // keep the highlight.
        if (preselectedItemPos != null && position == preselectedItemPos) {
            convertView.setBackgroundResource(R.drawable.rounded_layout_list_important);
        } else {
            convertView.setBackgroundResource(R.drawable.rounded_layout_list);
        }

        return convertView;
    }

    public void setLearnMode(boolean learnMode) {
        this.learnMode = learnMode;
    }

    /**
     * Caches a row's three child views, so findViewById runs only when the row is first inflated.
     */
    static class ViewHolder {
        ImageView iNext;
        TextView tDescription;
        TextView tName;
    }
}
