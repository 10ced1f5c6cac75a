package com.velbevex.mobile.models.reports.filters;

import com.velbevex.mobile.models.reports.ReportFilterSelectionItem;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * A part of a report request. Each filter writes its own JSON object under its key in "f". An
 * inactive filter gets no step in the report wizard but is still sent.
 */
public abstract class ReportFilterBase {

    private boolean mIsActive;

    public ReportFilterBase(boolean isActive) {
        mIsActive = isActive;
    }

    /**
     * Whether the filter gets its own step in the report wizard.
     */
    public boolean isVisible() {
        return mIsActive;
    }

    public abstract JsonObject jsonData();

    public abstract String jsonDataKey();

    /**
     * Keys of the items that start ticked, so a filter that is never shown still sends the
     * selection made in code. A null list gives an empty selection.
     */
    @SuppressWarnings("unchecked")
    protected static <T> ArrayList<T> preselectedKeys(ArrayList<? extends ReportFilterSelectionItem> items) {
        ArrayList<T> keys = new ArrayList<>();
        if (items != null) {
            for (ReportFilterSelectionItem item : items) {
                if (item.isSelected())
                    keys.add((T) item.getKey());
            }
        }
        return keys;
    }

    protected static JsonArray toJsonArray(ArrayList<?> values) {
        return new Gson().toJsonTree(values).getAsJsonArray();
    }
}
