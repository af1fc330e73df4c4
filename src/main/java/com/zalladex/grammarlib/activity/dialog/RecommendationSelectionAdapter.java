/*
 * A list adapter that shows each recommendation count item as its numeric value, with a check mark
 * on selected items. It reads the list it was given directly, so the count, the item and the id
 * come from that list and the position. getView reuses rows through a ViewHolder stored in each
 * row's tag.
 */
package com.zalladex.grammarlib.activity.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;

import java.util.List;

public class RecommendationSelectionAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final Context context;
    private final List<DialogDailyQuestMaxRecommendations.RecommendationCountItem> items;

    public RecommendationSelectionAdapter(Context context, List<DialogDailyQuestMaxRecommendations.RecommendationCountItem> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public DialogDailyQuestMaxRecommendations.RecommendationCountItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view. Recycled rows keep their
        // ViewHolder in the tag, which avoids repeated findViewById calls.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_recommendation, parent, false);
            holder = new ViewHolder();
            holder.title = convertView.findViewById(R.id.TextViewTitle);
            holder.check = convertView.findViewById(R.id.ImageViewCheck);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DialogDailyQuestMaxRecommendations.RecommendationCountItem item = getItem(position);
        holder.title.setTypeface(AppLib.typefaceNormal);
        holder.title.setText(String.valueOf(item.value));
        // INVISIBLE, unlike GONE, keeps the check's space in the row, so titles line up whether or
        // not an item is selected.
        holder.check.setVisibility(item.selected ? View.VISIBLE : View.INVISIBLE);

        return convertView;
    }

    private static class ViewHolder {
        TextView title;
        ImageView check;
    }
}
