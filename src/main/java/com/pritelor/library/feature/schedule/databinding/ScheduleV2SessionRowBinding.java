/*
 * Inflates or binds the schedule_v2_session_row layout and builds its nested bindings. The root
 * must be a LinearLayout holding ll_schedule_section_row_container and row_actions. Each of these
 * is handed to its own binding's bind, so the details and actions views are looked up inside those
 * containers rather than in the whole row. A missing id makes bind throw a NullPointerException
 * that names it.
 */
package com.pritelor.library.feature.schedule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pritelor.library.feature.schedule.R;

/**
 * View binding of layout schedule_v2_session_row, in the form of the project's committed bindings:
 * the row's details (ll_schedule_section_row_container) and its actions (row_actions) are bound
 * as their own bindings.
 */
public final class ScheduleV2SessionRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llScheduleSectionRowContainer;

  @NonNull
  public final ScheduleV2SessionRowDetailsBinding rowDetails;

  @NonNull
  public final ScheduleV2SessionRowActionsBinding rowActions;

  private ScheduleV2SessionRowBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llScheduleSectionRowContainer,
      @NonNull ScheduleV2SessionRowDetailsBinding rowDetails,
      @NonNull ScheduleV2SessionRowActionsBinding rowActions) {
    this.rootView = rootView;
    this.llScheduleSectionRowContainer = llScheduleSectionRowContainer;
    this.rowDetails = rowDetails;
    this.rowActions = rowActions;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScheduleV2SessionRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScheduleV2SessionRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated detached, so the parent only supplies layout params; the view
    // is added below when asked. attachToParent true needs a non-null parent, or addView throws.
    View root = inflater.inflate(R.layout.schedule_v2_session_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScheduleV2SessionRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.ll_schedule_section_row_container;
      LinearLayout llScheduleSectionRowContainer = ViewBindings.findChildViewById(rootView, id);
      if (llScheduleSectionRowContainer == null) {
        break missingId;
      }
      // The details binding is built before row_actions is checked. A view missing inside the
      // details container therefore throws from that binding first, naming its own id.
      ScheduleV2SessionRowDetailsBinding rowDetails = ScheduleV2SessionRowDetailsBinding.bind(llScheduleSectionRowContainer);

      id = R.id.row_actions;
      View rowActionsView = ViewBindings.findChildViewById(rootView, id);
      if (rowActionsView == null) {
        break missingId;
      }
      ScheduleV2SessionRowActionsBinding rowActions = ScheduleV2SessionRowActionsBinding.bind(rowActionsView);

      // The root cast is unchecked; any root that is not a LinearLayout throws ClassCastException.
      return new ScheduleV2SessionRowBinding((LinearLayout) rootView, llScheduleSectionRowContainer, rowDetails, rowActions);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
