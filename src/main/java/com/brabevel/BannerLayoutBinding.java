/*
 * Holds typed references to the views of the banner layout, whose root is a CardView. inflate
 * builds the layout from R.layout.banner_layout, adds it to the given parent and hands the root to
 * bind. bind looks up the nine required children by id in a fixed order. It either builds the
 * binding with all of them or throws at the first one that is absent. The constructor and bind are
 * private, so an instance can only come from inflate.
 */
package com.brabevel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brabevel.core.R;
import com.brabevel.core.map.views.helper_views.PTRLoader;

public final class BannerLayoutBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is the same object as banner, because bind passes the root for both.
   */
  @NonNull
  private final CardView rootView;

  /**
   * This is the root CardView itself, not a child. bind fills it by casting the root, so no id
   * lookup guards it.
   */
  @NonNull
  public final CardView banner;

  @NonNull
  public final TextView bannerAppNameText;

  @NonNull
  public final TextView bannerDescriptionText;

  @NonNull
  public final View bannerHeaderSeparator;

  @NonNull
  public final TextView bannerHeaderText;

  @NonNull
  public final ImageView bannerIcon;

  @NonNull
  public final CardView bannerIconContainer;

  @NonNull
  public final PTRLoader bannerIconLoader;

  @NonNull
  public final CardView bannerInstallButton;

  @NonNull
  public final TextView bannerInstallText;

  private BannerLayoutBinding(@NonNull CardView rootView, @NonNull CardView banner,
      @NonNull TextView bannerAppNameText, @NonNull TextView bannerDescriptionText,
      @NonNull View bannerHeaderSeparator, @NonNull TextView bannerHeaderText,
      @NonNull ImageView bannerIcon, @NonNull CardView bannerIconContainer,
      @NonNull PTRLoader bannerIconLoader, @NonNull CardView bannerInstallButton,
      @NonNull TextView bannerInstallText) {
    this.rootView = rootView;
    this.banner = banner;
    this.bannerAppNameText = bannerAppNameText;
    this.bannerDescriptionText = bannerDescriptionText;
    this.bannerHeaderSeparator = bannerHeaderSeparator;
    this.bannerHeaderText = bannerHeaderText;
    this.bannerIcon = bannerIcon;
    this.bannerIconContainer = bannerIconContainer;
    this.bannerIconLoader = bannerIconLoader;
    this.bannerInstallButton = bannerInstallButton;
    this.bannerInstallText = bannerInstallText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * parent must be non-null, because it is used twice: once to build the root's layout params and
   * once to attach the root.
   */
  @NonNull
  public static BannerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // attachToRoot is false, so the inflater only uses parent to create layout params, and addView
    // then appends the root as the parent's last child.
    View root = inflater.inflate(R.layout.banner_layout, parent, false);
    parent.addView(root);
    return bind(root);
  }

  @NonNull
  private static BannerLayoutBinding bind(@NonNull View rootView) {
    // This cast runs before any lookup. A root that is not a CardView fails here with
    // ClassCastException rather than with the missing-view exception below.
    CardView banner = (CardView) rootView;

    // Holds the id being looked up, so after a break it still names the view that was absent.
    int id;
    // Each failed lookup breaks out of this block. Success returns inside it, so the code after
    // the block runs only on failure.
    missingId: {
      id = R.id.bannerAppNameText;
      // findChildViewById is generic, so the result is cast to TextView on assignment. A view of
      // another class under this id throws ClassCastException instead of taking the null branch.
      TextView bannerAppNameText = ViewBindings.findChildViewById(rootView, id);
      if (bannerAppNameText == null) {
        break missingId;
      }

      id = R.id.bannerDescriptionText;
      TextView bannerDescriptionText = ViewBindings.findChildViewById(rootView, id);
      if (bannerDescriptionText == null) {
        break missingId;
      }

      id = R.id.bannerHeaderSeparator;
      View bannerHeaderSeparator = ViewBindings.findChildViewById(rootView, id);
      if (bannerHeaderSeparator == null) {
        break missingId;
      }

      id = R.id.bannerHeaderText;
      TextView bannerHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (bannerHeaderText == null) {
        break missingId;
      }

      id = R.id.bannerIcon;
      ImageView bannerIcon = ViewBindings.findChildViewById(rootView, id);
      if (bannerIcon == null) {
        break missingId;
      }

      id = R.id.bannerIconContainer;
      CardView bannerIconContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerIconContainer == null) {
        break missingId;
      }

      id = R.id.bannerIconLoader;
      PTRLoader bannerIconLoader = ViewBindings.findChildViewById(rootView, id);
      if (bannerIconLoader == null) {
        break missingId;
      }

      id = R.id.bannerInstallButton;
      CardView bannerInstallButton = ViewBindings.findChildViewById(rootView, id);
      if (bannerInstallButton == null) {
        break missingId;
      }

      id = R.id.bannerInstallText;
      TextView bannerInstallText = ViewBindings.findChildViewById(rootView, id);
      if (bannerInstallText == null) {
        break missingId;
      }

      // The root is cast again and passed as both rootView and banner.
      return new BannerLayoutBinding((CardView) rootView, banner, bannerAppNameText,
          bannerDescriptionText, bannerHeaderSeparator, bannerHeaderText, bannerIcon,
          bannerIconContainer, bannerIconLoader, bannerInstallButton, bannerInstallText);
    }
    // Converts the numeric id of the first absent view into its resource name, so the message says
    // which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view ends in NullPointerException, so callers never receive a partly filled
    // binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
