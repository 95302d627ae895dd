/*
 * Holds typed references to the views of the meeting row layout. An instance comes from inflate,
 * which inflates the layout and can add it to a parent, or from bind on a view that is already
 * inflated. Both paths end in bind. bind looks up each required child view by id and fails at
 * once, naming the first one that is missing.
 */
package com.pritelor.library.feature.meetings.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pritelor.library.feature.meetings.R;

/**
 * View binding of layout meeting_row, in the form of the project's committed bindings.
 */
public final class MeetingRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivLocation;

  @NonNull
  public final TextView tvMeetingDay;

  @NonNull
  public final TextView tvMeetingLabel;

  @NonNull
  public final TextView tvMeetingLocation;

  @NonNull
  public final TextView tvMeetingTime;

  @NonNull
  public final TextView tvMeetingTitle;

  /**
   * Private, so every instance comes from bind with all six views found.
   */
  private MeetingRowBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivLocation,
      @NonNull TextView tvMeetingDay, @NonNull TextView tvMeetingLabel,
      @NonNull TextView tvMeetingLocation, @NonNull TextView tvMeetingTime,
      @NonNull TextView tvMeetingTitle) {
    this.rootView = rootView;
    this.ivLocation = ivLocation;
    this.tvMeetingDay = tvMeetingDay;
    this.tvMeetingLabel = tvMeetingLabel;
    this.tvMeetingLocation = tvMeetingLocation;
    this.tvMeetingTime = tvMeetingTime;
    this.tvMeetingTitle = tvMeetingTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MeetingRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MeetingRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the returned view is the row itself, then adds it by hand.
    // parent must not be null when attachToParent is true.
    View root = inflater.inflate(R.layout.meeting_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MeetingRowBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so the error after the block can name the view that was not
    // found.
    int id;
    // A break from this labelled block skips the return and falls through to the error.
    missingId: {
      id = R.id.iv_location;
      ImageView ivLocation = ViewBindings.findChildViewById(rootView, id);
      if (ivLocation == null) {
        break missingId;
      }

      id = R.id.tv_meeting_day;
      TextView tvMeetingDay = ViewBindings.findChildViewById(rootView, id);
      if (tvMeetingDay == null) {
        break missingId;
      }

      id = R.id.tv_meeting_label;
      TextView tvMeetingLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvMeetingLabel == null) {
        break missingId;
      }

      id = R.id.tv_meeting_location;
      TextView tvMeetingLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvMeetingLocation == null) {
        break missingId;
      }

      id = R.id.tv_meeting_time;
      TextView tvMeetingTime = ViewBindings.findChildViewById(rootView, id);
      if (tvMeetingTime == null) {
        break missingId;
      }

      id = R.id.tv_meeting_title;
      TextView tvMeetingTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvMeetingTitle == null) {
        break missingId;
      }

      // The root view must be a ConstraintLayout, or the cast throws.
      return new MeetingRowBinding((ConstraintLayout) rootView, ivLocation, tvMeetingDay,
          tvMeetingLabel, tvMeetingLocation, tvMeetingTime, tvMeetingTitle);
    }
    // Example: if the time view is absent, id still holds R.id.tv_meeting_time, and the message
    // carries that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
