// Stand-in for the 7moor customer-service SDK (com.m7.imkfsdk), written from the app's calls:
// starting a chat. The chat service is not rebuilt, so starting one says it is not available.
package com.m7.imkfsdk;

import android.app.Activity;
import android.app.AlertDialog;

public class KfStartHelper {
    private final Activity activity;

    public KfStartHelper(Activity activity) {
        this.activity = activity;
    }

    /** Shows a dialog saying that online customer service is not available here. */
    public void initSdkChat(String accessId, String userName, String userId) {
        new AlertDialog.Builder(activity)
                .setTitle("在线客服")
                .setMessage("在线客服在此不可用")
                .setPositiveButton("确定", null)
                .show();
    }
}
