/*
 * Checks and requests the fine-location runtime permission and turns the outcome into calls on
 * OnRunPermissionCheckedCallback. A request starts with requestLocationPermission (from a
 * Fragment) or requestLocationPermissionForBluetooth (from an Activity), both using request code
 * 1. When the system answers, the host must pass the answer to requestPermissionsResult or
 * requestPermissionsResultForLocation, which act only on that code 1. If the permission is already
 * held, success is reported at once without a system prompt. When Android says a rationale should
 * be shown, a dialog from PineappleRunTraclUtils.showPopup offers to ask again or reports a
 * denial.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.jalnodex.gpstracker.runningtracker.R;

public class PineappleRunTrackPermissionUtils {
    public static final String PERMISSION_WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final String PERMISSION_READ33 = Manifest.permission.READ_MEDIA_IMAGES;
    public static final String PERMISSION_READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String PERMISSION_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;

    /**
     * Receives the outcome of a location request. Granted is called at once when the permission is
     * already held, or later from the result methods; denied is called from the result methods,
     * from a rationale dialog's deny button, or directly when a check still finds the permission
     * denied.
     */
    public interface OnRunPermissionCheckedCallback {
        void locationPermissionGranted();

        void locationPermissionDenied();
    }

    /**
     * Reports the location request result from the given grant results.
     */
    public static void requestPermissionsResult(int requestCode,
                                                @NonNull int[] grantResults,
                                                @NonNull OnRunPermissionCheckedCallback onRunPermissionCheckedCallback) {
        // Handles only request code 1, the code every request in this class uses; any other code
        // returns without calling the callback.
        switch (requestCode) {
            case 1:
                // An empty results array, which Android delivers when the request is interrupted,
                // counts as denied. Only the first entry is read, so with the two-entry array used
                // on Android Q and later, the first answer decides.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onRunPermissionCheckedCallback.locationPermissionGranted();
                } else {
                    onRunPermissionCheckedCallback.locationPermissionDenied();
                }
                break;
        }
    }

    /**
     * Reports the location request result from the current permission state.
     */
    public static void requestPermissionsResultForLocation(@NonNull Context context,
                                                           int requestCode,
                                                           @NonNull OnRunPermissionCheckedCallback onRunPermissionCheckedCallback) {
        // Ignores the system's grant results and re-reads the current permission state instead, so
        // the answer does not depend on how many entries the request carried.
        switch (requestCode) {
            case 1:
                if (isLocationGranted(context)) {
                    onRunPermissionCheckedCallback.locationPermissionGranted();
                } else {
                    onRunPermissionCheckedCallback.locationPermissionDenied();
                }
                break;
        }
    }

    public static boolean isLocationGrantedForBluetooth(final Context context) {
        return checkForPermission(context, PERMISSION_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Both branches run the same fine-location check, so the result does not depend on the SDK
     * level.
     */
    public static boolean isLocationGranted(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return checkForPermission(context, PERMISSION_LOCATION) == PackageManager.PERMISSION_GRANTED;
        } else {
            return checkForPermission(context, PERMISSION_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * ActivityCompat.checkSelfPermission returns PERMISSION_GRANTED or PERMISSION_DENIED, and
     * callers compare against those two values.
     */
    private static int checkForPermission(final Context context, final String permission) {
        return ActivityCompat.checkSelfPermission(context, permission);
    }

    /**
     * On Android Q and later the request goes through ActivityCompat on the host Activity, so the
     * answer arrives in the Activity's onRequestPermissionsResult. Below Q it goes through
     * Fragment.requestPermissions and arrives in the Fragment's. Either way, the host must forward
     * it with code 1 to one of the result methods above.
     */
    public static void requestLocationPermission(@NonNull final Fragment fragment,
                                                 @Nullable OnRunPermissionCheckedCallback onRunPermissionCheckedCallback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // When the permission is already granted, success is reported straight away and the
            // method returns, so no prompt appears.
            if (checkForPermission(fragment.getActivity(), PERMISSION_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.e("000000", "000000");
                if (onRunPermissionCheckedCallback != null) {
                    onRunPermissionCheckedCallback.locationPermissionGranted();
                }
                return;
            }

            if (checkForPermission(fragment.getActivity(), PERMISSION_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                Log.e("111111", "111111");

                // The array names the same permission twice, and Android returns one grant entry
                // per name; requestPermissionsResult reads only the first.
                ActivityCompat.requestPermissions(fragment.getActivity(), new String[]{PERMISSION_LOCATION, PERMISSION_LOCATION},
                        1);
            } else {
                // Android returns true here when the user has refused before without choosing not
                // to be asked again. The dialog's allow button repeats the request, and its bottom
                // button reports denied to the callback.
                if (shouldShowRationale(fragment, PERMISSION_LOCATION)) {
                    Log.e("222222", "222222");
                    PineappleRunTraclUtils.showPopup(fragment.getActivity(),
                                    PineappleRunTraclUtils.getResources().getString(R.string.permission_location_dialog_title_android_q),
                                    PineappleRunTraclUtils.getResources().getString(R.string.permission_location_dialog_description_android_q),
                                    PineappleRunTraclUtils.getResources().getString(R.string.permission_location_dialog_allow),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ActivityCompat.requestPermissions(fragment.getActivity(), new String[]{PERMISSION_LOCATION, PERMISSION_LOCATION},
                                                    1);
                                        }
                                    })
                            .setBottomButtonClickListener(
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            onRunPermissionCheckedCallback.locationPermissionDenied();
                                        }
                                    }, PineappleRunTraclUtils.getResources().getString(R.string.permission_location_dialog_deny));
                } else {
                    // If the check still returns denied, the callback is told so directly without
                    // a prompt.
                    if (checkForPermission(fragment.getActivity(), PERMISSION_LOCATION) == PackageManager.PERMISSION_DENIED) {
                        onRunPermissionCheckedCallback.locationPermissionDenied();
                    } else {
                        Log.e("333333", "333333");
                        ActivityCompat.requestPermissions(fragment.getActivity(), new String[]{PERMISSION_LOCATION, PERMISSION_LOCATION},
                                1);
                    }
                }
            }
        } else {
            if (checkForPermission(fragment.getActivity(), PERMISSION_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.e("4444444", "444444");
                if (onRunPermissionCheckedCallback != null) {
                    onRunPermissionCheckedCallback.locationPermissionGranted();
                }
                return;
            }

            if (checkForPermission(fragment.getActivity(), PERMISSION_LOCATION)
                    != PackageManager.PERMISSION_DENIED) {
                Log.e("55555", "55555");
                // Below Q the request goes through the Fragment, so the answer arrives in the
                // Fragment's onRequestPermissionsResult rather than the Activity's.
                requestPermission(fragment, PERMISSION_LOCATION, 1);
            } else {
                // Same rationale handling as the Q branch but with the pre-Q dialog text. Without
                // a rationale the request is simply made again, and Android may answer it at once
                // as denied if the user chose not to be asked again.
                if (shouldShowRationale(fragment, PERMISSION_LOCATION)) {
                    Log.e("666666", "666666");
                    PineappleRunTraclUtils.showPopup(fragment.getActivity(),
                                    PineappleRunTraclUtils.getResources().getString(R.string.permission_location_dialog_title),
                                    PineappleRunTraclUtils.getResources().getString(R.string.permission_location_dialog_description),
                                    PineappleRunTraclUtils.getResources().getString(R.string.permission_location_dialog_allow),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            requestPermission(fragment, PERMISSION_LOCATION, 1);
                                        }
                                    })
                            .setBottomButtonClickListener(
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            onRunPermissionCheckedCallback.locationPermissionDenied();
                                        }
                                    }, PineappleRunTraclUtils.getResources().getString(R.string.permission_location_dialog_deny));
                } else {
                    Log.e("777777", "777777");
                    requestPermission(fragment, PERMISSION_LOCATION, 1);
                }
            }
        }
    }

    /**
     * Follows the same decision order as requestLocationPermission, but from an Activity, with no
     * SDK split and with the Bluetooth-specific dialog text. Requests go through
     * requestPermission(Activity, ...), so the answer arrives in the Activity's
     * onRequestPermissionsResult with code 1.
     */
    public static void requestLocationPermissionForBluetooth(@NonNull final Activity activity,
                                                             @Nullable OnRunPermissionCheckedCallback onRunPermissionCheckedCallback) {
        if (checkForPermission(activity, PERMISSION_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            if (onRunPermissionCheckedCallback != null) {
                onRunPermissionCheckedCallback.locationPermissionGranted();
            }
        } else if (checkForPermission(activity, PERMISSION_LOCATION)
                != PackageManager.PERMISSION_DENIED) {
            requestPermission(activity, PERMISSION_LOCATION, 1);
        } else {
            if (shouldShowRationale(activity, PERMISSION_LOCATION)) {
                PineappleRunTraclUtils.showPopup(activity,
                                PineappleRunTraclUtils.getResources().getString(R.string.permission_location_dialog_title),
                                PineappleRunTraclUtils.getResources().getString(R.string.permission_location_for_bluetooth_dialog_description),
                                PineappleRunTraclUtils.getResources().getString(R.string.permission_location_dialog_allow),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        requestPermission(activity, PERMISSION_LOCATION, 1);
                                    }
                                })
                        .setBottomButtonClickListener(
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        onRunPermissionCheckedCallback.locationPermissionDenied();
                                    }
                                }, PineappleRunTraclUtils.getResources().getString(R.string.permission_location_dialog_deny));
            } else {
                requestPermission(activity, PERMISSION_LOCATION, 1);
            }
        }
    }

    /**
     * Only informs the user: the OK button has no listener and the cancel button is hidden, so
     * closing the dialog triggers nothing. Android Q and later get their own title and
     * description.
     */
    public static void showDeniedLocationDialog(final Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            PineappleRunTraclUtils.showPopup(activity, PineappleRunTraclUtils.getResources().getString(R.string.permission_location_permission_denied_title_android_q),
                    PineappleRunTraclUtils.getResources().getString(R.string.permission_location_permission_denied_description_android_q),
                    PineappleRunTraclUtils.getResources().getString(R.string.ok), (DialogInterface.OnClickListener) null).hideCancelButton();
        } else {
            PineappleRunTraclUtils.showPopup(activity, PineappleRunTraclUtils.getResources().getString(R.string.permission_location_permission_denied_title),
                    PineappleRunTraclUtils.getResources().getString(R.string.permission_location_permission_denied_description),
                    PineappleRunTraclUtils.getResources().getString(R.string.ok), (DialogInterface.OnClickListener) null).hideCancelButton();
        }
    }

    /**
     * Skips the system call when the permission is already granted, so callers need not check
     * first; nothing is reported in that case.
     */
    public static void requestPermission(@NonNull final Activity activity,
                                         @NonNull final String permission, final int requestCode) {
        if (checkForPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return;
        }

        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /**
     * Unlike the Activity overload, this does not check the current state first, and the result
     * goes to the Fragment's onRequestPermissionsResult.
     */
    public static void requestPermission(@NonNull final Fragment fragment,
                                         @NonNull final String permission, final int requestCode) {
        fragment.requestPermissions(new String[]{permission}, requestCode);
    }

    private static boolean shouldShowRationale(@NonNull final Activity activity, @NonNull final String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * The Fragment overload asks through the fragment itself, so it works while the fragment is
     * attached to its host.
     */
    private static boolean shouldShowRationale(@NonNull final Fragment fragment, @NonNull final String permission) {
        return fragment.shouldShowRequestPermissionRationale(permission);
    }
}
