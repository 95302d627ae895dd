package com.selbero.azimov.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pritelor.config.CONFIG;
import com.pritelor.config.INFO;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.MarkerObject;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.PersistentStorage;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.util.ArrayUtil;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.view.AzimovEditText;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;

public class ShareMarkerUtil {

    public static final String MARKER_SNIPPET_DELIMITER = "-";

    /**
     * Show the share marker dialog
     *
     * @param activity activity showing the dialog from
     * @param marker   marker that will be shared
     * @param map      map on which the marker drawn
     */
    public static void showShareMarkerDialog(final Activity activity, final Marker marker, final long pinId, final GoogleMap map) {

        final Context context = activity.getApplicationContext();
        final String[] items = getMyPinOptions(context);

        // prompt user to choose whether edit or share pin
        final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(R.string.choose);
        alert.setItems(items, (dialog, which) -> {
            // Choices are matched by their displayed text, so both strings must stay distinct from
            // each other.
            if (items[which].equals(context.getString(R.string.share_pin))) {
                // The share action needs a connection. When offline, internetConnectedOrAlert
                // shows its own alert and nothing is shared.
                if (NetworkUtil.internetConnectedOrAlert()) {
                    share(activity, marker);
                }
            } else if (items[which].equals(context.getString(R.string.edit_pin))) {
                showEditOptions(activity, marker, pinId, map);
            }
        });

        final AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    private static String[] getMyPinOptions(final Context context) {
        if (CONFIG.shareMyPin()) {
            return new String[]{context.getString(R.string.share_pin), context.getString(R.string.edit_pin)};
        }
        return new String[]{context.getString(R.string.edit_pin)};
    }

    /**
     * Show the edit map pin options
     *
     * @param activity that this dialog is launched from
     * @param marker   that the click options will be applied too
     * @param map      that the marker was added too
     */
    private static void showEditOptions(
            final Activity activity,
            final Marker marker,
            final long pinId,
            final GoogleMap map
    ) {
        final Context applicationContext = activity.getApplicationContext();
        final String[] optionResource = applicationContext.getResources().getStringArray(R.array.my_pin_options);
        final String[] labels = getMyPinMarkerLabels(applicationContext);
        String[] options;

        //create options array
        if (labels.length > 1) {
            options = ArrayUtil.combineStringArrays(optionResource, labels);
        } else {
            options = optionResource;
        }

        final String title = getPinTitle(applicationContext, pinId);

        //show options
        final String[] optionItems = options;
        final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(title);
        alert.setItems(options, (dialog, which) -> {
            // Picks are matched by position: indices below optionResource.length are the fixed
            // options, the rest index into the icon list after subtracting that length. Labels and
            // resources must stay in the same order for this to pick the right icon.
            if (which < optionResource.length) {
                String option = optionItems[which];
                if (option.equals(applicationContext.getString(R.string.option_remove_pin))) {
                    removeUserMarker(applicationContext, marker, pinId);
                } else if (option.equals(applicationContext.getString(R.string.option_rename_pin))) {
                    showRenameMyPinDialog(activity, marker, pinId);
                }
            } else {
                // change icon
                int index = which - optionResource.length;
                final String[] resources = getMyPinMarkerResources(applicationContext);
                // Guards against having more labels than resources, which would otherwise throw
                // when the extra label is picked.
                if (index < resources.length) {
                    changePinIcon(applicationContext, pinId, resources[index], map, marker);
                }
            }

        });
        final AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    public static String[] getMyPinMarkerLabels(final Context context) {
        return Settings.getStringArray(
                "my_pin_marker_labels",
                context.getResources().getStringArray(R.array.my_pin_marker_labels)
        );
    }

    public static String[] getMyPinMarkerResources(final Context context) {
        return Settings.getStringArray(
                "my_pin_marker_resources",
                context.getResources().getStringArray(R.array.my_pin_marker_resources)
        );
    }

    /**
     * Launch dialog for user to enter a new pin name
     *
     * @param activity activity from which dialog launched
     * @param marker   marker to rename
     */
    private static void showRenameMyPinDialog(final Activity activity, final Marker marker, final long pinId) {
        final Context context = activity;
        final String pinName = getPinTitle(activity, pinId);

        EditText userInput = new AzimovEditText(activity);
        userInput.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        userInput.setText(pinName);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.option_rename_pin)
                .setView(userInput)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    String name = userInput.getText().toString();
                    // Empty names are rejected with a popup, and the stored title is left
                    // unchanged.
                    if (!TextUtils.isEmpty(name)) {
                        renameMarkerTitle(context, marker, pinId, name);
                    } else {
                        AlertUtil.getPopupAlert().text(R.string.share_pin_name_empty).show();
                    }
                }).setNegativeButton(R.string.cancel, (dialog, which) -> {
                });

