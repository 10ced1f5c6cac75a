/*
 * Gives the selected vehicle's command controls: a listen request that uses a number typed by the
 * user, an engine block switch, and valet and park switches. The central method is
 * reloadButtonStates. It detaches the listeners, looks up the device again from the main map
 * selection, sets the enabled and checked states from the device's flags, attaches the listeners
 * again and finally syncs the block switch with the engine block status. Every command follows the
 * same steps: show progress, call a Repository method, then in the callback hide progress, stop if
 * the fragment is detached, parse the JSON with Gson and show a toast. The fragment listens to
 * VelbevexWorld from onCreateView to onDestroyView, and a change to the selected device reloads
 * the controls on the UI thread.
 */
package com.velbevex.mobile.activities.frontfragments.vehicle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.velbevex.mobile.R;
import com.velbevex.mobile.models.VehicleStopResponse;
import com.velbevex.mobile.models.serverresponses.ArvResponse;
import com.velbevex.mobile.models.serverresponses.userrights.UserRights;
import com.velbevex.mobile.repositories.Repository;
import com.velbevex.mobile.repositories.WebRequestManagerCallback;
import com.velbevex.mobile.usercontrols.FrontFragmentBase;
import com.velbevex.mobile.utils.AnalyticsLogger;
import com.velbevex.mobile.utils.Utils;
import com.velbevex.world.ArvAlarm;
import com.velbevex.world.ArvDevice;
import com.velbevex.world.ArvWorldState;
import com.velbevex.world.VelbevexWorld;
import com.velbevex.world.IVelbevexWorldListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class VehicleCommandsFragment extends FrontFragmentBase implements IVelbevexWorldListener {

    private Button mCallButton;
    private EditText mCallEditText;
    private Switch mBlockVehicleSwitch;
    private View mBlockVehicleProgress;
    private Switch mValeSwitch;
    private Switch mParkSwitch;

    /**
     * Set only in reloadButtonStates, which first runs in onResume. The click, check and touch
     * listeners are attached in the same method after this assignment, so the field already holds
     * a device whenever they fire.
     */
    private ArvDevice mSelectedArvDevice;

    //region FrontFragment Abstract Implementation
    @Override
    protected String getTitle() {
        return getActivity().getString(R.string.vehicleMenuBarVehicleCommands);
    }

    @Override
    protected String getClassName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The listener stays registered for the whole life of the view, not only while the
        // fragment is resumed. For that reason onDeviceChanged also checks isFragmentUIActive.
        VelbevexWorld.getInstance().addListener(this);
        findControls(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        VelbevexWorld.getInstance().removeListener(this);
        super.onDestroyView();
    }
    //endregion

    @Override
    public void onResume() {
        super.onResume();
        reloadButtonStates();
    }

    private void findControls(View view) {
        mCallButton = view.findViewById(R.id.vehicle_commands_listen_device_button);
        mBlockVehicleSwitch = view.findViewById(R.id.vehicle_commands_stop_vehicle_switch);
        mBlockVehicleProgress = view.findViewById(R.id.vehicle_commands_stop_vehicle_progress);
        mValeSwitch = view.findViewById(R.id.vehicle_commands_vale_switch);
        mParkSwitch = view.findViewById(R.id.vehicle_commands_park_switch);
        RelativeLayout stopVehicleRelativeLayout = view.findViewById(R.id.vehicle_commands_stop_vehicle_relative);
        // The whole block row is hidden unless the user has the BlockFuel right. The switch inside
        // it is still set up by reloadButtonStates either way.
        stopVehicleRelativeLayout.setVisibility(
                Repository.instance().isUserHasRight(UserRights.BlockFuel)?View.VISIBLE:View.GONE);
        mCallEditText = view.findViewById(R.id.vehicle_commands_listen_device_edittext);
    }

    private View.OnClickListener mCallButtonOnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Devices that cannot be called get a toast and no request. For callable devices, the
            // text in the edit field is sent as it is.
            if (mSelectedArvDevice.deviceIsCallable()) {
                showProgress(getActivity().getString(R.string.commonLoading));
                AnalyticsLogger.getInstance().logEvent("Vehicle Command Screen", "Request listen device clicked");
                Repository.instance().listenToDevice(mSelectedArvDevice, mCallEditText.getText().toString(), new WebRequestManagerCallback() {
                    @Override
                    public void call(boolean isError, String response) {
                        hideProgress();
                        // Every later step needs getActivity(), so the callback stops here once
                        // the fragment is no longer attached.
                        if (getActivity() == null)
                            return;
                        if (!isError) {
                            Gson gson = new GsonBuilder().serializeNulls().create();
                            // A response with no error object counts as success. Otherwise Utils
                            // maps the error code to a string resource for the toast.
                            // serializeNulls affects only serialization, so it has no effect on
                            // this parse.
                            ArvResponse arvResponse = gson.fromJson(response, ArvResponse.class);
                            if (arvResponse.getError() == null)
                                Toast.makeText(getActivity(), getActivity().getString(R.string.vehicleCommandListenToDeviceRequested), Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(getActivity(), getActivity().getString(Utils.getErrorStringResource(arvResponse.getError().getCode())), Toast.LENGTH_SHORT).show();
                        }
                        else
                            Toast.makeText(getActivity(), getActivity().getString(R.string.commonError), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            else
                Toast.makeText(getActivity(), getActivity().getString(R.string.vehicleHasNoCallFeature), Toast.LENGTH_SHORT).show();
        }
    };

    private CompoundButton.OnCheckedChangeListener mValeSwitchChanged = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // The request sends the new checked value b.
            showProgress(getActivity().getString(R.string.commonLoading));
            Repository.instance().valeDevice(mSelectedArvDevice, b, new WebRequestManagerCallback() {
                @Override
                public void call(boolean isError, String response) {
                    hideProgress();
                    if (getActivity() == null)
                        return;
                    // This first reload runs before the response is checked, so on any failure the
                    // switch returns to the stored flag, which has not changed yet. Example: valet
                    // is off, the user turns it on and the server returns an error. isValetStarted
                    // is still false, so the switch is set back to off while its listener is
                    // detached, and no second request is sent.
                    reloadButtonStates();
                    if (!isError) {
                        Gson gson = new GsonBuilder().serializeNulls().create();
                        ArvResponse arvResponse = gson.fromJson(response, ArvResponse.class);
                        if (arvResponse.getError() == null) {
                            // The stored flag is set only after the server accepts the
                            // request. reloadButtonStates then re-syncs the switches with their
                            // listeners detached.
                            mSelectedArvDevice.setValetStarted(b);
                            reloadButtonStates();
                            Toast.makeText(getActivity(),
                                    getActivity().getString(mSelectedArvDevice.isValetStarted() ? R.string.vehicleCommandValeRequested : R.string.vehicleCommandValeEnded), Toast.LENGTH_SHORT).show();
                        }
                        else
                            Toast.makeText(getActivity(), getActivity().getString(Utils.getErrorStringResource(arvResponse.getError().getCode())), Toast.LENGTH_SHORT).show();
                    }
                    else
                        Toast.makeText(getActivity(), getActivity().getString(R.string.commonError), Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    private CompoundButton.OnCheckedChangeListener mParkSwitchChanged = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            showProgress(getActivity().getString(R.string.commonLoading));
            // Same flow as valet: sends the new checked value b.
            Repository.instance().parkDevice(mSelectedArvDevice, b, new WebRequestManagerCallback() {
                @Override
                public void call(boolean isError, String response) {
                    hideProgress();
                    if (getActivity() == null)
                        return;
                    reloadButtonStates();
                    if (!isError) {
                        Gson gson = new GsonBuilder().serializeNulls().create();
                        ArvResponse arvResponse = gson.fromJson(response, ArvResponse.class);
                        if (arvResponse.getError() == null) {
                            // As with valet, the flag changes only on success, and the toast text
                            // is chosen from the flag that was just stored.
                            mSelectedArvDevice.setParkStarted(b);
                            reloadButtonStates();
                            Toast.makeText(getActivity(),
                                    getActivity().getString(mSelectedArvDevice.isParkStarted() ? R.string.vehicleCommandParkRequested : R.string.vehicleCommandParkEnded), Toast.LENGTH_SHORT).show();
                        }
                        else
                            Toast.makeText(getActivity(), getActivity().getString(Utils.getErrorStringResource(arvResponse.getError().getCode())), Toast.LENGTH_SHORT).show();
                    }
                    else
                        Toast.makeText(getActivity(), getActivity().getString(R.string.commonError), Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    /**
     * Turns the engine block status into the switch and spinner state. For example, BLOCK_QUEUED
     * gives a checked switch with the spinner shown, and UNBLOCK_QUEUED gives an unchecked switch
     * with no spinner. The device is read from Repository.getSelectedDevice, not from
     * mSelectedArvDevice. Without a selected device, or for a status outside these four cases, the
     * controls are left as they are.
     */
    private void updateStopVehicleButton() {
        ArvDevice arvDevice = Repository.instance().getSelectedDevice();
        if(arvDevice == null)
            return;
        switch (arvDevice.getEngineBlockStatus()) {
            case UNBLOCKED:
                mBlockVehicleProgress.setVisibility(View.GONE);
                mBlockVehicleSwitch.setChecked(false);
                break;

            case UNBLOCK_QUEUED:
                mBlockVehicleSwitch.setChecked(false);
                mBlockVehicleProgress.setVisibility(View.GONE);
                break;

            case BLOCKED:
                mBlockVehicleProgress.setVisibility(View.GONE);
                mBlockVehicleSwitch.setChecked(true);
                break;

            case BLOCK_QUEUED:
                mBlockVehicleSwitch.setChecked(true);
                mBlockVehicleProgress.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void reloadButtonStates() {
        // The listeners are removed before setChecked, so these programmatic changes do not fire
        // the valet or park listeners and send requests. The block switch's touch listener is not
        // cleared here because it is replaced further down.
        mCallButton.setOnClickListener(null);
        mBlockVehicleSwitch.setOnCheckedChangeListener(null);
        mValeSwitch.setOnCheckedChangeListener(null);
        mParkSwitch.setOnCheckedChangeListener(null);

        // The device is looked up again on every reload, so a changed map selection is picked up
        // on resume or after a command.
        mSelectedArvDevice = VelbevexWorld.getInstance().getDeviceByNode(Repository.instance().getMainMap().getSelectedMapObject().getId());

        mCallButton.setEnabled(mSelectedArvDevice.deviceIsCallable());

        mBlockVehicleSwitch.setEnabled(mSelectedArvDevice.getDeviceIsStopable());

        mValeSwitch.setChecked(mSelectedArvDevice.isValetStarted());
        mParkSwitch.setChecked(mSelectedArvDevice.isParkStarted());

        mCallButton.setOnClickListener(mCallButtonOnClicked);
        mValeSwitch.setOnCheckedChangeListener(mValeSwitchChanged);
        mParkSwitch.setOnCheckedChangeListener(mParkSwitchChanged);

        // These click listeners only log analytics. The requests themselves come from the
        // checked-change listeners attached above.
        mValeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.getInstance().logEvent("Vehicle Command Screen", "Vehicle vale clicked");
            }
        });

        mParkSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.getInstance().logEvent("Vehicle Command Screen", "Vehicle park clicked");
            }
        });

        // Returning true consumes every touch, so the switch never toggles itself. When the finger
        // is lifted, onBlockVehicleSwitchClicked acts on the current checked state, and that state
        // is changed only by updateStopVehicleButton.
        mBlockVehicleSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    onBlockVehicleSwitchClicked();
                }
                return true;
            }
        });
        // This runs last so the block switch shows the engine block status after all the other
        // controls have been set.
        updateStopVehicleButton();
    }

    private void onBlockVehicleSwitchClicked() {
        AnalyticsLogger.getInstance().logEvent("Vehicle Command Screen", "Block vehicle clicked");
        // An unchecked switch means the engine is not blocked, so the user is asked to confirm a
        // block. A checked switch sends the unblock request straight away, with no prompt.
        if (!mBlockVehicleSwitch.isChecked()) {
            promptBlockVehicle();
        }
        else {
            showProgress(getActivity().getString(R.string.commonLoading));

            Repository.instance().unblockDevice(mSelectedArvDevice, new WebRequestManagerCallback() {
                @Override
                public void call(boolean isError, String response) {
                    hideProgress();
                    if (getActivity() == null)
                        return;
                    if (!isError) {

                        Gson gson = new GsonBuilder().serializeNulls().create();
                        VehicleStopResponse vehicleStopResponse = gson.fromJson(response, VehicleStopResponse.class);
                        // On success, devices other than X1 are marked unblock-queued locally. X1
                        // devices get no local status change here.
                        if (vehicleStopResponse.isSuccessful()) {
                            ArvDevice arvDevice = Repository.instance().getSelectedDevice();
                            if (!arvDevice.isX1Device) {
                                arvDevice.setUnBlockedStatusQueued();
                                // This direct call refreshes the controls only if
                                // Repository.getSelectedDevice returns the same object as
                                // mSelectedArvDevice, because onDeviceChanged compares references.
                                onDeviceChanged(arvDevice);
                            }
                            Toast.makeText(getActivity(), getActivity().getString(R.string.vehicleCommandStopEnded), Toast.LENGTH_SHORT).show();
                        }
                        else
                            Toast.makeText(getActivity(), getActivity().getString(Utils.getErrorStringResource(vehicleStopResponse.getError().getCode())), Toast.LENGTH_SHORT).show();
                    }
                    else
                        Toast.makeText(getActivity(), getActivity().getString(R.string.commonError), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void promptBlockVehicle() {
        // The dialog cannot be cancelled from outside, so only Yes, which sends the block request,
        // or No closes it.
        if (mSelectedArvDevice.getDeviceIsStopable()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.vehicleCommandStopConfirm)).setCancelable(false).setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    blockVehicle();
                }
            }).setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
        else
            Toast.makeText(getActivity(), getActivity().getString(R.string.vehicleHasNoStopFeature), Toast.LENGTH_SHORT).show();
    }

    private void blockVehicle() {
        showProgress(getActivity().getString(R.string.commonLoading));
        Repository.instance().stopDevice(mSelectedArvDevice, new WebRequestManagerCallback() {
            @Override
            public void call(boolean isError, String response) {
                hideProgress();
                if (getActivity() == null)
                    return;
                if (!isError) {
                    Gson gson = new GsonBuilder().serializeNulls().create();
                    ArvResponse arvResponse = gson.fromJson(response, ArvResponse.class);
                    // On success, devices other than X1 are set to block-queued. The reload
                    // started by onDeviceChanged then checks the switch and shows the spinner.
                    if (arvResponse.getError() == null) {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.vehicleCommandStopRequested), Toast.LENGTH_SHORT).show();
                        ArvDevice arvDevice = Repository.instance().getSelectedDevice();
                        if (!arvDevice.isX1Device) {
                            arvDevice.setBlockedStatusQueued();
                            onDeviceChanged(arvDevice);
                        }
                    }
                    else
                        Toast.makeText(getActivity(), getActivity().getString(Utils.getErrorStringResource(arvResponse.getError().getCode())), Toast.LENGTH_SHORT).show();
                }
                else
                    Toast.makeText(getActivity(), getActivity().getString(R.string.commonError), Toast.LENGTH_SHORT).show();
            }
        });
    }

    //region IVelbevexWorldListener
    @Override
    public void onAlarmReceived(ArvAlarm arvAlarm) {

    }

    @Override
    public void onConnectionClosed() {

    }

    @Override
    public void onDeviceChanged(ArvDevice arvDevice) {
        // The device is matched by reference, not by node. Views are changed only on the UI
        // thread, because world events may arrive on another thread.
        if (arvDevice == mSelectedArvDevice && isFragmentUIActive()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reloadButtonStates();
                }
            });
        }
    }

    @Override
    public void onDoubleLogin(String s) {

    }

    @Override
    public void onStateChange(ArvWorldState arvWorldState) {

    }
    //endregion

    @Override
    protected int getContentView() {
        return R.layout.front_fragment_vehicle_commands;
    }
}
