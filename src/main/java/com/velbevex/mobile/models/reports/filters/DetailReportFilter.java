package com.velbevex.mobile.models.reports.filters;

import com.google.gson.JsonObject;

/**
 * The two detail options of a report (labelled reportFilterDetail and reportFilterDetailStb). A
 * report offers the options it was built with; an option it does not offer is always sent as 0.
 */
public class DetailReportFilter extends ReportFilterBase {

    private boolean mHasDetail;
    private boolean mHasDetailStb;
    private boolean mIsDetail;
    private boolean mIsDetailStb;

    public DetailReportFilter(boolean isActive, boolean hasDetail, boolean hasDetailStb) {
        super(isActive);
        mHasDetail = hasDetail;
        mHasDetailStb = hasDetailStb;
    }

    @Override
    public JsonObject jsonData() {
        JsonObject jsonData = new JsonObject();
        jsonData.addProperty("d", mHasDetail && mIsDetail ? 1 : 0);
        jsonData.addProperty("s", mHasDetailStb && mIsDetailStb ? 1 : 0);
        return jsonData;
    }

    @Override
    public String jsonDataKey() {
        return "e";
    }

    public boolean hasDetail() {
        return mHasDetail;
    }

    public boolean hasDetailStb() {
        return mHasDetailStb;
    }

    public boolean isDetail() {
        return mIsDetail;
    }

    public void setIsDetail(boolean isDetail) {
        mIsDetail = isDetail;
    }

    public boolean isDetailStb() {
        return mIsDetailStb;
    }

    public void setIsDetailStb(boolean isDetailStb) {
        mIsDetailStb = isDetailStb;
    }
}
