/*
 * Binds the views of the fragment_admin_parts layout: an add button, an empty-state text, a list
 * and the coordinator root. inflate creates the tree and passes it to bind, which resolves each
 * child by id and fails fast on the first one missing.
 */
package com.melretor.cnccontrol.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.melretor.cnccontrol.R;

public final class FragmentAdminPartsBinding implements ViewBinding {
  /**
   * Holds the same object as partsRoot and backs getRoot.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ExtendedFloatingActionButton addPartFab;

  @NonNull
  public final TextView partsEmpty;

  @NonNull
  public final RecyclerView partsList;

  @NonNull
  public final CoordinatorLayout partsRoot;

  private FragmentAdminPartsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ExtendedFloatingActionButton addPartFab, @NonNull TextView partsEmpty,
      @NonNull RecyclerView partsList, @NonNull CoordinatorLayout partsRoot) {
    this.rootView = rootView;
    this.addPartFab = addPartFab;
    this.partsEmpty = partsEmpty;
    this.partsList = partsList;
    this.partsRoot = partsRoot;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAdminPartsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAdminPartsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false gives the root the parent's layout params; addView then
    // attaches it, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_admin_parts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAdminPartsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // A lookup that returns null breaks here with id still naming that view, so the constructor
    // below is never reached.
    missingId: {
      id = R.id.addPartFab;
      ExtendedFloatingActionButton addPartFab = ViewBindings.findChildViewById(rootView, id);
      if (addPartFab == null) {
        break missingId;
      }

      id = R.id.partsEmpty;
      TextView partsEmpty = ViewBindings.findChildViewById(rootView, id);
      if (partsEmpty == null) {
        break missingId;
      }

      id = R.id.partsList;
      RecyclerView partsList = ViewBindings.findChildViewById(rootView, id);
      if (partsList == null) {
        break missingId;
      }

      // partsRoot is the root itself; a root that is not a CoordinatorLayout makes this cast throw
      // ClassCastException.
      CoordinatorLayout partsRoot = (CoordinatorLayout) rootView;

      return new FragmentAdminPartsBinding((CoordinatorLayout) rootView, addPartFab, partsEmpty,
          partsList, partsRoot);
    }
    // Only the first missing id is resolved to its resource name and reported, in the order
    // addPartFab, partsEmpty, partsList.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
