/*
 * Binds each ConnectedParent to a row showing its name and a delete image. Delete clicks are
 * forwarded to an optional OnItemActionListener that is set after construction.
 */
package com.zalladex.grammarlib.activity.parentconnect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.model.ConnectedParent;

import java.util.List;

/**
 * Rows of the connected parents: the parent's name and a button to delete the link.
 */
public class ParentConnectAdapter extends ArrayAdapter<ConnectedParent> {

    /**
     * The row layout is kept so getView can inflate it when no recycled row is offered.
     */
    private int resource;
    private OnItemActionListener onItemActionListener;

    public interface OnItemActionListener {
        void onDelete(ConnectedParent item);

        void onRefresh();
    }

    public ParentConnectAdapter(Context context, int resource, List<ConnectedParent> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.onItemActionListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        if (itemView == null) {
            itemView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        final ConnectedParent item = getItem(position);

        TextView tName = (TextView) itemView.findViewById(R.id.TextViewParentName);
        tName.setTypeface(AppLib.typefaceNormal);
        tName.setText(item.getParentName());

        ImageView bDelete = (ImageView) itemView.findViewById(R.id.ButtonDeleteParent);
        // A new listener is set on every bind, so a recycled row always deletes the item now at
        // its position, not the one it first showed.
        bDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the click is ignored.
                if (onItemActionListener != null) {
                    onItemActionListener.onDelete(item);
                }
            }
        });

        return itemView;
    }
}
