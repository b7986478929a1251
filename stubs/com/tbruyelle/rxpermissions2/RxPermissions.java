/*
 * Stand-in for RxPermissions 2 (com.tbruyelle.rxpermissions2.RxPermissions), which is not served
 * here. A small working replacement: on subscription it asks the platform for the state of each
 * permission (ContextCompat.checkSelfPermission) and emits one Permission per name, in order.
 * Names not yet granted are requested from the platform (ActivityCompat.requestPermissions, the
 * system dialog on a device) and are reported as denied for this call; the user's answer
 * counts at the next call. Under Robolectric, ShadowApplication.grantPermissions before the call
 * makes a name granted.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

public class RxPermissions {

    /** Request code of the platform request; FragmentActivity accepts only the lower 16 bits. */
    private static final int REQUEST_CODE = 42;

    private final Activity mActivity;

    public RxPermissions(Activity activity) {
        mActivity = activity;
    }

    /**
     * Emits one Permission for each name, then completes.
     */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.defer(() -> {
            List<Permission> result = new ArrayList<>();
            List<String> missing = new ArrayList<>();
            for (String name : permissions) {
                boolean granted = ContextCompat.checkSelfPermission(mActivity, name)
                        == PackageManager.PERMISSION_GRANTED;
                boolean rationale = !granted
                        && ActivityCompat.shouldShowRequestPermissionRationale(mActivity, name);
                result.add(new Permission(name, granted, rationale));
                if (!granted) {
                    missing.add(name);
                }
            }
            if (!missing.isEmpty()) {
                ActivityCompat.requestPermissions(mActivity, missing.toArray(new String[0]), REQUEST_CODE);
            }
            return Observable.fromIterable(result);
        });
    }
}
