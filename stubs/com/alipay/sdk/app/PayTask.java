// Stand-in for Alipay's pay task (com.alipay.sdk.app). Billing is not rebuilt: every payment answers unpaid
// (resultStatus 6001, cancelled) unless a test's own call to setNextResultStatus sets the status of the next one.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static final String UNPAID = "6001";
    private static String nextResultStatus = UNPAID;

    public PayTask(Activity activity) {
    }

    public static synchronized void setNextResultStatus(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    /**
     * Answers at once; the SDK's call blocks while payment runs.
     */
    public synchronized String pay(String orderInfo, boolean isShowPayLoading) {
        String resultStatus = nextResultStatus;
        nextResultStatus = UNPAID;
        return "resultStatus={" + resultStatus + "};memo={};result={" + orderInfo + "}";
    }
}
