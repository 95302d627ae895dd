/*
 * Inflates or wraps brabevel_navigation_main_view and resolves its icon and two text views into
 * final fields. Besides the usual inflate overloads, its bind is called by
 * NavigationHeaderBinding.bind on the view found under R.id.mainView, so this layout can sit
 * nested in the navigation header. bind checks directionIcon, directionMessage and
 * distanceLeftToReachNextNode in that order and throws on the first one missing, naming its
 * resource.
 */
package com.brabevel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.brabevel.core.R;

/**
 * Holds typed references to the views of brabevel_navigation_main_view, the direction row of the navigation header.
 */
public final class MainViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView directionIcon;

  @NonNull
  public final TextView directionMessage;

  @NonNull
  public final TextView distanceLeftToReachNextNode;

  /**
   * Private; reached only from bind once all three lookups succeed.
   */
  private MainViewBinding(@NonNull LinearLayout rootView, @NonNull ImageView directionIcon, @NonNull TextView directionMessage, @NonNull TextView distanceLeftToReachNextNode) {
    this.rootView = rootView;
    this.directionIcon = directionIcon;
    this.directionMessage = directionMessage;
    this.distanceLeftToReachNextNode = distanceLeftToReachNextNode;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
    // The parent only supplies layout parameters; the caller (a list or fragment) attaches the view.
    return inflate(inflater, parent, false);
  }

  @NonNull
  public static MainViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Always inflated with attachToRoot false, so the returned view is this layout's root and
    // never the parent.
    View root = inflater.inflate(R.layout.brabevel_navigation_main_view, parent, false);
    if (attachToParent && parent != null) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainViewBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so after a break it still holds the one that failed.
    missingId: {
      id = R.id.directionIcon;
      // Looks only beneath rootView; the root itself is never matched.
      View directionIconView = ViewBindings.findChildViewById(rootView, id);
      if (directionIconView == null) {
        break missingId;
      }
      ImageView directionIcon = (ImageView) directionIconView;

      id = R.id.directionMessage;
      View directionMessageView = ViewBindings.findChildViewById(rootView, id);
      if (directionMessageView == null) {
        break missingId;
      }
      TextView directionMessage = (TextView) directionMessageView;

      id = R.id.distanceLeftToReachNextNode;
      View distanceLeftToReachNextNodeView = ViewBindings.findChildViewById(rootView, id);
      if (distanceLeftToReachNextNodeView == null) {
        break missingId;
      }
      TextView distanceLeftToReachNextNode = (TextView) distanceLeftToReachNextNodeView;

      // Because the root is cast here, the nested mainView must itself be a LinearLayout.
      return new MainViewBinding((LinearLayout) rootView, directionIcon, directionMessage, distanceLeftToReachNextNode);
    }
    // When reached from NavigationHeaderBinding.bind, this exception passes straight through it
    // and reports the nested view's id rather than mainView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
