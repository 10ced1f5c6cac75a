package com.velbevex.mobile.models.reports.filters;

import com.velbevex.mobile.models.reports.ReportFilterSelectionItem;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * The working columns to list. The selection starts from the items ticked in code and is replaced by
 * the filter view when the step is shown; it is sent as "n", a list of ids.
 */
public class WorkingReportFilter extends ReportFilterBase {

    private ArrayList<ReportFilterSelectionItem<Integer>> mCheckboxes;
    private ArrayList<Integer> mSelectedCheckboxes;

    @SuppressWarnings("unchecked")
    public WorkingReportFilter(boolean isActive, ArrayList<ReportFilterSelectionItem> checkboxes) {
        super(isActive);
        mCheckboxes = (ArrayList) checkboxes;
        mSelectedCheckboxes = preselectedKeys(checkboxes);
    }

    @Override
    public JsonObject jsonData() {
        JsonObject jsonData = new JsonObject();
        jsonData.add("n", toJsonArray(mSelectedCheckboxes));
        return jsonData;
    }

    @Override
    public String jsonDataKey() {
        return "w";
    }

    public ArrayList<ReportFilterSelectionItem<Integer>> getCheckboxes() {
        return mCheckboxes;
    }

    /**
     * The live list; the filter view clears and refills it.
     */
    public ArrayList<Integer> getSelectedCheckboxes() {
        return mSelectedCheckboxes;
    }
}
