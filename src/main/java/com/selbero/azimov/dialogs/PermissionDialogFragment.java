package com.selbero.azimov.dialogs;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

/**
 * Gives the reason for the permissions in its "args_permissions" argument; on OK it asks the system for them,
 * for the target fragment (its request code) or else for the activity.
 */
public class PermissionDialogFragment extends AlertDialogFragment {

    @Override
    @SuppressWarnings("deprecation")
    protected void onPositiveClick() {
        String[] permissions = requireArguments().getStringArray("args_permissions");
        Fragment target = getTargetFragment();
        if (target != null) {
            target.requestPermissions(permissions, getTargetRequestCode());
        } else {
            ActivityCompat.requestPermissions(requireActivity(), permissions, getTargetRequestCode());
        }
    }
}
