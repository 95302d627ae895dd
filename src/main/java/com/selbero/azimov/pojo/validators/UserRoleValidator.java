/*
 * Decides whether the current user may see items that carry an access restriction, by matching the
 * restriction against the user's role names. The role list is set in the constructor and reset on
 * login and logout events from the bus; whenever the set of roles changes, an OnRolesUpdated event
 * is posted. The list is swapped under a lock and copied under the same lock before each check, so
 * bus events and checks may run on different threads. A restriction may be a JSON array of role
 * names, a JSON object of role flags, or a comma-separated string.
 */
package com.selbero.azimov.pojo.validators;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pritelor.core.model.Product;
import com.pritelor.core.user.Role;
import com.pritelor.core.user.User;
import com.pritelor.core.user.UserManager;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.interfaces.AccessRestrictionValidator;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.EventWithRestriction;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRoleValidator extends AccessRestrictionValidator {

    private static final String TAG = "UserRoleValidator";

    /**
     * Guards every read and write of roles, since updates from events and access checks can run on
     * different threads.
     */
    private final Object rolesLock = new Object();

    /**
     * Replaced with a new list rather than changed in place, so a copy taken under the lock stays
     * valid.
     */
    @NonNull
    private List<String> roles = Collections.emptyList();

    public UserRoleValidator(@NonNull UserManager userManager) {
        // Registration is posted to the UI thread, while the initial roles below are loaded right
        // away on the calling thread.
        Util.runOnUiThread(() -> BusProvider.register(this));

        // Initialize roles
        updateRoles(userManager.getCurrentUser());
    }

    @Deprecated()
    public UserRoleValidator(){
        this(Product.getInstance().getAppComponent(UserManager.class));
    }

    @Subscribe
    public void onAttendeeLogin(AttendeeApi.OnAttendeeLogin login) {
        UserManager userManager = Product.getInstance().getAppComponent(UserManager.class);
        updateRoles(userManager.getCurrentUser());
    }

    @Subscribe
    public void onAttendeeLogout(AttendeeApi.OnAttendeeLogout logout) {
        updateRoles(null);
    }

    /**
     * A null user, as on logout, clears all roles.
     */
    private void updateRoles(@Nullable User user) {
        final List<String> newRoles;

        if (user == null) {
            newRoles = Collections.emptyList();
        } else {
            newRoles = user.getRoles().stream()
                    .map(Role::getName)
                    .collect(Collectors.toList());
        }

        final boolean rolesModified;
        synchronized (rolesLock) {
            final HashSet<String> oldRolesSet = new HashSet<>(roles);
            final HashSet<String> newRolesSet = new HashSet<>(newRoles);
            // Compared as sets, so a change only in order or in duplicates posts no event; for
            // example, [a, b] to [b, a, a] counts as unchanged.
            if (!oldRolesSet.equals(newRolesSet)) {
                roles = new ArrayList<>(newRoles);
                rolesModified = true;
            } else {
                // No need to modify
                rolesModified = false;
            }
        }

        // The event is posted outside the lock, so subscribers are not run while the lock is held.
        if (rolesModified) {
            // Modified roles
            Log.i(TAG, "Roles changed, sending event");
            BusProvider.post(new AccessRestrictionValidator.OnRolesUpdated());
        }
    }

    /**
     * An empty object allows access; otherwise some key must map to 1 and name a held role. For
     * example, {"admin":1,"staff":0} with roles [staff] gives false, because staff is flagged 0.
     */
    private boolean isJSONObjectValid(@NonNull JSONObject jsonObject, @NonNull List<String> roles) {
        if (jsonObject.length() == 0) {
            // No restriction set to access.
            return true;
        }

        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            int hasRole = jsonObject.optInt(key);

            if ((hasRole == 1) && roles.contains(key)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean matchesAccessRestriction(@Nullable EventWithRestriction item) {
        // Takes a snapshot of the roles, so the checks below see one consistent list.
        final List<String> roles;
        synchronized (rolesLock) {
            roles = new ArrayList<>(this.roles);
        }

        if (item != null) {
            final String accessRestriction = item.getAccessRestriction();

            // A null or empty restriction allows anyone.
            if (TextUtils.isEmpty(accessRestriction)) {
                //empty access restriction
                return true;
            }

            // Array form: "[]" allows anyone, and ["admin","staff"] matches when either name is
            // held exactly, with case counting.
            try {
                final JSONArray jsonArray = new JSONArray(accessRestriction);
                final int len = jsonArray.length();
                if (len == 0) {
                    // No access restriction set
                    return true;
                } else {
                    for (int i = 0; i < len; i++) {
                        String role = jsonArray.getString(i);

                        if (roles.contains(role)) {
                            return true;
                        }
                    }
                    return false;
                }
            } catch (JSONException e) {
                Log.d(TAG, e.toString());

                // A restriction that is not a JSON array is tried next as a JSON object of role
                // flags.
                try {
                    return isJSONObjectValid(new JSONObject(accessRestriction), roles);
                } catch (JSONException inner) {
                    Log.d(TAG, inner.toString());

                    // Last form, plain text: "admin, staff" with roles [Staff] splits and trims to
                    // "staff", which matches Staff with case ignored, so access is allowed.
                    String[] accessRestrictions = accessRestriction.split(",");
                    for (String restriction : accessRestrictions) {
                        for (String role : roles) {
                            if (role.equalsIgnoreCase(restriction.trim())) {
                                return true;
                            }
                        }
                    }
                    return false;
                }
            }
        }

        // A null item has nothing to restrict and is always allowed.
        return true;
    }

}
