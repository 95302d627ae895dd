/*
 * Binds the search layout: a LinearLayout root holding the search bar, filter strip, categories
 * grid, result list, carousel and loader. inflate only inflates and leaves attaching to the
 * caller. bind checks fifteen child ids in a fixed order and throws at the first absent one. The
 * root is exposed three ways, through getRoot, getRootLayout and the searchViewRoot field, and all
 * three are the same object.
 */
package com.brabevel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brabevel.core.R;
import com.brabevel.core.map.views.helper_views.PTRLoader;
import com.brabevel.core.map.views.poi.PoiDetailsCarouselView;

public final class SearchViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Filled from the snake_case id categories_grid, so the field name and the id differ.
   */
  @NonNull
  public final RecyclerView categoriesGrid;

  @NonNull
  public final FrameLayout collapsePoiGroup;

  @NonNull
  public final ImageView collapseSearchViewImg;

  /**
   * bind requires this view like every other child, so the layout must always contain it.
   */
  @NonNull
  public final PoiDetailsCarouselView poiDetailsCarouselView;

  @NonNull
  public final HorizontalScrollView searchFiltersHorizontalScrollView;

  @NonNull
  public final LinearLayout searchFiltersLayout;

  @NonNull
  public final LinearLayout searchLayoutContainer;

  @NonNull
  public final View searchFragmentHandle;

  @NonNull
  public final FrameLayout searchListParent;

  /**
   * Despite its name, this holds an ExpandableListView looked up under the searchRecyclerView id;
   * the RecyclerView is categoriesGrid.
   */
  @NonNull
  public final ExpandableListView searchRecyclerView;

  /**
   * Not a child: bind fills it by casting the root, so it is the same view as rootView.
   */
  @NonNull
  public final LinearLayout searchViewRoot;

  @NonNull
  public final ConstraintLayout searchViewBarLayout;

  @NonNull
  public final EditText searchViewEt;

  @NonNull
  public final PTRLoader searchViewLoader;

  @NonNull
  public final TextView searchViewMessageTv;

  @NonNull
  public final ImageView searchViewRightImg;

  /**
   * The parameter order differs from the field order in the body, and searchViewRoot is the eighth
   * parameter. A new view must be added at the same position here and in the call at the end of
   * bind.
   */
  private SearchViewBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView categoriesGrid,
      @NonNull FrameLayout collapsePoiGroup, @NonNull ImageView collapseSearchViewImg,
      @NonNull PoiDetailsCarouselView poiDetailsCarouselView,
      @NonNull HorizontalScrollView searchFiltersHorizontalScrollView,
      @NonNull LinearLayout searchFiltersLayout, @NonNull LinearLayout searchViewRoot,
      @NonNull View searchFragmentHandle, @NonNull LinearLayout searchLayoutContainer,
      @NonNull FrameLayout searchListParent, @NonNull ExpandableListView searchRecyclerView,
      @NonNull ConstraintLayout searchViewBarLayout, @NonNull EditText searchViewEt,
      @NonNull PTRLoader searchViewLoader, @NonNull TextView searchViewMessageTv,
      @NonNull ImageView searchViewRightImg) {
    this.rootView = rootView;
    this.categoriesGrid = categoriesGrid;
    this.collapsePoiGroup = collapsePoiGroup;
    this.collapseSearchViewImg = collapseSearchViewImg;
    this.poiDetailsCarouselView = poiDetailsCarouselView;
    this.searchFiltersHorizontalScrollView = searchFiltersHorizontalScrollView;
    this.searchFiltersLayout = searchFiltersLayout;
    this.searchLayoutContainer = searchLayoutContainer;
    this.searchFragmentHandle = searchFragmentHandle;
    this.searchListParent = searchListParent;
    this.searchRecyclerView = searchRecyclerView;
    this.searchViewRoot = searchViewRoot;
    this.searchViewBarLayout = searchViewBarLayout;
    this.searchViewEt = searchViewEt;
    this.searchViewLoader = searchViewLoader;
    this.searchViewMessageTv = searchViewMessageTv;
    this.searchViewRightImg = searchViewRightImg;
  }

  /**
   * Same object as getRoot, typed as LinearLayout.
   */
  @NonNull
  public LinearLayout getRootLayout() {
    return rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * parent may be null and is used only to build the root's layout params. The root is not added
   * to it, so the caller must attach the returned root.
   */
  @NonNull
  public static SearchViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    View root = inflater.inflate(R.layout.search_view, parent, false);
    return bind(root);
  }

  @NonNull
  private static SearchViewBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so the code after the block can name the absent view.
    int id;
    missingId: {
      id = R.id.categories_grid;
      // Generic inference casts the result on assignment. A view of another class under this id
      // throws ClassCastException rather than breaking out of the block.
      RecyclerView categoriesGrid = ViewBindings.findChildViewById(rootView, id);
      if (categoriesGrid == null) {
        break missingId;
      }

      id = R.id.collapsePoiGroup;
      FrameLayout collapsePoiGroup = ViewBindings.findChildViewById(rootView, id);
      if (collapsePoiGroup == null) {
        break missingId;
      }

      id = R.id.collapseSearchViewImg;
      ImageView collapseSearchViewImg = ViewBindings.findChildViewById(rootView, id);
      if (collapseSearchViewImg == null) {
        break missingId;
      }

      id = R.id.poiDetailsCarouselView;
      PoiDetailsCarouselView poiDetailsCarouselView = ViewBindings.findChildViewById(rootView, id);
      if (poiDetailsCarouselView == null) {
        break missingId;
      }

      id = R.id.searchFiltersHorizontalScrollView;
      HorizontalScrollView searchFiltersHorizontalScrollView = ViewBindings.findChildViewById(rootView, id);
      if (searchFiltersHorizontalScrollView == null) {
        break missingId;
      }

      id = R.id.searchFiltersLayout;
      LinearLayout searchFiltersLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchFiltersLayout == null) {
        break missingId;
      }

      // The cast sits between lookups. A root that is not a LinearLayout throws ClassCastException
      // here, after six lookups have already succeeded.
      LinearLayout searchViewRoot = (LinearLayout) rootView;

      id = R.id.searchFragmentHandle;
      // Typed as plain View, so any view class under this id is accepted.
      View searchFragmentHandle = ViewBindings.findChildViewById(rootView, id);
      if (searchFragmentHandle == null) {
        break missingId;
      }

      id = R.id.searchLayoutContainer;
      LinearLayout searchLayoutContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchLayoutContainer == null) {
        break missingId;
      }

      // Another snake_case id: search_list_parent fills the searchListParent field.
      id = R.id.search_list_parent;
      FrameLayout searchListParent = ViewBindings.findChildViewById(rootView, id);
      if (searchListParent == null) {
        break missingId;
      }

      id = R.id.searchRecyclerView;
      ExpandableListView searchRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (searchRecyclerView == null) {
        break missingId;
      }

      id = R.id.searchViewBarLayout;
      ConstraintLayout searchViewBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchViewBarLayout == null) {
        break missingId;
      }

      id = R.id.searchViewEt;
      // Only an EditText or one of its subclasses under this id passes the assignment cast.
      EditText searchViewEt = ViewBindings.findChildViewById(rootView, id);
      if (searchViewEt == null) {
        break missingId;
      }

      id = R.id.searchViewLoader;
      PTRLoader searchViewLoader = ViewBindings.findChildViewById(rootView, id);
      if (searchViewLoader == null) {
        break missingId;
      }

      id = R.id.searchViewMessageTv;
      TextView searchViewMessageTv = ViewBindings.findChildViewById(rootView, id);
      if (searchViewMessageTv == null) {
        break missingId;
      }

      id = R.id.searchViewRightImg;
      ImageView searchViewRightImg = ViewBindings.findChildViewById(rootView, id);
      if (searchViewRightImg == null) {
        break missingId;
      }

      // searchViewRoot is passed twice: first as the root, and eighth as the field of the same
      // name.
      return new SearchViewBinding(searchViewRoot, categoriesGrid, collapsePoiGroup,
          collapseSearchViewImg, poiDetailsCarouselView, searchFiltersHorizontalScrollView,
          searchFiltersLayout, searchViewRoot, searchFragmentHandle, searchLayoutContainer,
          searchListParent, searchRecyclerView, searchViewBarLayout, searchViewEt, searchViewLoader,
          searchViewMessageTv, searchViewRightImg);
    }
    // Reached only through a break. getResourceName maps the stored id to its resource name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
