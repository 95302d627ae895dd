/*
 * Binds an already inflated session-row actions view, a LinearLayout, to typed fields for its
 * divider and its ActionViewRow. The class has no inflate; the session row binding calls bind on
 * its row_actions child. bind looks the two ids up in order and throws a NullPointerException
 * naming the first one it cannot find.
 */
package com.pritelor.library.feature.schedule.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pritelor.actions.integration.view.ActionViewRow;
import com.pritelor.library.feature.schedule.R;

/**
 * View binding of a session row's actions in schedule_v2_session_row (its row_actions): the
 * divider and the action row.
 */
public final class ScheduleV2SessionRowActionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View dividerActionContainer;

  @NonNull
  public final ActionViewRow avrActionContainer;

  private ScheduleV2SessionRowActionsBinding(@NonNull LinearLayout rootView,
      @NonNull View dividerActionContainer, @NonNull ActionViewRow avrActionContainer) {
    this.rootView = rootView;
    this.dividerActionContainer = dividerActionContainer;
    this.avrActionContainer = avrActionContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScheduleV2SessionRowActionsBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block sends every failed lookup to the single throw below. id is set before
    // each lookup, so after a break it still holds the id that was not found.
    missingId: {
      id = R.id.divider_action_container;
      View dividerActionContainer = ViewBindings.findChildViewById(rootView, id);
      if (dividerActionContainer == null) {
        break missingId;
      }

      id = R.id.avr_action_container;
      ActionViewRow avrActionContainer = ViewBindings.findChildViewById(rootView, id);
      if (avrActionContainer == null) {
        break missingId;
      }

      // The cast of the root is unchecked, so a root of another type throws ClassCastException
      // rather than the missing-view error.
      return new ScheduleV2SessionRowActionsBinding((LinearLayout) rootView, dividerActionContainer, avrActionContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
