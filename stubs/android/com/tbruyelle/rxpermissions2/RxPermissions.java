// Stand-in for RxPermissions 0.9.x (com.tbruyelle.rxpermissions2), which no registry serves here:
// asks the framework for runtime permissions through a headless fragment and emits one Boolean.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseArray;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class RxPermissions {

    private static final String TAG = "RxPermissions";

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /**
     * Emits true (then completes) when every permission is granted, false when any is refused.
     * The framework is asked only on subscribe, and only for what is not granted yet.
     */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                if (allGranted(permissions)) {
                    emitter.onNext(true);
                    emitter.onComplete();
                    return;
                }
                getFragment().ask(permissions, emitter);
            }
        });
    }

    private boolean allGranted(String[] permissions) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        for (String p : permissions) {
            if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private PermissionsFragment getFragment() {
        FragmentManager fm = activity.getFragmentManager();
        PermissionsFragment fragment = (PermissionsFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionsFragment();
            fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        return fragment;
    }

    /** Headless fragment that receives the framework's answer. */
    public static class PermissionsFragment extends Fragment {

        private final SparseArray<ObservableEmitter<Boolean>> pending = new SparseArray<>();
        private int nextCode = 42;

        void ask(String[] permissions, ObservableEmitter<Boolean> emitter) {
            // Each request gets its own code, counting up from 42, and the answer goes to that
            // request's emitter; the library uses 42 for every request.
            int code = nextCode++;
            pending.put(code, emitter);
            requestPermissions(permissions, code);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            ObservableEmitter<Boolean> emitter = pending.get(requestCode);
            if (emitter == null) {
                return;
            }
            pending.remove(requestCode);
            // An empty result means the request was interrupted: count it as refused.
            boolean granted = grantResults.length > 0;
            for (int r : grantResults) {
                if (r != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            emitter.onNext(granted);
            emitter.onComplete();
        }
    }
}
