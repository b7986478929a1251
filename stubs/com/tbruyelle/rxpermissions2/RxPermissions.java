/*
 * Stand-in for RxPermissions 2 (com.tbruyelle.rxpermissions2.RxPermissions), which is not served
 * here. A small working replacement: names already granted are emitted at once; for the others a
 * headless fragment asks the platform (the system dialog on a device) and, once the user has
 * answered, one Permission per name is emitted, in order, with the platform's state.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class RxPermissions {

    private static final int REQUEST_CODE = 42;

    private final Activity mActivity;

    public RxPermissions(Activity activity) {
        mActivity = activity;
    }

    /**
     * Emits one Permission for each name, then completes.
     */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.create(emitter -> {
            List<String> missing = new ArrayList<>();
            for (String name : permissions) {
                if (!isGranted(mActivity, name)) {
                    missing.add(name);
                }
            }
            if (missing.isEmpty()) {
                emit(mActivity, permissions, emitter);
                return;
            }
            RequestFragment fragment = new RequestFragment();
            fragment.mPermissions = permissions;
            fragment.mEmitter = emitter;
            mActivity.getFragmentManager().beginTransaction().add(fragment, null).commitNow();
            fragment.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        });
    }

    private static boolean isGranted(Activity activity, String name) {
        return ContextCompat.checkSelfPermission(activity, name) == PackageManager.PERMISSION_GRANTED;
    }

    private static void emit(Activity activity, String[] permissions, ObservableEmitter<Permission> emitter) {
        for (String name : permissions) {
            emitter.onNext(new Permission(name, isGranted(activity, name)));
        }
        emitter.onComplete();
    }

    /** Receives the user's answer to the platform's request. */
    public static class RequestFragment extends Fragment {
        String[] mPermissions;
        ObservableEmitter<Permission> mEmitter;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (mEmitter != null) {
                emit(getActivity(), mPermissions, mEmitter);
            }
        }
    }
}
