/*
 * Binds the views of a map section into typed fields: a RelativeLayout holding a map container
 * with its empty-state view and a venue summary card. inflate builds the layout and passes its
 * root to bind, and bind can also wrap a root the caller already has. bind requires ten children,
 * looks them up by id in a fixed order, and throws with the resource name of the first one absent.
 * No field other than the private root is assigned from rootView itself, so the root is reachable
 * only through getRoot.
 */
package com.pritelor.pointr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pritelor.pointr.R;
import com.pritelor.pointr.presentation.features.PointrEmptyView;
import com.selbero.azimov.view.AzimovButton;
import com.selbero.azimov.view.FavoriteView;

/**
 * Fields are final and set once. The root is typed RelativeLayout, so getRoot returns that type.
 */
public final class SectionPointrMapBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout contentLines;

  @NonNull
  public final PointrEmptyView evMap;

  @NonNull
  public final AzimovButton fabNavigate;

  @NonNull
  public final FavoriteView favorite;

  @NonNull
  public final FrameLayout mapFragmentContainer;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final ImageView thumbnail;

  @NonNull
  public final TextView title;

  @NonNull
  public final RelativeLayout venueLayout;

  /**
   * Typed only as View, so any view class carrying view_expand satisfies bind.
   */
  @NonNull
  public final View viewExpand;

  /**
   * Reached only from bind, once all ten lookups have succeeded.
   */
  private SectionPointrMapBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout contentLines, @NonNull PointrEmptyView evMap,
      @NonNull AzimovButton fabNavigate, @NonNull FavoriteView favorite,
      @NonNull FrameLayout mapFragmentContainer, @NonNull TextView subtitle,
      @NonNull ImageView thumbnail, @NonNull TextView title, @NonNull RelativeLayout venueLayout,
      @NonNull View viewExpand) {
    this.rootView = rootView;
    this.contentLines = contentLines;
    this.evMap = evMap;
    this.fabNavigate = fabNavigate;
    this.favorite = favorite;
    this.mapFragmentContainer = mapFragmentContainer;
    this.subtitle = subtitle;
    this.thumbnail = thumbnail;
    this.title = title;
    this.venueLayout = venueLayout;
    this.viewExpand = viewExpand;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SectionPointrMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SectionPointrMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that bind receives this layout's root, not the parent. The parent
    // is still used to build layout params.
    View root = inflater.inflate(R.layout.section_pointr_map, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SectionPointrMapBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    // All ten lookups run before the root cast at the return, so a root of the wrong type is found
    // only after every child is present. With content_lines and title both missing, the message
    // names content_lines.
    missingId: {
      id = R.id.content_lines;
      RelativeLayout contentLines = ViewBindings.findChildViewById(rootView, id);
      if (contentLines == null) {
        break missingId;
      }

      id = R.id.ev_map;
      PointrEmptyView evMap = ViewBindings.findChildViewById(rootView, id);
      if (evMap == null) {
        break missingId;
      }

      id = R.id.fab_navigate;
      AzimovButton fabNavigate = ViewBindings.findChildViewById(rootView, id);
      if (fabNavigate == null) {
        break missingId;
      }

      id = R.id.favorite;
      FavoriteView favorite = ViewBindings.findChildViewById(rootView, id);
      if (favorite == null) {
        break missingId;
      }

      id = R.id.map_fragment_container;
      FrameLayout mapFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapFragmentContainer == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.thumbnail;
      ImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      // The title and subtitle ids are resolved only beneath rootView, so views with the same ids
      // elsewhere in the hierarchy do not match.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.venue_layout;
      RelativeLayout venueLayout = ViewBindings.findChildViewById(rootView, id);
      if (venueLayout == null) {
        break missingId;
      }

      id = R.id.view_expand;
      View viewExpand = ViewBindings.findChildViewById(rootView, id);
      if (viewExpand == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout throws ClassCastException here, not the missing-view
      // NullPointerException.
      return new SectionPointrMapBinding((RelativeLayout) rootView, contentLines, evMap, fabNavigate,
          favorite, mapFragmentContainer, subtitle, thumbnail, title, venueLayout, viewExpand);
    }
    // id holds the failed lookup's value, which getResourceName turns into the package:type/entry
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
