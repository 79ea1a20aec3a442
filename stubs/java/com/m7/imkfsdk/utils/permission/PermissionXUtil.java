// Stand-in for the 7moor customer-service SDK (com.m7.imkfsdk), written from the app's calls:
// asks for runtime permissions and calls back when all are granted.
package com.m7.imkfsdk.utils.permission;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.m7.imkfsdk.utils.permission.callback.OnRequestCallback;

import java.util.ArrayList;
import java.util.List;

public class PermissionXUtil {
    private static final int REQUEST_CODE = 0x7A01;
    private static final String TAG = "PermissionXUtil";

    /**
     * Calls callback.requestSuccess() at once when every permission is granted; otherwise asks for
     * the missing ones and calls it when the user grants them all. A denial calls nothing.
     */
    public static void checkPermission(FragmentActivity activity, OnRequestCallback callback,
                                       String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.requestSuccess();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.callback = callback;
        Bundle args = new Bundle();
        args.putStringArray("permissions", missing.toArray(new String[0]));
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
    }

    /** A fragment without a view that asks for the permissions and receives the answer. */
    public static class RequestFragment extends Fragment {
        OnRequestCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (callback == null) {
                // Recreated by the system after the request: nobody to answer to.
                remove();
                return;
            }
            requestPermissions(requireArguments().getStringArray("permissions"), REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            boolean all = grantResults.length > 0;
            for (int result : grantResults) {
                all &= result == PackageManager.PERMISSION_GRANTED;
            }
            OnRequestCallback answer = callback;
            remove();
            if (all && answer != null) {
                answer.requestSuccess();
            }
        }

        private void remove() {
            if (isAdded()) {
                requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
