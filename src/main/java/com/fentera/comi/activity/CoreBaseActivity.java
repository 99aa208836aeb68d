/*
 * Gives activities skin support, status bar tinting and a runtime-permission helper. onCreate
 * installs a SkinInflaterFactory on the layout inflater and tints the status bar unless
 * mSetStatusBarColor is false. onResume attaches to SkinManager and onDestroy detaches, and while
 * attached onThemeUpdate reapplies the skin and the tint. requestPermission turns action codes
 * into manifest permissions and runs the callback at once when nothing needs asking. Otherwise it
 * stores the callback under a fresh request code. onRequestPermissionsResult looks that code up
 * and runs the callback when all permissions are granted. On a denial that arrives quickly, it
 * instead offers a dialog that leads to the app's settings page.
 */
package com.fentera.comi.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.DeviceInfo;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.widget.dialog.HorizontalConfirmDialog;
import com.fentera.skin.manager.listener.ISkinUpdate;
import com.fentera.skin.manager.loader.SkinInflaterFactory;
import com.fentera.skin.manager.loader.SkinManager;
import com.fentera.widget.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;

public class CoreBaseActivity extends FragmentActivity implements ISkinUpdate {

    /**
     * Action codes accepted by requestPermission; each maps to one or two manifest permissions,
     * and codes outside this set are skipped.
     */
    public static final int PERMISSION_WRITE_STORAGE    = 10;
    public static final int PERMISSION_READ_STORAGE     = 20;
    public static final int PERMISSION_AUDIO_RECORD     = 30;
    public static final int PERMISSION_CAMERA           = 40;
    public static final int PERMISSION_SMS              = 50;
    public static final int PERMISSION_READ_PHONE_STATE = 60;
    public static final int PERMISSION_ACCESS_COARSE_LOCATION = 70;

    /**
     * Static, so every instance in the process draws from the same counter; each pending request
     * takes the current value and bumps it, giving codes 10, 11, 12 and so on that key
     * mPermissionRequests.
     */
    private static int sRequestPermissionCode = 10;                 // next permission request code


    /**
     * Subclasses can set this false before calling super.onCreate to skip tinting; onThemeUpdate
     * checks it too.
     */
    protected boolean   mSetStatusBarColor      = true;             // set status bar color of default
    /**
     * Typed as Object and cast to SystemBarTintManager only inside the KitKat-guarded methods;
     * whichever of enableStatusBarTint or disableStatusBarTint runs first creates it.
     */
    protected Object    mSysteBarTintManager    = null;
    protected boolean   mIsPaused               = false;
    protected boolean   mUnRegisterEventOnPause = true;

    private   SkinInflaterFactory   mSkinInflaterFactory;
    /**
     * Compared with the time the result arrives, to tell a denial returned at once from one that
     * took longer.
     */
    private   long                  mStartRequestPermissionTime;    // Request permission start time
    /**
     * Pending requests by request code; an entry is removed when its result arrives, granted or
     * not.
     */
    private   SparseArray<PermissioniRequest> mPermissionRequests   = new SparseArray<>();
    /**
     * Non-null while the go-to-settings dialog is up; requestPermission refuses new requests
     * during that time.
     */
    private   HorizontalConfirmDialog         mPermissoinSetDialog  = null;

    /**
     * When false, onThemeUpdate ignores skin changes.
     */
    private   boolean isResponseOnSkinChanging  = true;

    /**
     * Carries what the result handler needs: the name shown in the denial dialog and the action to
     * run once access is granted.
     */
    private static class PermissioniRequest {
        public String   mNameTip;
        public Runnable mGrantedRunnable;

