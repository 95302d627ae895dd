/*
 * Binds the navigation footer layout: a ConstraintLayout holding a cancel CardView, its label, and
 * TextViews for distance and poiNameText. inflate builds the layout and adds it to the parent.
 * bind then looks up the four children in order and throws at the first absent one, so a returned
 * binding always has every field filled.
 */
package com.brabevel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brabevel.core.R;

public final class NavigationFooterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView cancelButton;

  @NonNull
  public final TextView cancelText;

  @NonNull
  public final TextView distanceText;

  @NonNull
  public final TextView poiNameText;

  private NavigationFooterBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cancelButton, @NonNull TextView cancelText,
      @NonNull TextView distanceText, @NonNull TextView poiNameText) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.cancelText = cancelText;
    this.distanceText = distanceText;
    this.poiNameText = poiNameText;
  }

  /**
   * Returns the same object as getRoot, typed as ConstraintLayout so callers need no cast.
   */
  @NonNull
  public ConstraintLayout getRootLayout() {
    return rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static NavigationFooterBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Inflated against parent so the root gets that parent's layout params, then appended to it as
    // the last child.
    View root = inflater.inflate(R.layout.view_navigation_footer, parent, false);
    parent.addView(root);
    return bind(root);
  }

  @NonNull
  private static NavigationFooterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The ids differ from the field names; for example, navigationFooterCancelBtn fills
      // cancelButton. Renaming a field therefore does not change which id is looked up.
      id = R.id.navigationFooterCancelBtn;
      CardView cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.navigationFooterCancelTxt;
      TextView cancelText = ViewBindings.findChildViewById(rootView, id);
      if (cancelText == null) {
        break missingId;
      }

      id = R.id.navigationFooterDistanceTv;
      // Generic inference casts the result on assignment. A non-TextView under this id throws
      // ClassCastException rather than taking the null branch.
      TextView distanceText = ViewBindings.findChildViewById(rootView, id);
      if (distanceText == null) {
        break missingId;
      }

      id = R.id.navigationFooterPoiNameTv;
      TextView poiNameText = ViewBindings.findChildViewById(rootView, id);
      if (poiNameText == null) {
        break missingId;
      }

      // The root is cast only after all four lookups succeed. A root of another class throws
      // ClassCastException here.
      return new NavigationFooterBinding((ConstraintLayout) rootView, cancelButton, cancelText,
          distanceText, poiNameText);
    }
    // Reached only through a break, with id still holding the absent view's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
