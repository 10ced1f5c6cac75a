/*
 * Starts the device request each time the view is created, with a progress indicator; the callback
 * parses the JSON reply into a list adapter or shows the server's error as a toast, and hides the
 * progress in every outcome it receives.
 */
package com.velbevex.mobile.activities.frontfragments.others.subscription;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velbevex.mobile.R;
import com.velbevex.mobile.models.serverresponses.subscription.SubscriptionDevicesResponse;
import com.velbevex.mobile.repositories.Repository;
import com.velbevex.mobile.usercontrols.FrontFragmentBase;
import com.velbevex.mobile.utils.Utils;

import java.util.ArrayList;

/**
 * Read-only list of the devices under the subscription, as the server returns them: plate and
 * node id, then the device model and the date of its last data.
 */
public class SubscriptionDevicesFragment extends FrontFragmentBase {
    private View mView;
    private ListView mListView;

    protected int getContentView() {
        return R.layout.front_fragment_subscription_devices;
    }

    protected String getTitle() {
        return getActivity().getString(R.string.menuBarDevices);
    }

    protected String getClassName() {
        return getClass().getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = super.onCreateView(inflater, container, savedInstanceState);
        mListView = mView.findViewById(R.id.subscription_devices_list);
        getSubscriptionDevices();
        return mView;
    }

    private void getSubscriptionDevices() {
        // Shown before the request; only the callback hides it.
        showProgress(getActivity().getString(R.string.commonLoading));
        Repository.instance().getSubscriptionDevices((hasException, responseData) -> {
            // The reply may arrive after the page was closed; then only the progress is hidden.
            if (!hasException && isFragmentUIActive()) {
                // Parsed only when the request raised no exception; a reply carrying an error
                // object fills no list.
                SubscriptionDevicesResponse response = Utils.fromJson(responseData, SubscriptionDevicesResponse.class);
                if (response.getError() == null) {
                    mListView.setAdapter(new DevicesAdapter(response.getDevices()));
                } else {
                    Toast.makeText(getActivity(), getActivity().getString(Utils.getErrorStringResource(response.getError().getCode())), Toast.LENGTH_SHORT).show();
                }
            }
            // Runs on success, on error, on exception and after the page has closed.
            hideProgress();
        });
    }

    /**
     * Two-line rows: "plate (node)" over "model - date".
     */
    private class DevicesAdapter extends ArrayAdapter<SubscriptionDevicesResponse.SubscriptionDevice> {

        DevicesAdapter(ArrayList<SubscriptionDevicesResponse.SubscriptionDevice> devices) {
            // A null device list becomes an empty one; text1 is the field the base adapter fills,
            // which getView then overwrites.
            super(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, devices == null ? new ArrayList<>() : devices);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base view gives the recycled or inflated two-line row; both lines are then set
            // from the device.
            View row = super.getView(position, convertView, parent);
            SubscriptionDevicesResponse.SubscriptionDevice device = getItem(position);
            ((TextView) row.findViewById(android.R.id.text1)).setText(String.format("%s (%s)", device.getLicensePlate(), device.getNode()));
            ((TextView) row.findViewById(android.R.id.text2)).setText(String.format("%s - %s", device.getDeviceModel(), Utils.convertDateToLongString(device.getDate())));
            // For example plate ABC, node 7 and model X give the first line "ABC (7)" and a second
            // line starting "X - ".
            return row;
        }
    }
}