        public PermissioniRequest(String nameTip, Runnable grantedRunnable) {
            mNameTip = nameTip;
            mGrantedRunnable = grantedRunnable;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The factory goes in right after super.onCreate, so views that subclasses inflate with
        // setContentView pass through it and can be reskinned later.
        mSkinInflaterFactory = new SkinInflaterFactory();
        getLayoutInflater().setFactory(mSkinInflaterFactory);

        if (mSetStatusBarColor) {
            enableStatusBarTint();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Attach runs on every resume but detach only on destroy, so a paused activity still
        // receives onThemeUpdate.
        SkinManager.getInstance().attach(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        SkinManager.getInstance().detach(this);
    }


    /**
     * Returns true only when grantedRunnable has already run synchronously. It returns false when
     * a system prompt is pending, and the callback may run later from onRequestPermissionsResult.
     * It also returns false when the settings dialog is showing, and the callback is then not run.
     * Example: {PERMISSION_CAMERA, PERMISSION_SMS} expands to CAMERA, SEND_SMS and READ_SMS.
     */
    public boolean requestPermission(int[] actions, String nameTip, Runnable grantedRunnable) {
        ArrayList<String> permissionStrings = new ArrayList<>();
        // While the settings dialog is showing, the request is turned down without running the
        // callback.
        if (mPermissoinSetDialog != null) {
            return false;
        }

        for (int action : actions) {
            if (PERMISSION_WRITE_STORAGE == action) {
                permissionStrings.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else if (PERMISSION_READ_STORAGE == action && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                permissionStrings.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            } else if (PERMISSION_AUDIO_RECORD == action) {
                permissionStrings.add(Manifest.permission.RECORD_AUDIO);
            } else if (PERMISSION_CAMERA == action) {
                permissionStrings.add(Manifest.permission.CAMERA);
            } else if (PERMISSION_SMS == action) {
                permissionStrings.add(Manifest.permission.SEND_SMS);
                permissionStrings.add(Manifest.permission.READ_SMS);
            } else if (PERMISSION_READ_PHONE_STATE == action) {
                permissionStrings.add(Manifest.permission.READ_PHONE_STATE);
            } else if (PERMISSION_ACCESS_COARSE_LOCATION == action) {
                permissionStrings.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        }

        // An empty array or only unknown codes count as already granted.
        if (permissionStrings.isEmpty()) {
            if (grantedRunnable != null) {
                grantedRunnable.run();
            }

            return true;
        }

        // Runtime checks run only on Marshmallow and later; older systems fall through to the
        // unconditional callback.
        if (DeviceInfo.isOSVersionSupport(Build.VERSION_CODES.M)) {
            ArrayList<String> permissionsToRequest = new ArrayList<>();
            for (String permission : permissionStrings) {
                // Only missing permissions are asked for: with CAMERA already held and SMS not,
                // just SEND_SMS and READ_SMS reach the prompt.
                if (ContextCompat.checkSelfPermission(this,
                    permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionsToRequest.add(permission);
                }
            }

            if (permissionsToRequest.size() == 0) {
                if (grantedRunnable != null) {
                    grantedRunnable.run();
                }

                return true;
            } else {
                // A single timestamp, so a second overlapping request overwrites the first
                // request's start time.
                mStartRequestPermissionTime = System.currentTimeMillis();

                // Post-increment: this request uses the current value and the next one gets value
                // plus one.
                int requestCode = sRequestPermissionCode++;
                PermissioniRequest permissioniRequest = new PermissioniRequest(nameTip, grantedRunnable);
                mPermissionRequests.put(requestCode, permissioniRequest);

                ActivityCompat.requestPermissions(this,
                                                  permissionsToRequest.toArray(new String[permissionsToRequest.size()]),
                                                  requestCode);
                // The outcome is now asynchronous; the caller learns it only through the stored
                // callback.
                return false;
            }
        }

        // Before Marshmallow, permissions come from the install, so the callback runs without
        // asking.
        if (grantedRunnable != null) {
            grantedRunnable.run();
        }
        return true;
    }

    /**
     * The colour comes from SkinManager rather than plain resources, so calling this again after a
     * skin change picks up the new status bar colour; below KitKat nothing happens.
     */
    protected void enableStatusBarTint() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager;
            if (mSysteBarTintManager == null) {
                tintManager = new SystemBarTintManager(this);
                mSysteBarTintManager = tintManager;
            } else {
                tintManager = (SystemBarTintManager)mSysteBarTintManager;
            }

            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(SkinManager.getInstance().getColor(R.color.statusbar_bg));
        }
    }

    protected void disableStatusBarTint() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager;
            if (mSysteBarTintManager == null) {
                tintManager = new SystemBarTintManager(this);
                mSysteBarTintManager = tintManager;
            } else {
                tintManager = (SystemBarTintManager)mSysteBarTintManager;
            }

            tintManager.setStatusBarTintEnabled(false);
            // ARGB literal: alpha 0x99 (153 of 255, about 60% opaque) over black.
            tintManager.setStatusBarTintColor(0x99000000);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Every result must be granted for the outcome to count as granted. An empty array, as
        // when the request is interrupted, is handled as a denial.
        boolean allGranted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        if (allGranted) {
            // The map is per instance, so after the activity is recreated a result for an earlier
            // code finds no entry and nothing runs.
            if (mPermissionRequests.get(requestCode) != null) {
                if (mPermissionRequests.get(requestCode).mGrantedRunnable != null) {
                    mPermissionRequests.get(requestCode).mGrantedRunnable.run();
                }
                mPermissionRequests.remove(requestCode);
            }
        } else {
            String nameTip = null;
            if (mPermissionRequests.get(requestCode) != null) {
                nameTip = mPermissionRequests.get(requestCode).mNameTip;
                // A denied entry is dropped too, so its callback can never run for this code.
                mPermissionRequests.remove(requestCode);
            }

            // Only a denial that arrives less than 800 ms after the request opens the dialog. For
            // example, a request at 1000 with a result at 1500 gives 500 < 800 and shows it. A
            // result at 2000 gives 1000 and shows nothing.
            if ((System.currentTimeMillis() - mStartRequestPermissionTime) < 800) {
                // At most one dialog at a time; repeated quick denials reuse the visible one.
                if (mPermissoinSetDialog == null) {
                    mPermissoinSetDialog = new HorizontalConfirmDialog(this);
                    mPermissoinSetDialog.setTitle(R.string.permission_bocked_dialog_title);
                    mPermissoinSetDialog.setLeftBtnTitle(R.string.cancel);
                    mPermissoinSetDialog.setRightBtnTitle(R.string.confirm);

                    // Without a name tip, the generic text is shown instead of the formatted one.
                    if (TextTool.isEmpty(nameTip)) {
                        mPermissoinSetDialog.setContent(R.string.permission_bocked_dialog_content_default);
                    } else {
                        mPermissoinSetDialog.setContent(getString(R.string.permission_bocked_dialog_content, nameTip));
                    }

                    mPermissoinSetDialog.setListener(new HorizontalConfirmDialog.HorizontalConfirmDialogListener() {
                        @Override
                        public void onLeftBtnClick() {
                            // Guarded because dismissing also fires the dismiss listener, which
                            // clears the same field.
                            if (mPermissoinSetDialog != null) {
                                mPermissoinSetDialog.dismiss();
                                mPermissoinSetDialog = null;
                            }
                        }

                        @Override
                        public void onRightBtnClick() {
                            if (mPermissoinSetDialog != null) {
                                mPermissoinSetDialog.dismiss();
                                mPermissoinSetDialog = null;
                            }

                            // Opens the system details page for this package, where the user can
                            // change its permissions.
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", AppInfo.getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    });

                    // Clearing the field on any dismissal, such as back or an outside touch, lets
                    // requestPermission accept requests again.
                    mPermissoinSetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mPermissoinSetDialog = null;
                        }
                    });

                    mPermissoinSetDialog.show();
                }
            }

        }
    }

    @Override
    public void onThemeUpdate() {
        if (!isResponseOnSkinChanging) {
            return;
        }

        // Reapplies skin attributes to the views the factory recorded; the tint is then refreshed
        // because its colour also comes from the skin.
        mSkinInflaterFactory.applySkin();

        if (mSetStatusBarColor) {
            enableStatusBarTint();
        }
    }
}
