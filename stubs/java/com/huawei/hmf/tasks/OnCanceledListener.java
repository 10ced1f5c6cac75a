// Stand-in for Huawei's hmf tasks OnCanceledListener.
package com.huawei.hmf.tasks;

public interface OnCanceledListener {
    void onCanceled();
}
