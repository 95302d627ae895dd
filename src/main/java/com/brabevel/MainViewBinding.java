package com.brabevel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.brabevel.core.R;

/**
 * Binding for main_view: the current direction row of the navigation header.
 */
public final class MainViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView directionIcon;

  @NonNull
  public final TextView directionMessage;

  @NonNull
  public final TextView distanceLeftToReachNextNode;

  private MainViewBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView directionIcon, @NonNull TextView directionMessage, @NonNull TextView distanceLeftToReachNextNode) {
    this.rootView = rootView;
    this.directionIcon = directionIcon;
    this.directionMessage = directionMessage;
    this.distanceLeftToReachNextNode = distanceLeftToReachNextNode;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainViewBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent) {
    return inflate(inflater, parent, false);
  }

  @NonNull
  public static MainViewBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.main_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.directionIcon;
      ImageView directionIcon = ViewBindings.findChildViewById(rootView, id);
      if (directionIcon == null) {
        break missingId;
      }

      id = R.id.directionMessage;
      TextView directionMessage = ViewBindings.findChildViewById(rootView, id);
      if (directionMessage == null) {
        break missingId;
      }

      id = R.id.distanceLeftToReachNextNode;
      TextView distanceLeftToReachNextNode = ViewBindings.findChildViewById(rootView, id);
      if (distanceLeftToReachNextNode == null) {
        break missingId;
      }

      return new MainViewBinding((ConstraintLayout) rootView, directionIcon, directionMessage, distanceLeftToReachNextNode);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
