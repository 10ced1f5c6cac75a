/*
 * Loads the subscriber's account details from the server and fills five text fields with them,
 * showing a progress indicator while waiting. The base class inflates the view. The fields are
 * looked up only inside the response callback, after checking that the fragment's UI is still
 * active. A call button and its accompanying text appear only when the aboutPhoneNumber string
 * resource is non-empty, and the button dials the number held in the phoneNumber resource.
 */
package com.velbevex.mobile.activities.frontfragments.others.subscription;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.velbevex.mobile.R;
import com.velbevex.mobile.models.serverresponses.subscription.SubcriberInfo;
import com.velbevex.mobile.models.serverresponses.subscription.SubscriberInfoResponse;
import com.velbevex.mobile.repositories.Repository;
import com.velbevex.mobile.usercontrols.FrontFragmentBase;
import com.velbevex.mobile.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class SubscriberInfoFragment extends FrontFragmentBase {
    private View mView;
    private TextView mSubscriberInfoTitle;
    private TextView mSubscriberInfoTaxNo;
    private TextView mSubscriberInfoTaxOffice;
    private TextView mSubscriberInfoAddress;
    private TextView mSubscriberInfoPhone;
    private ImageButton mCallButton;
    
    protected int getContentView() {
        return R.layout.front_fragment_subscriber_info;
    }

    protected String getTitle() {
        return getActivity().getString(R.string.menuBarSubscriberInfo);
    }

    protected String getClassName() {
        return getClass().getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = super.onCreateView(inflater, container, savedInstanceState);
        getSubscriberInfo();
        return mView;
    }

    /**
     * Called only from a successful, UI-active response, so these lookups never run on a failed
     * request. The call button and the wrong-info text are shown or hidden together, based solely
     * on whether aboutPhoneNumber is empty.
     */
    private void findControls(View view)
    {
        mSubscriberInfoTitle = (TextView)view.findViewById(R.id.subscriberInfoTitleValue);
        mSubscriberInfoTaxNo = (TextView)view.findViewById(R.id.subscriberInfoTaxNoValue);
        mSubscriberInfoTaxOffice = (TextView)view.findViewById(R.id.subscriberInfoTaxOfficeValue);
        mSubscriberInfoAddress = (TextView)view.findViewById(R.id.subscriberInfoAddressValue);
        mSubscriberInfoPhone = (TextView)view.findViewById(R.id.subscriberInfoPhoneValue);
        String aboutPhoneNumber = getString(R.string.aboutPhoneNumber);
        mCallButton = (ImageButton) view.findViewById(R.id.call_button);
        TextView mWrongInfoText = (TextView)view.findViewById(R.id.wrong_info_text);

        mCallButton.setOnClickListener(onCallButtonClicked);

        if(aboutPhoneNumber.isEmpty()){
            mCallButton.setVisibility(View.GONE);
            mWrongInfoText.setVisibility(View.GONE);
        }else{
            mWrongInfoText.setVisibility(View.VISIBLE);
            mCallButton.setVisibility(View.VISIBLE);
        }
    }

    private void getSubscriberInfo()
    {
        showProgress(getActivity().getString(R.string.commonLoading));
        Repository.instance().getSubscriberInfo((hasException, responseData) -> {
            // Both conditions must hold. On a transport exception or an inactive UI, the else
            // branch only clears the progress indicator and leaves the fields unset.
            if(!hasException && isFragmentUIActive())
            {
                findControls(mView);

                Gson gson = new GsonBuilder().serializeNulls().create();
                SubscriberInfoResponse response = gson.fromJson(responseData, SubscriberInfoResponse.class);
                // A null error means success; otherwise the error code is mapped to a string
                // resource and shown as a toast, leaving the fields empty.
                if(response.getError() == null) {
                    SubcriberInfo info = response.getSubcriberInfo();
                    mSubscriberInfoTitle.setText(info.getTitle());
                    // The tax number field shows the info's id value.
                    mSubscriberInfoTaxNo.setText(info.getId());
                    mSubscriberInfoTaxOffice.setText(info.getTaxOffice());
                    mSubscriberInfoAddress.setText(info.getAddress());
                    mSubscriberInfoPhone.setText(info.getPhone());
                }
                else
                {
                    if(isFragmentUIActive())
                        Toast.makeText(getActivity(), getActivity().getString(Utils.getErrorStringResource(response.getError().getCode())), Toast.LENGTH_SHORT).show();
                }
                hideProgress();
            } // if(!hasException)
            else
            {
                hideProgress();
            }
        });
    }

    /**
     * Dials the phoneNumber resource, a different resource from the one that controls the button's
     * visibility.
     */
    private View.OnClickListener onCallButtonClicked = view -> Utils.call(getActivity(), getActivity().getString(R.string.phoneNumber));
}
