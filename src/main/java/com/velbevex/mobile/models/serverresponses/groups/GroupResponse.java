/*
 * Gson fills the group tree from "d". Parsing sets no parent links; a node's children get them
 * when getChildren is called on it.
 */
package com.velbevex.mobile.models.serverresponses.groups;

import com.velbevex.mobile.models.serverresponses.ArvResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The user's device groups, as a tree.
 */
public class GroupResponse extends ArvResponse {
    @SerializedName("d")
    private ArrayList<Group> mData;

    public ArrayList<Group> getData() {
        return mData;
    }
}
