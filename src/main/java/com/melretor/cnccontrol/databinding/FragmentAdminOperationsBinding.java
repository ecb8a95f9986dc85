/*
 * Binds the views of the fragment_admin_operations layout: an add button, an empty-state text, a
 * list, a part-name text and the coordinator root. inflate creates the tree and hands it to bind,
 * which finds each required child by id and throws NullPointerException naming the first one it
 * cannot find. A binding is built only once every child has been found.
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

public final class FragmentAdminOperationsBinding implements ViewBinding {
  /**
   * Same object as operationsRoot; kept separately so getRoot can satisfy ViewBinding.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ExtendedFloatingActionButton addOperationFab;

  @NonNull
  public final TextView operationsEmpty;

  @NonNull
  public final RecyclerView operationsList;

  @NonNull
  public final TextView operationsPartName;

  @NonNull
  public final CoordinatorLayout operationsRoot;

  private FragmentAdminOperationsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ExtendedFloatingActionButton addOperationFab, @NonNull TextView operationsEmpty,
      @NonNull RecyclerView operationsList, @NonNull TextView operationsPartName,
      @NonNull CoordinatorLayout operationsRoot) {
    this.rootView = rootView;
    this.addOperationFab = addOperationFab;
    this.operationsEmpty = operationsEmpty;
    this.operationsList = operationsList;
    this.operationsPartName = operationsPartName;
    this.operationsRoot = operationsRoot;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAdminOperationsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAdminOperationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater uses parent only to make layout params for the root; attaching happens
    // afterwards through addView, so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_admin_operations, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAdminOperationsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Each null result breaks out of this block, skipping the constructor, and leaves id set to
    // the view that was not found.
    missingId: {
      id = R.id.addOperationFab;
      ExtendedFloatingActionButton addOperationFab = ViewBindings.findChildViewById(rootView, id);
      if (addOperationFab == null) {
        break missingId;
      }

      id = R.id.operationsEmpty;
      TextView operationsEmpty = ViewBindings.findChildViewById(rootView, id);
      if (operationsEmpty == null) {
        break missingId;
      }

      id = R.id.operationsList;
      RecyclerView operationsList = ViewBindings.findChildViewById(rootView, id);
      if (operationsList == null) {
        break missingId;
      }

      // operationsPartName is a fourth required child, so a layout lacking it fails even when the
      // list and button are present.
      id = R.id.operationsPartName;
      TextView operationsPartName = ViewBindings.findChildViewById(rootView, id);
      if (operationsPartName == null) {
        break missingId;
      }

      // The root is reused as operationsRoot, and the cast throws ClassCastException if the
      // layout's root is not a CoordinatorLayout.
      CoordinatorLayout operationsRoot = (CoordinatorLayout) rootView;

      return new FragmentAdminOperationsBinding((CoordinatorLayout) rootView, addOperationFab,
          operationsEmpty, operationsList, operationsPartName, operationsRoot);
    }
    // The message names only the first missing view in lookup order; if operationsList and
    // operationsPartName are both absent, it names operationsList.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
