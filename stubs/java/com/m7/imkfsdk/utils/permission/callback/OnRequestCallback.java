// Stand-in for the 7moor customer-service SDK (com.m7.imkfsdk), written from the app's calls:
// the callback of PermissionXUtil.checkPermission.
package com.m7.imkfsdk.utils.permission.callback;

/** Called once every asked permission is granted. */
public interface OnRequestCallback {
    void requestSuccess();
}
