package com.selbero.azimov.services;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

/**
 * Access restrictions of schedule items.
 */
public class Restrictions {

    public enum EventRestrictionStatus {
        NORMAL, DISABLED, HIDDEN
    }

    /**
     * The event's permissions a user may be granted (keys of the login answer's permissions).
     */
    public enum Permission {
        attendee_list, attendee_messaging_email, attendee_messaging_instant, action_connections
    }

    private static final String EFFECT_HIDE = "hide";

    private static final String EFFECT_HIDDEN = "hidden";

    private static final Restrictions INSTANCE = new Restrictions();

    public static Restrictions getInstance() {
        return INSTANCE;
    }

    /**
     * Whether the signed-in user was granted the permission.
     */
    public boolean isAllowed(Permission permission) {
        return Sync.getPermissions().contains(permission.name());
    }

    /**
     * The status of an item restricted to the given permissions (comma separated, or a JSON list
     * or map of them): NORMAL when the user holds one of them, otherwise the item's effect,
     * hidden ("hide" or "hidden") or disabled.
     */
    public EventRestrictionStatus getEventRestrictionStatus(Context context, String accessRestriction, String accessEffect) {
        List<String> permissions = Sync.getPermissions();
        for (String restriction : accessRestriction.replaceAll("[\\[\\]{}\"]", "").split(",")) {
            String permission = restriction.split(":")[0].trim();
            if (TextUtils.isEmpty(permission) || permissions.contains(permission)) {
                return EventRestrictionStatus.NORMAL;
            }
        }
        String effect = accessEffect.trim().toLowerCase();
        return EFFECT_HIDE.equals(effect) || EFFECT_HIDDEN.equals(effect)
                ? EventRestrictionStatus.HIDDEN : EventRestrictionStatus.DISABLED;
    }
}
