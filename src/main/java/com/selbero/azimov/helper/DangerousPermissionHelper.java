/*
 * Checks, requests and explains Android runtime permissions for the fixed permission array given
 * at construction. The check methods read the current grant state, and the request methods
 * optionally show a rationale dialog first, then start the system request. Callers use either an
 * RxJava stream that runs the whole flow or an Activity or Fragment call whose outcome arrives
 * later in grant results. Those results are interpreted by index against the same array. A
 * per-permission denial stage, persisted in PrefsGlobal and advanced by
 * doesRationaleNeedToBeShown, decides when the rationale appears, and denied permissions end in an
 * alert offering the app's settings screen.
 */
package com.selbero.azimov.helper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.CONFIG;
import com.tbruyelle.rxpermissions3.RxPermissions;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.dialogs.AlertDialogFragment;
import com.selbero.azimov.dialogs.PermissionDialogFragment;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.util.alert.IActionableAlertBuilder;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DangerousPermissionHelper {

  /**
   * Request codes that callers can pass to the request methods; distinct values let a caller's
   * result callback tell the permission groups apart.
   */
  public static final int PERMISSION_REQUEST_LOCATION = 5;
  public static final int PERMISSION_REQUEST_READ_EXTERNAL_STORAGE = 7;
  public static final int PERMISSION_REQUEST_CAMERA = 8;
  public static final int PERMISSION_REQUEST_RECORD_AUDIO = 11;
  public static final int PERMISSION_REQUEST_BLUETOOTH_CONNECT = 12;
  public static final int PERMISSION_REQUEST_BLUETOOTH_SCAN = 13;

  /**
   * Every method here works on this array, and the grant-result methods map result index i to the
   * permission at index i, so its order must match the order passed to the system request.
   */
  private final String[] mPermissions;

  /**
   * A call with exactly one String resolves to this overload rather than the varargs one, and
   * wraps it in a one-element array.
   */
  public DangerousPermissionHelper(String permission) {
    mPermissions = new String[] {permission};
  }

  public DangerousPermissionHelper(String... permissions) {
    mPermissions = permissions;
  }

  /**
   * True only if every permission in the array is granted; an empty array yields true.
   */
  @SuppressLint("MissingPermission")
  public boolean isPermissionEnabledByUser() {
    boolean isPermissionsEnabled = true;

    for (String permission : mPermissions) {
      isPermissionsEnabled &= ContextCompat.checkSelfPermission(Controller.getContext(),
          permission) == PackageManager.PERMISSION_GRANTED;
    }

    return isPermissionsEnabled;
  }

  /**
   * True if any one permission is granted, which suits fine and coarse location where either is
   * enough; an empty array yields false.
   */
  @SuppressLint("MissingPermission")
  public boolean isLocationPermissionEnabledByUser() {
    boolean isPermissionsEnabled = false;

    for (String permission : mPermissions) {
      isPermissionsEnabled |= ContextCompat.checkSelfPermission(Controller.getContext(),
          permission) == PackageManager.PERMISSION_GRANTED;
    }

    return isPermissionsEnabled;
  }

  /**
   * Returns ALL_GRANTED when every held permission is granted, PARTIAL_GRANTED when the granted
   * ones form exactly the given subset, and DENIED otherwise. Example: held {FINE, COARSE},
   * argument {COARSE}, only COARSE granted gives the granted set {COARSE}, which equals the
   * argument, so PARTIAL_GRANTED.
   */
  public PermissionResult isAtLeastPermissionEnabledByUser(String... permissions) {
    boolean isPermissionsEnabled = true;

    Set<String> grantedPermissions = new HashSet<>();
    Set<String> permissionsToCheck = new HashSet<>(Arrays.asList(permissions));

    for (String permission : mPermissions) {
      boolean isGranted = ContextCompat.checkSelfPermission(Controller.getContext(),
          permission) == PackageManager.PERMISSION_GRANTED;

      if (isGranted) {
        grantedPermissions.add(permission);
      }

      isPermissionsEnabled &= isGranted;
    }

    if (isPermissionsEnabled) {
      return PermissionResult.ALL_GRANTED;
    }

    if (grantedPermissions.equals(permissionsToCheck)) {
      return PermissionResult.PARTIAL_GRANTED;
    }

    return PermissionResult.DENIED;
  }

  /**
   * Only fine and coarse location entries are checked, and any one granted gives ALL_GRANTED. When
   * none is granted the granted set is empty, so PARTIAL_GRANTED comes back only for an empty
   * argument list.
   */
  public PermissionResult isAtLeastLocationPermissionEnabledByUser(String... permissions) {
    boolean isPermissionsEnabled = false;

    Set<String> grantedPermissions = new HashSet<>();
    Set<String> permissionsToCheck = new HashSet<>(Arrays.asList(permissions));

    for (String permission : mPermissions) {
      if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) ||
          permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
        boolean isGranted = ContextCompat.checkSelfPermission(Controller.getContext(),
            permission) == PackageManager.PERMISSION_GRANTED;

        if (isGranted) {
          grantedPermissions.add(permission);
        }

        isPermissionsEnabled |= isGranted;
      }
    }

    if (isPermissionsEnabled) {
      return PermissionResult.ALL_GRANTED;
    }

    if (grantedPermissions.equals(permissionsToCheck)) {
      return PermissionResult.PARTIAL_GRANTED;
    }

    return PermissionResult.DENIED;
  }

  /**
   * Casts to FragmentActivity, which RxPermissions requires, so passing any other Activity throws
   * ClassCastException. The stream emits true only when RxPermissions reports the whole array
   * granted, and a false result also shows the settings alert for the whole array.
   */
  public Observable<Boolean> requestPermission(Activity activity, String forcedRationaleMessage) {
    RxPermissions rxPermissions = new RxPermissions((FragmentActivity) activity);

    return rxPermissions.shouldShowRequestPermissionRationale(activity, mPermissions)
        .flatMap(needRationale -> {
          boolean shouldRequestRationale = true;
          // The compound assignment evaluates its right side on every pass, so each permission's
          // stored denial stage is advanced even after the flag has turned false.
          for (String permission : mPermissions) {
            shouldRequestRationale &= doesRationaleNeedToBeShown(needRationale, permission);
          }
          if (shouldRequestRationale) {
            return showPermissionRequestRationaleDialog(activity, forcedRationaleMessage);
          }
          return Observable.just(true);
        })
        .flatMap(agreedToRequest -> {
          if (agreedToRequest) {
            // RxPermissions emits a single Boolean that is true only if all requested permissions
            // were granted.
            return rxPermissions.request(mPermissions);
          }
          return Observable.just(false);
        }).map(map -> {
          if (!map) {
            showPermissionWarningAlert(activity, getPermissionWarning(Controller.getContext(),
                Arrays.asList(mPermissions)));
          }

          return map;
        });
  }

  /**
   * Emits the permissions that end up granted: the whole array on full success, otherwise the
   * subset found granted by rechecking each permission after the request.
   */
  public Observable<String[]> requestPermissions(Activity activity, String forcedRationaleMessage) {
    RxPermissions rxPermissions = new RxPermissions((FragmentActivity) activity);
    return rxPermissions.shouldShowRequestPermissionRationale(activity, mPermissions)
        .flatMap(needRationale -> {

          boolean shouldRequestRationale = true;
          // Only permissions still denied advance their denial stage and can veto the rationale,
          // so already granted ones neither change stored state nor block the dialog.
          for (String permission : mPermissions) {
            if (ContextCompat.checkSelfPermission(Controller.getContext(), permission) ==
                PackageManager.PERMISSION_DENIED) {
              shouldRequestRationale &= doesRationaleNeedToBeShown(needRationale, permission);
            }
          }

          if (shouldRequestRationale) {
            return showPermissionRequestRationaleDialog(activity, forcedRationaleMessage);
          }

          return Observable.just(true);
        })
        .flatMap(agreedToRequest -> {
          if (agreedToRequest) {
            return rxPermissions.request(mPermissions);
          }
          return Observable.just(false);
        }).map(map -> {
          if (map) {
            return mPermissions;
          }

          // Declining the rationale or a partial grant both arrive here as false, so the actual
          // state is read again and only the denied names feed the warning.
          List<String> granted = new ArrayList<>();
          List<String> denied =  new ArrayList<>();
          for (String permission: mPermissions) {
            if (ContextCompat.checkSelfPermission(Controller.getContext(), permission) == PackageManager.PERMISSION_GRANTED) {
              granted.add(permission);
            } else {
              denied.add(permission);
            }
          }

          if (!denied.isEmpty()) {
            showPermissionWarningAlert(activity, getPermissionWarning(Controller.getContext(),
                denied));
          }
          return granted.toArray(new String[0]);
        });
  }

  /**
   * Requests permission via a dialog that prompts the user for a relevant reason related to what they are trying to access.
   */
  public void requestPermission(String permissionRequestRationale, FragmentActivity activity, int requestCode) {
    boolean shouldRequestRationale = true;
    for (String permission : mPermissions) {
      shouldRequestRationale &=
          doesRationaleNeedToBeShown(ActivityCompat.shouldShowRequestPermissionRationale(activity, permission), permission);
    }

    if (shouldRequestRationale) {
      showPermissionRequestRationaleDialog(permissionRequestRationale, activity, null, requestCode);
    } else {
      systemPermissionRequest(activity, requestCode);
    }
  }

  /**
   * Resolves the string resource through the application context and delegates with no finish
   * listener.
   */
  public void requestPermission(int permissionRequestRationale, Fragment fragment, int requestCode) {
    requestPermission(Controller.getContext().getString(permissionRequestRationale), fragment, requestCode);
  }

  public void requestPermission(String permissionRequestRationale, Fragment fragment, int requestCode) {
    requestPermission(permissionRequestRationale, fragment, requestCode, null);
  }

  /**
   * The rationale is shown only when every permission's stage calls for it; otherwise the system
   * prompt starts at once and the result reaches the fragment's permission callback with
   * requestCode.
   */
  public void requestPermission(String permissionRequestRationale, Fragment fragment, int requestCode,
                                OnFinishListener onFinishListener) {
    boolean shouldRequestRationale = true;
    for (String permission : mPermissions) {
      shouldRequestRationale &= doesRationaleNeedToBeShown(
          ActivityCompat.shouldShowRequestPermissionRationale(
              fragment.requireActivity(), permission), permission
      );
    }
    if (shouldRequestRationale) {
      showPermissionRequestRationaleView(permissionRequestRationale, fragment, requestCode, onFinishListener);
    } else {
      systemPermissionRequest(fragment, requestCode);
    }
  }

  /**
   * Show the actual dialog that prompts the user for a reason.
   */
  private void showPermissionRequestRationaleDialog(String permissionRequestRationale, final FragmentActivity activity, final Fragment targetFragment, int requestCode) {
    // The builder supplies the message and buttons, and the permission array is added to the same
    // bundle under args_permissions so the dialog fragment can issue the request itself.
    final Bundle args = new AlertDialogFragment.ArgsBuilder()
        .setMessage(permissionRequestRationale)
        .setPositiveText(android.R.string.ok)
        .setNegativeText(R.string.dangerous_permission_dismiss)
        .build();

    PermissionDialogFragment fragmentDialog = new PermissionDialogFragment();
    args.putStringArray("args_permissions", mPermissions);
    fragmentDialog.setArguments(args);
    fragmentDialog.setTargetFragment(targetFragment, requestCode);
    fragmentDialog.show(activity.getSupportFragmentManager(), null);
  }

  /**
   * Show the actual dialog that prompts the user for a reason.
   */
  private Observable<Boolean> showPermissionRequestRationaleDialog(Context context, String forcedRationaleMessage) {
    // Clicking either button also dismisses the dialog, so the dismiss listener fires afterwards
    // too. Its extra false is dropped because the emitter already completed, while a dismissal
    // with no button, such as back, yields false.
    return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
      AlertDialog.Builder builder = new AlertDialog.Builder(context)
          .setMessage(forcedRationaleMessage)
          .setPositiveButton(android.R.string.ok, (dialog, which) -> {
            emitter.onNext(true);
            emitter.onComplete();
          })
          .setNegativeButton(R.string.dangerous_permission_dismiss, (dialog, which) -> {
            emitter.onNext(false);
            emitter.onComplete();
          })
          .setOnDismissListener((dialogInterface) -> {
            emitter.onNext(false);
            emitter.onComplete();
          });

      builder.create().show();
    }).subscribeOn(AndroidSchedulers.mainThread());
  }

  /**
   * Gives the user a reason before requesting the permission from the system.
   */
  private void showPermissionRequestRationaleView(String permissionRequestRationale, Fragment fragment, int requestCode,
                                                  OnFinishListener onFinishListener) {

    // requireActivity throws IllegalStateException when the fragment is not attached; that case is
    // only logged, so no dialog appears and the listener is not called.
    try {
      FragmentActivity activity = fragment.requireActivity();
      AlertDialog.Builder builder = new AlertDialog.Builder(activity)
          .setMessage(permissionRequestRationale)
          .setPositiveButton(R.string.ok, (dialog, button) -> systemPermissionRequest(fragment, requestCode))
          .setNegativeButton(R.string.dangerous_permission_dismiss, (dialog, button) -> {
            if (onFinishListener != null) {
              onFinishListener.onFinish(false);
            }
          })
          .setCancelable(false);

      builder.create().show();
    } catch (IllegalStateException e) {
      Log.d(DangerousPermissionHelper.class.getName(), e.getMessage());
    }
  }

  /**
   * Requests the permission via the system.
   */
  private void systemPermissionRequest(Fragment fragment, int requestCode) {
    // Requesting through the fragment routes the result to that fragment's
    // onRequestPermissionsResult rather than the activity's.
    fragment.requestPermissions(mPermissions, requestCode);
  }

  private void systemPermissionRequest(final FragmentActivity activity, int requestCode) {
    ActivityCompat.requestPermissions(activity, mPermissions, requestCode);
  }

  /**
   * Determine whether the permission has been granted.
   */
  public boolean isPermissionRequestGranted(int[] grantResults) {
    // Starting from the length check makes an empty result array count as not granted, which
    // Android delivers when the request is interrupted.
    boolean accessGranted = grantResults.length > 0;

    for (int result : grantResults) {
      accessGranted &= result == PackageManager.PERMISSION_GRANTED;
    }

    return accessGranted;
  }

  /**
   * True if any single result is granted; empty results yield false.
   */
  public boolean isLocationPermissionRequestGranted(int[] grantResults) {
    boolean accessGranted = false;

    for (int result : grantResults) {
      accessGranted |= result == PackageManager.PERMISSION_GRANTED;
    }

    return accessGranted;
  }

  /**
   * Same three-way result as the live-state check, but built from grantResults, whose index i must
   * correspond to mPermissions[i]; a results array longer than the held array throws
   * ArrayIndexOutOfBoundsException.
   */
  public PermissionResult isAtLeastPermissionRequestGranted(int[] grantResults, String... permissions) {
    boolean isPermissionsEnabled = grantResults.length > 0;

    Set<String> grantedPermissions = new HashSet<>();
    Set<String> permissionsToCheck = new HashSet<>(Arrays.asList(permissions));

    for (int i = 0; i < grantResults.length; ++i) {
      boolean isGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;

      if (isGranted) {
        grantedPermissions.add(mPermissions[i]);
      }

      isPermissionsEnabled &= isGranted;
    }

    if (isPermissionsEnabled) {
      return PermissionResult.ALL_GRANTED;
    }

    if (grantedPermissions.equals(permissionsToCheck)) {
      return PermissionResult.PARTIAL_GRANTED;
    }

    return PermissionResult.DENIED;
  }

  /**
   * With a null activity the warning falls back to a plain popup without the settings action.
   */
  public void showPermissionWarning(int[] grantResults) {
    showPermissionWarning(grantResults, null);
  }

  public void showPermissionWarning(int[] grantResults, Activity activity) {
    showPermissionWarningAlert(activity, getPermissionWarning(Controller.getContext(),
        getDeniedPermissions(grantResults)));
  }

  /**
   * Maps denied result indices back to permission names by position, relying on the same index
   * alignment as the grant checks.
   */
  private List<String> getDeniedPermissions(int[] grantResults) {
    List<String> permissions = new ArrayList<>();

    for (int i = 0; i < grantResults.length; i++) {
      if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
        permissions.add(mPermissions[i]);
      }
    }
    return permissions;
  }

  /**
   * Turns permission names into user-facing labels. The Set merges duplicates, so fine plus coarse
   * location becomes one location label, and any unlisted permission gets the generic system
   * label.
   */
  private Set<String> getPermissionWarning(Context context, List<String> permissions) {
    Set<String> permissionWarning = new HashSet<>();

    for (String permission : permissions) {
      switch (permission) {
        case Manifest.permission.ACCESS_FINE_LOCATION:
        case Manifest.permission.ACCESS_COARSE_LOCATION:
        case Manifest.permission.ACCESS_BACKGROUND_LOCATION:
          permissionWarning.add(context.getString(R.string.permissions_location));
          break;
        case Manifest.permission.CAMERA:
          permissionWarning.add(context.getString(R.string.permissions_camera));
          break;
        case Manifest.permission.RECORD_AUDIO:
          permissionWarning.add(context.getString(R.string.permissions_audio));
          break;
        case Manifest.permission.BLUETOOTH_CONNECT:
        case Manifest.permission.BLUETOOTH_SCAN:
          permissionWarning.add(context.getString(R.string.permissions_nearby_devices));
          break;
        default:
          permissionWarning.add(context.getString(R.string.permissions_system));
      }
    }

    return permissionWarning;
  }

  public void showPermissionWarningAlert(Fragment fragment, int[] grantResults) {
    Set<String> permissionWarning = getPermissionWarning(Controller.getContext(),
        getDeniedPermissions(grantResults));

    if (!permissionWarning.isEmpty()) {
      // The label count selects the plural form, so one label and several labels read differently
      // while all joined labels fill the message.
      String permissions = TextUtils.join(", ", permissionWarning);
      String alertMessage = Controller.getContext().getResources()
          .getQuantityString(R.plurals.permissions_allow, permissionWarning.size(), permissions);

      // A missing or detached fragment cannot start the settings screen, so only a plain popup is
      // shown.
      if (fragment == null || fragment.getActivity() == null) {
        AlertUtil.getPopupAlert()
            .text(alertMessage)
            .show();
      } else {
        IActionableAlertBuilder actionableAlertBuilder =
            AlertUtil.getActionableAlert(fragment.getActivity());
          // When no actionable alert can be built for this activity, nothing is shown at all.
          if (actionableAlertBuilder != null) {
              actionableAlertBuilder.setAction(R.string.permissions_settings, v -> {
                  // Opens this app's details page in system settings, where the user can grant
                  // permissions that no longer prompt.
                  Intent intent = new Intent(
                          Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                          Uri.parse("package:" + fragment.getActivity().getPackageName())
                  );
                  intent.addCategory(Intent.CATEGORY_DEFAULT);
                  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  // go to settings if permission denied
                  fragment.startActivityForResult(intent, 168);
              })
                      .text(alertMessage)
                      .show();
          }
      }
    }
  }

  /**
   * Receives already computed labels, so callers decide which permissions to warn about; an empty
   * set shows nothing.
   */
  private void showPermissionWarningAlert(Activity activity, Set<String> permissionWarning) {
    if (!permissionWarning.isEmpty()) {
      String permissions = TextUtils.join(", ", permissionWarning);
      String alertMessage = Controller.getContext().getResources()
          .getQuantityString(R.plurals.permissions_allow, permissionWarning.size(), permissions);

      if (activity == null) {
        AlertUtil.getPopupAlert()
            .text(alertMessage)
            .show();
      } else {
        IActionableAlertBuilder actionableAlertBuilder =
            AlertUtil.getActionableAlert(activity);

          if (actionableAlertBuilder != null) {
              actionableAlertBuilder.setAction(R.string.permissions_settings, v -> {
                  Intent intent = new Intent(
                          Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                          Uri.parse("package:" + activity.getPackageName())
                  );
                  intent.addCategory(Intent.CATEGORY_DEFAULT);
                  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  // go to settings if permission denied
                  activity.startActivityForResult(intent, 168);
              })
                      .text(alertMessage)
                      .show();
          }
      }
    }
  }

  /**
   * Advances the stored stage for one permission and decides whether to show the rationale, given
   * whether the system wants one. The first call stores DENIED_FIRST_TIME and follows the force
   * flag or the system. From DENIED_FIRST_TIME, a system request moves it to DENIED_SECOND_TIME
   * and returns true; without one, only the force flag decides. DENIED_SECOND_TIME with a system
   * request returns true. Any other case stores DENIED_FOREVER and returns the system flag.
   * Example: stage DENIED_SECOND_TIME, system false stores DENIED_FOREVER and returns false.
   */
  private boolean doesRationaleNeedToBeShown(boolean rationaleNeedToBeShown, String permission) {
    String permissionState = PrefsGlobal.getInstance().get(permission, "");

    // An empty default means the permission has never passed through here before.
    if (permissionState.equals("")) {
      PrefsGlobal.getInstance().put(permission, PermissionDeniedState.DENIED_FIRST_TIME.toString());
      return CONFIG.shouldForceRationalePermissionView() || rationaleNeedToBeShown;
    }

    if (permissionState.equals(PermissionDeniedState.DENIED_FIRST_TIME.toString()) && !rationaleNeedToBeShown) {
      return CONFIG.shouldForceRationalePermissionView();
    }

    if (permissionState.equals(PermissionDeniedState.DENIED_FIRST_TIME.toString()) && rationaleNeedToBeShown) {
      PrefsGlobal.getInstance().put(permission, PermissionDeniedState.DENIED_SECOND_TIME.toString());
      return true;
    }

    if (permissionState.equals(PermissionDeniedState.DENIED_SECOND_TIME.toString()) && rationaleNeedToBeShown) {
      return true;
    }

    PrefsGlobal.getInstance().put(permission, PermissionDeniedState.DENIED_FOREVER.toString());
    return rationaleNeedToBeShown;
  }

  /**
   * Stages are stored in PrefsGlobal under the permission string by their enum names, so renaming
   * a constant breaks comparisons with values already saved.
   */
  public enum PermissionDeniedState {
    DENIED_FIRST_TIME, DENIED_SECOND_TIME, DENIED_FOREVER
  }

  /**
   * Results of the at-least checks, where PARTIAL_GRANTED means the granted permissions match the
   * caller's given subset exactly.
   */
  public enum PermissionResult {
    ALL_GRANTED, PARTIAL_GRANTED, DENIED
  }

}
