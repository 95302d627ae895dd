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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.brabevel.core.R;
import com.brabevel.core.map.views.helper_views.PTRLoader;
import com.brabevel.core.map.views.poi.PoiDetailsCarouselView;

/**
 * Binding for search_fragment: the search sheet of the map widget.
 */
public final class SearchFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View sheetBackground;

  @NonNull
  public final View dragHandle;

  @NonNull
  public final LinearLayout contentContainer;

  @NonNull
  public final ConstraintLayout searchHeader;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final ImageView searchIcon;

  @NonNull
  public final EditText searchEditText;

  @NonNull
  public final PTRLoader searchLoader;

  @NonNull
  public final HorizontalScrollView buildingFilterScrollView;

  @NonNull
  public final LinearLayout buildingFilterContainer;

  @NonNull
  public final RecyclerView categoriesRecyclerView;

  @NonNull
  public final TextView infoTextView;

  @NonNull
  public final FrameLayout searchResultsContainer;

  @NonNull
  public final ExpandableListView searchResultsListView;

  @NonNull
  public final FrameLayout collapsePoiGroup;

  @NonNull
  public final RecyclerView poiRecyclerView;

  @NonNull
  public final PoiDetailsCarouselView poiCarouselView;

  private SearchFragmentBinding(@NonNull FrameLayout rootView, @NonNull View sheetBackground, @NonNull View dragHandle, @NonNull LinearLayout contentContainer, @NonNull ConstraintLayout searchHeader, @NonNull ImageView backButton, @NonNull ImageView searchIcon, @NonNull EditText searchEditText, @NonNull PTRLoader searchLoader, @NonNull HorizontalScrollView buildingFilterScrollView, @NonNull LinearLayout buildingFilterContainer, @NonNull RecyclerView categoriesRecyclerView, @NonNull TextView infoTextView, @NonNull FrameLayout searchResultsContainer, @NonNull ExpandableListView searchResultsListView, @NonNull FrameLayout collapsePoiGroup, @NonNull RecyclerView poiRecyclerView, @NonNull PoiDetailsCarouselView poiCarouselView) {
    this.rootView = rootView;
    this.sheetBackground = sheetBackground;
    this.dragHandle = dragHandle;
    this.contentContainer = contentContainer;
    this.searchHeader = searchHeader;
    this.backButton = backButton;
    this.searchIcon = searchIcon;
    this.searchEditText = searchEditText;
    this.searchLoader = searchLoader;
    this.buildingFilterScrollView = buildingFilterScrollView;
    this.buildingFilterContainer = buildingFilterContainer;
    this.categoriesRecyclerView = categoriesRecyclerView;
    this.infoTextView = infoTextView;
    this.searchResultsContainer = searchResultsContainer;
    this.searchResultsListView = searchResultsListView;
    this.collapsePoiGroup = collapsePoiGroup;
    this.poiRecyclerView = poiRecyclerView;
    this.poiCarouselView = poiCarouselView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchFragmentBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent) {
    return inflate(inflater, parent, false);
  }

  @NonNull
  public static SearchFragmentBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.search_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.sheetBackground;
      View sheetBackground = ViewBindings.findChildViewById(rootView, id);
      if (sheetBackground == null) {
        break missingId;
      }

      id = R.id.dragHandle;
      View dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      id = R.id.contentContainer;
      LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.searchHeader;
      ConstraintLayout searchHeader = ViewBindings.findChildViewById(rootView, id);
      if (searchHeader == null) {
        break missingId;
      }

      id = R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.searchIcon;
      ImageView searchIcon = ViewBindings.findChildViewById(rootView, id);
      if (searchIcon == null) {
        break missingId;
      }

      id = R.id.searchEditText;
      EditText searchEditText = ViewBindings.findChildViewById(rootView, id);
      if (searchEditText == null) {
        break missingId;
      }

      id = R.id.searchLoader;
      PTRLoader searchLoader = ViewBindings.findChildViewById(rootView, id);
      if (searchLoader == null) {
        break missingId;
      }

      id = R.id.buildingFilterScrollView;
      HorizontalScrollView buildingFilterScrollView = ViewBindings.findChildViewById(rootView, id);
      if (buildingFilterScrollView == null) {
        break missingId;
      }

      id = R.id.buildingFilterContainer;
      LinearLayout buildingFilterContainer = ViewBindings.findChildViewById(rootView, id);
      if (buildingFilterContainer == null) {
        break missingId;
      }

      id = R.id.categoriesRecyclerView;
      RecyclerView categoriesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (categoriesRecyclerView == null) {
        break missingId;
      }

      id = R.id.infoTextView;
      TextView infoTextView = ViewBindings.findChildViewById(rootView, id);
      if (infoTextView == null) {
        break missingId;
      }

      id = R.id.searchResultsContainer;
      FrameLayout searchResultsContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchResultsContainer == null) {
        break missingId;
      }

      id = R.id.searchResultsListView;
      ExpandableListView searchResultsListView = ViewBindings.findChildViewById(rootView, id);
      if (searchResultsListView == null) {
        break missingId;
      }

      id = R.id.collapsePoiGroup;
      FrameLayout collapsePoiGroup = ViewBindings.findChildViewById(rootView, id);
      if (collapsePoiGroup == null) {
        break missingId;
      }

      id = R.id.poiRecyclerView;
      RecyclerView poiRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (poiRecyclerView == null) {
        break missingId;
      }

      id = R.id.poiCarouselView;
      PoiDetailsCarouselView poiCarouselView = ViewBindings.findChildViewById(rootView, id);
      if (poiCarouselView == null) {
        break missingId;
      }

      return new SearchFragmentBinding((FrameLayout) rootView, sheetBackground, dragHandle, contentContainer, searchHeader, backButton, searchIcon, searchEditText, searchLoader, buildingFilterScrollView, buildingFilterContainer, categoriesRecyclerView, infoTextView, searchResultsContainer, searchResultsListView, collapsePoiGroup, poiRecyclerView, poiCarouselView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