        builder.create().show();
    }

    /**
     * Share a marker using an intent
     *
     * @param marker marker to share
     */
    private static void share(final Activity activity, final Marker marker) {
        String subject = buildMyPinShareSubject(activity);
        String body = buildMyPinShareBody(activity, marker);

        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_SUBJECT, subject);
        share.putExtra(Intent.EXTRA_TEXT, body);
        share.setType("text/plain");
        activity.startActivity(share);
    }

    private static String buildMyPinShareSubject(final Context context) {
        return context.getResources().getString(
                R.string.pin_share_email_subject,
                context.getResources().getString(R.string.app_name));
    }

    private static String buildMyPinShareBody(final Context context, final Marker marker) {
        return context.getResources().getString(R.string.pin_share_email_body, INFO.eventName(), buildMyPinShareUrl(marker));
    }

    private static String buildMyPinShareUrl(final Marker marker) {
        String url = CONFIG.downloadAppUrl();
        final LatLng latLng = marker.getPosition();
        String title = marker.getTitle();
        // Slashes are swapped for spaces before encoding because the title becomes the last path
        // segment of the share URL.
        title = title.replace("/", " ");
        try {
            title = URLEncoder.encode(title, Charset.defaultCharset().displayName());
        } catch (UnsupportedEncodingException e) {
            // If the charset is unsupported, the title falls back to a single space so the URL
            // still has its final segment.
            title = " ";
        }
        // The result has the form downloadAppUrl + "app/pid/lat/lng/title". downloadAppUrl is
        // expected to end in a slash.
        url += "app/" + Model.getPid() + "/" + latLng.latitude + "/" + latLng.longitude + "/" + title;
        return url;
    }

    /**
     * remove pin and marker from map
     *
     * @param context Context to access prefs
     * @param marker  marker to remove
     */
    private static void removeUserMarker(final Context context, final Marker marker, final long pinId) {

        // Each storage call opens and closes its own connection, so no handle is kept between
        // dialog actions.
        final PersistentStorage ps = new PersistentStorage();
        ps.open(context);
        ps.removeUserLocation(pinId);
        ps.close();
        marker.remove();
    }

    /**
     * Change the image of the pin
     *
     * @param context  Context to access prefs
     * @param resource resource of the image to replace pin
     * @param map      map on which the marker drawn
     * @param oldMarker old marker to replace
     */
    private static void changePinIcon(final Context context, final long pinId, final String resource, final GoogleMap map, final Marker oldMarker) {
        final PersistentStorage ps = new PersistentStorage();
        ps.open(context);
        ps.changeUserLocationResource(pinId, resource);
        ps.close();

        LatLng latLng = oldMarker.getPosition();
        String title = oldMarker.getTitle();

        // The new marker is added before the old one is removed, reusing its position, title and
        // pin id, so the pin stays visible and keeps its link to storage through the snippet.
        map.addMarker(ShareMarkerUtil.getMarkerOptions(context, latLng, resource, title, pinId));
        oldMarker.remove();
    }

    /**
     * Rename the pin
     *
     * @param context  Context to access prefs
     * @param marker   marker which to adjust title
     * @param newTitle adjusted title
     */
    private static void renameMarkerTitle(final Context context, final Marker marker, final long pinId, final String newTitle) {
        // update the title
        final PersistentStorage ps = new PersistentStorage();
        ps.open(context);
        ps.renameUserLocationTitle(pinId, newTitle);
        ps.close();

        // adjust display
        marker.setTitle(newTitle);
        // The info window is hidden and shown again so that the open window shows the new title.
        marker.hideInfoWindow();
        marker.showInfoWindow();
    }

    /**
     * Get the title of the pin
     *
     * @param context Context to access prefs
     * @param pinId   the id of the pin
     * @return String containing title of pin
     */
    private static String getPinTitle(final Context context, final long pinId) {
        final PersistentStorage ps = new PersistentStorage();
        ps.open(context);
        final String title = ps.getUserLocationTitle(pinId);
        ps.close();
        return title;
    }

    /**
     * Get marker options
     *
     * @param context  Context to access prefs
     * @param latLng   location of marker
     * @param resource drawable location of marker icon file
     * @param title    title of marker
     * @return options of marker
     */
    public static MarkerOptions getMarkerOptions(
            final Context context,
            final LatLng latLng,
            final String resource,
            final String title,
            final long favouriteId
    ) {
        final String snippet = createMarkerSnippet(MarkerObject.TYPE.USER_PIN, favouriteId, resource);
        final MarkerOptions options = new MarkerOptions()
                .position(latLng)
                .title(title)
                .snippet(snippet)
                .draggable(true);

        // With no resource, the marker keeps the map's default icon.
        if (!TextUtils.isEmpty(resource)) {
            options.icon(BitmapDescriptorFactory.fromResource(Reflect.getResourceId("drawable", resource)));
        }

        return options;
    }

    /**
     * Create a marker snippet from the type, object pid and resource
     *
     * @param type      type of marker
     * @param objectPid pid of object to be linked
     * @param resource  resource of image
     * @return snippet string value
     */
    public static String createMarkerSnippet(final MarkerObject.TYPE type, final long objectPid, final String resource) {
        // Builds "TYPE-pid-resource", the format createMarkerObject reads back, so the two must
        // change together. An empty resource becomes a single space so split still yields three
        // parts; a resource or type name holding "-" would break the round trip.
        return type.name() + MARKER_SNIPPET_DELIMITER + objectPid + MARKER_SNIPPET_DELIMITER + (resource.isEmpty() ? " " : resource);
    }

    /**
     * Create a MarkerObject from a marker
     *
     * @param marker marker to obtain object markings from
     * @return markerObject or null
     */
    public static MarkerObject createMarkerObject(final Marker marker) {
        String snippet = marker.getSnippet();
        // A snippet that does not split into exactly three parts returns null, so callers must
        // handle null for markers not made by createMarkerSnippet.
        String[] snippetParts = snippet.split(MARKER_SNIPPET_DELIMITER);
        if (snippetParts.length == 3) {
            String typeStr = snippetParts[0];
            String objectPidStr = snippetParts[1];
            String resource = snippetParts[2];

            // A pid that fails to parse stays 0 instead of throwing, and any type other than
            // USER_PIN falls back to VENUE.
            long pid = 0;
            MarkerObject.TYPE type = MarkerObject.TYPE.VENUE;
            try {
                pid = Long.parseLong(objectPidStr);
            } catch (NumberFormatException e) {
            }

            if (typeStr.equals(MarkerObject.TYPE.USER_PIN.name())) {
                type = MarkerObject.TYPE.USER_PIN;
            }

            return new MarkerObject(type, pid, resource);

        }

        return null;
    }

}
