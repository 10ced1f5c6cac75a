package com.velbevex.mobile.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velbevex.mobile.R;

/**
 * Holder of a row_list_menu_item row: the whole row, its icon and its title.
 */
public class ListItemViewHolder extends RecyclerView.ViewHolder {

    public View itemRow;
    public ImageView itemImage;
    public TextView itemText;

    public ListItemViewHolder(View view) {
        super(view);

        itemRow = view;
        itemImage = view.findViewById(R.id.icon_image_view);
        itemText = view.findViewById(R.id.title_text_view);
    }
}
