/*
 * Binds the details container of a session row to its thumbnail, title, subtitle, date and time
 * views. The class has no inflate; the session row binding builds it from its
 * ll_schedule_section_row_container view, which must be a LinearLayout. bind looks the five ids up
 * in a fixed order and stops at the first one it cannot find.
 */
package com.pritelor.library.feature.schedule.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pritelor.library.feature.schedule.R;

/**
 * View binding of a session row's details in schedule_v2_session_row (its
 * ll_schedule_section_row_container): thumbnail, title, subtitle, date and time.
 */
public final class ScheduleV2SessionRowDetailsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivSessionThumbnail;

  @NonNull
  public final TextView tvSessionTitle;

  @NonNull
  public final TextView tvSessionSubtitle;

  @NonNull
  public final TextView tvSessionDate;

  @NonNull
  public final TextView tvSessionTime;

  private ScheduleV2SessionRowDetailsBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivSessionThumbnail, @NonNull TextView tvSessionTitle,
      @NonNull TextView tvSessionSubtitle, @NonNull TextView tvSessionDate,
      @NonNull TextView tvSessionTime) {
    this.rootView = rootView;
    this.ivSessionThumbnail = ivSessionThumbnail;
    this.tvSessionTitle = tvSessionTitle;
    this.tvSessionSubtitle = tvSessionSubtitle;
    this.tvSessionDate = tvSessionDate;
    this.tvSessionTime = tvSessionTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScheduleV2SessionRowDetailsBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so after a break it holds the id that failed. For example, if
    // both the title and subtitle are absent, the error names tv_session_title, since that one is
    // checked first.
    missingId: {
      id = R.id.iv_session_thumbnail;
      ImageView ivSessionThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (ivSessionThumbnail == null) {
        break missingId;
      }

      id = R.id.tv_session_title;
      TextView tvSessionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSessionTitle == null) {
        break missingId;
      }

      id = R.id.tv_session_subtitle;
      TextView tvSessionSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSessionSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_session_date;
      TextView tvSessionDate = ViewBindings.findChildViewById(rootView, id);
      if (tvSessionDate == null) {
        break missingId;
      }

      id = R.id.tv_session_time;
      TextView tvSessionTime = ViewBindings.findChildViewById(rootView, id);
      if (tvSessionTime == null) {
        break missingId;
      }

      // The root cast is unchecked, so a container of another type throws ClassCastException
      // instead of the missing-view error.
      return new ScheduleV2SessionRowDetailsBinding((LinearLayout) rootView, ivSessionThumbnail,
          tvSessionTitle, tvSessionSubtitle, tvSessionDate, tvSessionTime);
    }
    // getResourceName turns the numeric id into its full resource name, so the message shows a
    // readable name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
