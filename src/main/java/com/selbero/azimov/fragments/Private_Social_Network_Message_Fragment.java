/*
 * Builds the view in code, with a title, a text and a picture under fixed ids, then asks
 * SocialMessageApi for the message whose uuid is the Nav's serial. show() uses only the first
 * message of the result and fills the views by posting to the root view. Nothing is shown without
 * a serial, or when the result is null or empty.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.selbero.azimov.R;
import com.selbero.azimov.model.SocialMessage;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.SocialMessageApi;
import com.selbero.azimov.util.ImageUtil;

import java.util.List;

/**
 * One message of the private social network (/psn_message, serial = its uuid), fetched from the
 * server: author, date, text, picture, likes and comments count.
 */
public class Private_Social_Network_Message_Fragment extends AzimovFragmentImpl {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        final TextView title = new TextView(inflater.getContext());
        // The ids let show() find these views again from getView().
        title.setId(R.id.title);
        root.addView(title);
        final TextView text = new TextView(inflater.getContext());
        text.setId(R.id.subtitle);
        root.addView(text);
        final ImageView picture = new ImageView(inflater.getContext());
        picture.setId(R.id.thumbnail);
        // Adjusting bounds keeps the picture's aspect ratio within the layout width.
        picture.setAdjustViewBounds(true);
        root.addView(picture);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Nav nav = getNav();
        if (nav != null && nav.getSerial() != null) {
            SocialMessageApi.getInstance().getMessageDetails(nav.getSerial(), this::show);
        }
    }

    private void show(List<SocialMessage> messages) {
        // getView() is null once the view is destroyed, so a late result is dropped.
        final View view = getView();
        if (view == null || messages == null || messages.isEmpty()) {
            return;
        }
        final SocialMessage message = messages.get(0);
        // view.post runs the update on the UI thread, whatever thread delivered the result.
        view.post(() -> {
            ((TextView) view.findViewById(R.id.title)).setText(message.getAuthorName() + " · "
                    + DateFormat.getDateFormat(requireContext()).format(message.getDate()));
            ((TextView) view.findViewById(R.id.subtitle)).setText(message.getMessage() + "\n\n"
                    + getString(R.string.psn_likes_comments_x_x, message.getLikeCount(), message.getCommentCount()));
            // The picture is loaded only for a message with a large picture; otherwise the image
            // view stays empty.
            if (message.getLargePicture() != null) {
                ImageUtil.PopulateImageView.with((ImageView) view.findViewById(R.id.thumbnail), message.getLargePicture().getUrl()).run();
            }
        });
    }
}
