package com.velbevex.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.velbevex.mobile.R;
import com.velbevex.mobile.models.serverresponses.setting.labels.Label;

import java.util.ArrayList;

/**
 * Checkbox list of labels. A tick changes only the label's pending state (selectedTemp); the
 * labels screen commits it on save.
 */
public class SettingItemSelectionRecyclerAdapter extends RecyclerView.Adapter<SelectionItemViewHolder> {

    private Context mContext;
    private ArrayList<Label> mItems;

    public SettingItemSelectionRecyclerAdapter(Context context, ArrayList<Label> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public SelectionItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_selection_item_view, parent, false);
        return new SelectionItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SelectionItemViewHolder holder, int position) {
        final Label item = mItems.get(position);
        holder.rowText.setText(item.getName());
        // The old listener is dropped first, so binding a recycled row writes nothing back.
        holder.rowCheck.setOnCheckedChangeListener(null);
        holder.rowCheck.setChecked(item.isSelectedTemp());
        holder.rowCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.setSelectedTemp(isChecked);
            }
        });

        // A tap anywhere on the row toggles its checkbox.
        holder.rowRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox check = holder.rowCheck;
                check.setChecked(!check.isChecked());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void reloadData(ArrayList<Label> items) {
        mItems = items;
        notifyDataSetChanged();
    }
}
