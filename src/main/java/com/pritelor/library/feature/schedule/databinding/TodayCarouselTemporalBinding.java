/*
 * Inflates or binds the today_carousel_temporal layout, a LinearLayout with a time text, a body
 * text and an ActionViewRow. inflate always inflates detached, adds the view to the parent itself
 * when asked, and then hands it to bind. bind finds the three views by id in order and throws a
 * NullPointerException that names the first id it cannot find.
 */
package com.pritelor.library.feature.schedule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pritelor.actions.integration.view.ActionViewRow;
import com.pritelor.library.feature.schedule.R;

/**
 * View binding of layout today_carousel_temporal, in the form of the project's committed bindings.
 */
public final class TodayCarouselTemporalBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView time;

  @NonNull
  public final TextView body;

  @NonNull
  public final ActionViewRow actionRow;

  private TodayCarouselTemporalBinding(@NonNull LinearLayout rootView, @NonNull TextView time, @NonNull TextView body, @NonNull ActionViewRow actionRow) {
    this.rootView = rootView;
    this.time = time;
    this.body = body;
    this.actionRow = actionRow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TodayCarouselTemporalBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the layout's root layout_ attributes have no parent to resolve against,
    // so the caller must set layout params when adding the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TodayCarouselTemporalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.today_carousel_temporal, parent, false);
    // attachToParent true needs a non-null parent, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TodayCarouselTemporalBinding bind(@NonNull View rootView) {
    int id;
    // After a break, id holds the first missing one, because it is assigned before each lookup.
    missingId: {
      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      id = R.id.body;
      TextView body = ViewBindings.findChildViewById(rootView, id);
      if (body == null) {
        break missingId;
      }

      id = R.id.action_row;
      ActionViewRow actionRow = ViewBindings.findChildViewById(rootView, id);
      if (actionRow == null) {
        break missingId;
      }

      // The root cast is unchecked, so a root that is not a LinearLayout throws
      // ClassCastException.
      return new TodayCarouselTemporalBinding((LinearLayout) rootView, time, body, actionRow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
