package com.velbevex.mobile.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velbevex.mobile.R;

/**
 * Holder of a row_selection_item_view row: the whole row, its text and its checkbox.
 */
public class SelectionItemViewHolder extends RecyclerView.ViewHolder {

    public View rowRelative;
    public TextView rowText;
    public CheckBox rowCheck;

    public SelectionItemViewHolder(View view) {
        super(view);

        rowRelative = view;
        rowText = view.findViewById(R.id.rowText);
        rowCheck = view.findViewById(R.id.rowCheck);
    }
}
