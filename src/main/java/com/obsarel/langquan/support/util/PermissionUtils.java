package com.obsarel.langquan.support.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态权限申请：检查、申请多个权限，并在申请结果里区分“拒绝”和“拒绝且不再询问”
 */
public class PermissionUtils {

    public interface PermissionRequestSuccessCallBack {
        /** 已拥有全部权限 */
        void onHasPermission();
    }

    public interface PermissionCheckCallBack {
        /** 已拥有全部权限 */
        void onHasPermission();

        /** 用户拒绝了权限，下次还可以再申请 */
        void onUserHasAlreadyTurnedDown(String... permission);

        /** 用户拒绝了权限并勾选了不再询问 */
        void onUserHasAlreadyTurnedDownAndDontAsk(String... permission);
    }

    /**
     * When every permission is already granted the callback runs at once; otherwise the missing
     * ones are requested, and the answer arrives in the activity's onRequestPermissionsResult
     * with requestCode.
     */
    public static void checkAndRequestMorePermissions(Activity activity, String[] permissions, int requestCode,
                                                      PermissionRequestSuccessCallBack callBack) {
        // Keeps the order of permissions. An empty array counts as all granted.
        List<String> denied = deniedPermissions(activity, permissions);
        if (denied.isEmpty()) {
            // Runs synchronously, before this method returns.
            callBack.onHasPermission();
        } else {
            // Only the missing permissions are requested, not all of them.
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), requestCode);
        }
    }

    /**
     * Reads the state after a request: all granted calls onHasPermission; otherwise the denied
     * permissions go to onUserHasAlreadyTurnedDown if the system would still ask for any of them,
     * or to onUserHasAlreadyTurnedDownAndDontAsk when it would not ask again.
     */
    public static void onRequestMorePermissionsResult(Activity activity, String[] permissions,
                                                      PermissionCheckCallBack callBack) {
        // The grant state is read again from the system. The results delivered to the activity are
        // not used.
        List<String> denied = deniedPermissions(activity, permissions);
        if (denied.isEmpty()) {
            callBack.onHasPermission();
            return;
        }
        String[] deniedArray = denied.toArray(new String[0]);
        // shouldShowRequestPermissionRationale is false once "don't ask again" is ticked. A single
        // denied permission that can still be asked is enough to choose the first callback.
        boolean canAskAgain = false;
        for (String permission : denied) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                canAskAgain = true;
                break;
            }
        }
        if (canAskAgain) {
            callBack.onUserHasAlreadyTurnedDown(deniedArray);
        } else {
            callBack.onUserHasAlreadyTurnedDownAndDontAsk(deniedArray);
        }
    }

    /**
     * Opens this app's page in the system settings, where the user can grant the permissions.
     */
    public static void toAppSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI selects this app's details page.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        // NEW_TASK lets a context that is not an activity start the settings screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static List<String> deniedPermissions(Context context, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }
}
