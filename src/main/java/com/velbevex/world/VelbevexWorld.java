/*
 * Keeps the app-wide model of devices, buildings and alarms, drives a connection state machine
 * over a CommsConnector, and tells registered listeners about state, device and alarm changes.
 * start, resume, pause and stop set the state and then connect or disconnect. The connector calls
 * back into onConnectorConnected, onConnectorDisconnected, onConnectorFailed and packageReceived,
 * which advance the state or update devices. While connected, a timer runs periodicCheck every 20
 * s to recompute device states from the settings limits. init must run before packages arrive,
 * because packageReceived uses the updater that init sets.
 */
package com.velbevex.world;

import com.velbevex.network.CommsConnector;
import com.velbevex.network.IConnectorListener;
import com.velbevex.utils.ArvStateChecker;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class VelbevexWorld implements IConnectorListener{
    public VelbevexWorldSettings mSettings;
    private static VelbevexWorld mInstance;
    private ArvWorldState mState;
    private CommsConnector mConnector;
    private List<IVelbevexWorldListener> mListeners;
    private Map<String, ArvDevice> mDevices;
    private Map<Long,ArvBuilding> mBuildings;
    private ArrayList <ArvDevice> mSortedDevices;
    private ArrayList<ArvAlarm> mAlarms;
    private Date onPauseDate;
    private DeviceLabelMaker deviceLabelMaker;
    private DeviceUpdater deviceUpdater;

    /**
     * Runs on the Timer's own thread, so it can overlap with connector callbacks; it skips the
     * check while disconnected.
     */
    private TimerTask mPeriodicCheckTimerTask = new TimerTask() {
        @Override
        public void run() {
            if (VelbevexWorld.this.isConnected())
                VelbevexWorld.this.periodicCheck();
        }
    };

    private Timer mPeriodicCheckTimer;

    private VelbevexWorld()
    {
        try {
            // Starts at a fixed early date so that, before any pause, alarms pass the
            // strictly-after test in packageReceived.
            this.onPauseDate = new SimpleDateFormat("yyyy", Locale.ENGLISH).parse("2000");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        this.mListeners = new ArrayList<>();
        this.mDevices = new HashMap<>();
        this.mBuildings = new HashMap<>();
        this.mSortedDevices = new ArrayList<>();
        this.mAlarms = new ArrayList<>();


        this.mSettings = new VelbevexWorldSettings();

        this.mConnector = new CommsConnector(this, mSettings);

        this.mState = ArvWorldState.STOPPED;

        this.mPeriodicCheckTimer = new Timer();
        this.mPeriodicCheckTimer.scheduleAtFixedRate(mPeriodicCheckTimerTask, 20000, 20000);

    }

    public void init(){
        this.deviceUpdater = DeviceUpdater.getInstance();
        this.deviceUpdater.init(mSettings);
        this.deviceLabelMaker = DeviceLabelMaker.getInstance();
        this.deviceLabelMaker.init(mSettings);
    }

    public static VelbevexWorld getInstance(){
        if (mInstance == null)
            mInstance = new VelbevexWorld();
        return mInstance;
    }

    /**
     * Duplicates are judged by equals and ignored, so each listener is notified once per event.
     */
    public synchronized void addListener(IVelbevexWorldListener listener){
        if (!mListeners.contains(listener))
            mListeners.add (listener);
    }

    public synchronized void removeListener(IVelbevexWorldListener listener){
        if (mListeners.contains(listener))
            mListeners.remove(listener);
    }

    public void worldSettingsChanged()
    {
        mConnector.updateStateChecker();
    }

    /**
     * mState is updated first, then listeners run synchronously on the caller's thread in
     * registration order.
     */
    private void changeState(ArvWorldState newState)
    {
        mState = newState;
        for (IVelbevexWorldListener listener : mListeners)
            listener.onStateChange(newState);
    }

    /**
     * Sets STARTING from any state, even STARTED or PAUSED; the outcome arrives later through
     * onConnectorConnected or onConnectorFailed.
     */
    public void start(){
        changeState(ArvWorldState.STARTING);
        mConnector.connect();
    }

    /**
     * Acts only from PAUSED; from STOPPED it does nothing, and start is needed instead.
     */
    public void resume(){

        if (mState == ArvWorldState.PAUSED){
            changeState(ArvWorldState.RESUMING);
            mConnector.connect();
        }
    }

    public void pause()
    {
        if ((mState == ArvWorldState.STARTING) ||
                (mState == ArvWorldState.RESUMING) ||
                (mState == ArvWorldState.STARTED))
        {
            changeState(ArvWorldState.PAUSED);
            mConnector.disconnect();
        }
        // Updated even when the state was not active, so alarms dated at or before the latest
        // pause call are dropped from then on.
        this.onPauseDate = new Date();
    }

    public void stop(){
        changeState(ArvWorldState.STOPPED);
        mConnector.disconnect();
    }

    public ArvWorldState getState(){
        return mState;
    }

    public void fetchLocationOfDevice(ArvDevice device){
        if (mState == ArvWorldState.STARTED)
            mConnector.fetchLocationOfDevice(device.getNode());
    }

    public boolean isConnected(){
        return mConnector.isConnected();
    }

    /**
     * Returns the live list. setParsedDevices swaps in a new list, so a held reference misses
     * later updates, while clear empties the list in place.
     */
    public ArrayList<ArvDevice> getDevices(){
        return mSortedDevices;
    }

    public ArvDevice getDeviceByNode(String deviceNode){
        return mDevices.containsKey(deviceNode) ? mDevices.get(deviceNode) : null;
    }

    public synchronized void setDeviceByNode(ArvDevice device){
        mDevices.put(device.nodeId, device);
        setParsedDevices(this.mDevices);
    }

    /**
     * The given map is adopted, not copied, so the caller's later changes to it show up here and
     * clear empties it. Sorting ignores case: "ab" sorts before "AC". Ids that match ignoring case
     * keep their map iteration order, because the sort is stable.
     */
    public synchronized void setParsedDevices(Map<String, ArvDevice> devices){
        mDevices = devices;

        mSortedDevices = new ArrayList<>(mDevices.values());

        Collections.sort(mSortedDevices, new Comparator<ArvDevice>() {
            @Override
            public int compare(ArvDevice o1, ArvDevice o2) {
                return o1.getNodeId().compareToIgnoreCase(o2.getNodeId());
            }
        });
    }

    public ArrayList<ArvAlarm> getAlarms(){
        return mAlarms;
    }

    /**
     * Builds a fresh copy on each call, in the map's iteration order.
     */
    public ArrayList<ArvBuilding> getBuildings(){
        return new ArrayList<>(this.mBuildings.values());
    }

    public ArvBuilding getBuildingById(long bldId) {
        return mBuildings.containsKey(bldId) ? mBuildings.get(bldId) : null;
    }

    public void setBuildingsParsed(Map<Long,ArvBuilding> buildings) {
        this.mBuildings = buildings;
    }

    public void addBuilding(ArvBuilding bld){
        this.mBuildings.put(bld.getBldId(),bld);
    }

    public void deleteBuildingById(long bldId){
        if (this.mBuildings.containsKey(bldId))
            this.mBuildings.remove(bldId);
    }


    public synchronized void clear(){

        mDevices.clear();
        mSortedDevices.clear();
        mAlarms.clear();
        mBuildings.clear();
    }

    /**
     * While active, waits 5 s on the calling thread, then, if still active, start() sets STARTING
     * and connects again.
     */
    @Override
    public void onConnectorDisconnected() {
        if ((mState == ArvWorldState.STARTING) ||
                (mState == ArvWorldState.RESUMING) ||
                (mState == ArvWorldState.STARTED)){
            try {
                Thread.sleep(5000);
                // The state is checked again after the wait, because pause or stop on another
                // thread may have ended the session. start sets STARTING even when the state was
                // RESUMING, so a drop during resume reconnects through the plain path in
                // onConnectorConnected and skips fetchLastPackageOfAllDevices.
                if ((mState == ArvWorldState.STARTING) ||
                        (mState == ArvWorldState.RESUMING) ||
                        (mState == ArvWorldState.STARTED))
                    start();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onConnectorConnected() {
        // A connection that completes after pause or stop is dropped at once. When resuming,
        // fetchLastPackageOfAllDevices runs first, and its callback refreshes device states before
        // STARTED is announced and listening starts.
        if ((mState == ArvWorldState.STARTING) ||
                (mState == ArvWorldState.RESUMING) ||
                (mState == ArvWorldState.STARTED))
            if (mState == ArvWorldState.RESUMING) {
                mConnector.fetchLastPackageOfAllDevices(new Callback() {
                    @Override
                    public void call() {
                        VelbevexWorld.this.periodicCheck();
                        VelbevexWorld.this.changeState(ArvWorldState.STARTED);
                        VelbevexWorld.this.mConnector.listenAllDevices();
                    }
                });
            }else {
                changeState(ArvWorldState.STARTED);
                mConnector.listenAllDevices();
            }

        else
            mConnector.disconnect();
    }

    @Override
    public void onConnectorFailed(boolean doubleLogin, String errorMessage) {
        // stop runs first, so listeners see STOPPED before the failure notice.
        stop();
        if (doubleLogin){
            for(IVelbevexWorldListener listener : mListeners)
                listener.onDoubleLogin(errorMessage);
        }
        else {
            for(IVelbevexWorldListener listener : mListeners)
                listener.onConnectionClosed();
        }
    }

    private void periodicCheck() {
        // Skipped when the connector needs no check or device state comes from the socket. A new
        // checker is built on each run, so changed limits apply from the next tick.
        if (mConnector.needsPeriodicCheck() && !mSettings.isDeviceStateSourceSocket()) {
            ArvStateChecker stateChecker = new ArvStateChecker(
                    mSettings.getIdlingViolationLimit(),
                    mSettings.getCommErrorShortLimit(),
                    mSettings.getCommErrorLongLimit(),
                    mSettings.getCommErrorDisappearLimit());

            List<ArvDevice> devices;
            List<IVelbevexWorldListener> listeners;
            // Devices and listeners are copied under the lock so that setParsedDevices and
            // listener changes cannot disturb the loop; notifications then run outside the lock.
            synchronized (this) {
                devices = new ArrayList<>(mSortedDevices);
                listeners = new ArrayList<>(mListeners);
            }
            for (ArvDevice device : devices) {
                int newState = stateChecker.check(device.getState(), device.getDate());
                // A device is reported only when the checker returns a state that differs from its
                // current one.
                if (newState != device.getState()){
                    device.setState(newState);
                    for (IVelbevexWorldListener listener : listeners)
                        listener.onDeviceChanged(device);
                }
            }
        }
    }

    @Override
    public void packageReceived(JsonObject packageContent) {
        if(packageContent == null)
            return;

        // The package must carry "ni"; a node id with no known device is ignored, and no alarm is
        // recorded for it.
        ArvDevice device = mDevices.get(packageContent.get("ni").getAsString());
        if (device != null) {

            // A timeLag of "1" skips the device update and onDeviceChanged, but the alarm path
            // below still runs.
            if (!packageContent.get("timeLag").getAsString().contentEquals("1")) {
                deviceUpdater.updateFromJsonObject(packageContent, device);
                for (IVelbevexWorldListener listener : mListeners)
                    listener.onDeviceChanged(device);
            }

            if (mSettings.isAlarm(packageContent.get("lpck").getAsString())) {
                ArvAlarm alarm = new ArvAlarm(packageContent,false);


                // Compares strictly after the last pause, so an alarm dated exactly at that moment
                // is dropped.
                if (alarm.date.after(onPauseDate)) {
                    device.addAlarm(alarm);
                    // Inserted at the front, so mAlarms lists the most recently received alarm
                    // first.
                    mAlarms.add(0, alarm);

                    for (IVelbevexWorldListener listener : mListeners)
                        listener.onAlarmReceived(alarm);

                }
            }
        }
    }



    /**
     * Takes effect at the next periodicCheck.
     */
    public void setDeviceStateSourceSocket(boolean isSocket) {
        mSettings.setIsDeviceStateSourceSocket(isSocket);
    }
}
