/*
 * Supplies device suggestions for an AutoCompleteTextView, showing each device as its id in
 * parentheses followed by plate and driver name. mItems is the same list given to ArrayAdapter, so
 * clear and add in publishResults rewrite it. mTempItems is a snapshot taken at construction, and
 * filtering always searches it. A query matches when it appears in the id, plate or driver name,
 * ignoring case.
 */
package com.velbevex.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.velbevex.mobile.R;
import com.velbevex.mobile.models.serverresponses.devices.DeviceData;

import java.util.ArrayList;
import java.util.List;

/**
 AutoCompleteTextView autocomplete adapter class
 **/
public class AutoCompleteTextViewAdapter extends ArrayAdapter<DeviceData> {

    Context mContext;
    int mResource;
    int mTextViewResourceId;
    List<DeviceData> mItems, mTempItems;


    public AutoCompleteTextViewAdapter(Context context, int resource, int textViewResourceId, List<DeviceData> objects) {
        super(context, resource, textViewResourceId, objects);

        this.mContext = context;
        mResource = resource;
        mTextViewResourceId = textViewResourceId;
        mItems = objects;
        // Snapshot of the full list that is never changed, so each new query searches every device
        // and not the previous suggestions.
        mTempItems = new ArrayList<DeviceData>(mItems);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_autocompletetextview_item, parent, false);
        }
        DeviceData deviceData = mItems.get(position);
        if (deviceData != null) {
            TextView lbl = (TextView) convertView.findViewById(R.id.row_text_autocompletetextview);
            if (lbl != null)
                lbl.setText("(" + deviceData.getDeviceId() + ") " + deviceData.getLicencePlate() + "," + deviceData.getDriverName());
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return deviceDataFilter;
    }
    Filter deviceDataFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null) {
                List<DeviceData> suggestions = new ArrayList<DeviceData>();
                for (int i = 0; i < mTempItems.size(); i++) {
                    DeviceData item = mTempItems.get(i);


                    // A null field is searched as the empty string, so it matches only an empty
                    // query. An empty query matches every device, because every string contains
                    // the empty string. The else-if chain adds each device once even when several
                    // fields match.
                    if ((isNull(item.getDeviceId()) ? "" :item.getDeviceId())
                            .toLowerCase().contains(constraint.toString().toLowerCase())) {
                        suggestions.add(item);

                    } else if((isNull(item.getLicencePlate()) ? "" :item.getLicencePlate())
                            .toLowerCase().contains(constraint.toString().toLowerCase())){
                        suggestions.add(item);
                    }else if((isNull(item.getDriverName()) ? "" :item.getDriverName())
                            .toLowerCase().contains(constraint.toString().toLowerCase())){
                        suggestions.add(item);
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                // A null constraint yields empty results, which publishResults ignores, so the
                // list keeps its current contents.
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            List<DeviceData> filterList = (ArrayList<DeviceData>) results.values;

            // Only a non-empty result replaces the list; a query that matches nothing leaves the
            // previous suggestions in place.
            if (results != null && results.count > 0) {
                clear();
                for (int i = 0; i < filterList.size(); i++) {
                    DeviceData item = filterList.get(i);
                    add(item);
                }
                notifyDataSetChanged();
            }
        }

    };

    private boolean isNull(String text){

        // Unlike a length check, this counts an empty string as present.
        return text == null;
    }

}
