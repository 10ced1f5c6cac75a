package com.velbevex.mobile.models.serverresponses.groups;

import com.velbevex.mobile.usercontrols.CheckBoxButtonStatus;
import com.velbevex.world.ArvDevice;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A node of the groups tree: a user group from the server (id, name, sub groups) or a group built
 * by GroupsFilter. It holds the devices its filter passes and the check state shown on the groups
 * page (status applied, statusTemp being edited).
 */
public class Group {
    @SerializedName("i")
    private long mId;
    @SerializedName("n")
    private String mText;
    @SerializedName("c")
    private ArrayList<Group> mChildren = new ArrayList<>();

    private transient int mGroupIconResource;
    private transient int mTextResource;
    private transient boolean mIsStateGroup;
    private transient Group mParent;
    private transient CheckBoxButtonStatus mStatus = CheckBoxButtonStatus.Checked;
    private transient CheckBoxButtonStatus mStatusTemp = CheckBoxButtonStatus.Checked;
    private transient ArrayList<ArvDevice> mDeviceList = new ArrayList<>();

    /**
     * No-argument constructor for Gson; user groups have no text resource (0).
     */
    public Group() {
    }

    public Group(int groupIconResource, String text, boolean isStateGroup, int textResource) {
        mGroupIconResource = groupIconResource;
        mText = text;
        mIsStateGroup = isStateGroup;
        mTextResource = textResource;
    }

    public long getId() {
        return mId;
    }

    public String getText() {
        return mText;
    }

    public int getTextResource() {
        return mTextResource;
    }

    public int getGroupIconResource() {
        return mGroupIconResource;
    }

    /**
     * Gson leaves the parent links of loaded groups unset, so they are set here.
     */
    public ArrayList<Group> getChildren() {
        if (mChildren == null)
            mChildren = new ArrayList<>();
        for (Group child : mChildren)
            child.mParent = this;
        return mChildren;
    }

    public Group getParent() {
        return mParent;
    }

    public void addItem(Group group) {
        group.mParent = this;
        getChildren().add(group);
    }

    public void addItems(ArrayList<Group> groups) {
        if (groups == null)
            return;
        for (Group group : groups)
            addItem(group);
    }

    public CheckBoxButtonStatus getStatus() {
        return mStatus;
    }

    public void setStatus(CheckBoxButtonStatus status) {
        mStatus = status;
    }

    public CheckBoxButtonStatus getStatusTemp() {
        return mStatusTemp;
    }

    public void setStatusTemp(CheckBoxButtonStatus statusTemp) {
        mStatusTemp = statusTemp;
    }

    /**
     * A group is shown unless it is unchecked; a partly checked group shows its checked children.
     */
    public boolean isShown() {
        return mStatus != CheckBoxButtonStatus.Unchecked;
    }

    public ArrayList<ArvDevice> getDeviceList() {
        if (mDeviceList == null)
            mDeviceList = new ArrayList<>();
        return mDeviceList;
    }

    public void addDevice(ArvDevice device) {
        if (!getDeviceList().contains(device))
            mDeviceList.add(device);
    }

    public void removeDevice(ArvDevice device) {
        getDeviceList().remove(device);
    }

    /**
     * The devices of this group and of all groups below it, each once.
     */
    public ArrayList<ArvDevice> getAllDevices() {
        ArrayList<ArvDevice> devices = new ArrayList<>(getDeviceList());
        for (Group child : getChildren()) {
            for (ArvDevice device : child.getAllDevices()) {
                if (!devices.contains(device))
                    devices.add(device);
            }
        }
        return devices;
    }
}
