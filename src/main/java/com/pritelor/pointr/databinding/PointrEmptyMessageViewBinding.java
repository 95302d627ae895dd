/*
 * Binds the empty-message view, which lays out an image, title and subtitle texts, a button and a
 * progress bar in a ConstraintLayout root. The two inflate overloads inflate that layout and pass
 * the root to bind. bind looks up the five children by id in a fixed order, stops at the first one
 * it cannot find and reports it by resource name, and otherwise builds the binding with every view
 * present.
 */
package com.pritelor.pointr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pritelor.pointr.R;
import com.selbero.azimov.view.AzimovButton;
import com.selbero.azimov.view.AzimovImageView;
import com.selbero.azimov.view.AzimovTextView;

public final class PointrEmptyMessageViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AzimovButton btnEmptyView;

  @NonNull
  public final AzimovImageView ivEmptyView;

  @NonNull
  public final ProgressBar pbEmptyView;

  @NonNull
  public final AzimovTextView tvEmptyViewSubtitle;

  @NonNull
  public final AzimovTextView tvEmptyViewTitle;

  /**
   * Private, so a binding exists only through bind, with its five children non-null.
   */
  private PointrEmptyMessageViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull AzimovButton btnEmptyView, @NonNull AzimovImageView ivEmptyView,
      @NonNull ProgressBar pbEmptyView, @NonNull AzimovTextView tvEmptyViewSubtitle,
      @NonNull AzimovTextView tvEmptyViewTitle) {
    this.rootView = rootView;
    this.btnEmptyView = btnEmptyView;
    this.ivEmptyView = ivEmptyView;
    this.pbEmptyView = pbEmptyView;
    this.tvEmptyViewSubtitle = tvEmptyViewSubtitle;
    this.tvEmptyViewTitle = tvEmptyViewTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PointrEmptyMessageViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is left detached and its own layout attributes have no container to
    // produce layout params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PointrEmptyMessageViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is deferred to addView so that bind always receives the inflated root itself; had
    // the inflater attached it, inflate would have returned the parent instead.
    View root = inflater.inflate(R.layout.pointr_empty_message_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PointrEmptyMessageViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_empty_view;
      AzimovButton btnEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (btnEmptyView == null) {
        break missingId;
      }

      id = R.id.iv_empty_view;
      AzimovImageView ivEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (ivEmptyView == null) {
        break missingId;
      }

      // Lookups run in this order, so if both the progress bar and the title are missing, the
      // exception names the progress bar's id.
      id = R.id.pb_emptyView;
      ProgressBar pbEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (pbEmptyView == null) {
        break missingId;
      }

      id = R.id.tv_empty_view_subtitle;
      AzimovTextView tvEmptyViewSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyViewSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_empty_view_title;
      AzimovTextView tvEmptyViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyViewTitle == null) {
        break missingId;
      }

      // The root is cast here, after all lookups, so a root of another type passes every lookup
      // and then fails with ClassCastException.
      return new PointrEmptyMessageViewBinding((ConstraintLayout) rootView, btnEmptyView,
          ivEmptyView, pbEmptyView, tvEmptyViewSubtitle, tvEmptyViewTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
