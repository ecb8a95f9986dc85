/*
 * Binds the views of the fragment_admin_machines layout: an add button, an empty-state text, a
 * list and the coordinator root. inflate builds the tree and passes it to bind, and bind resolves
 * each child by id, throwing on the first one that is missing.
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

public final class FragmentAdminMachinesBinding implements ViewBinding {
  /**
   * Holds the same object as machinesRoot and backs getRoot.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ExtendedFloatingActionButton addMachineFab;

  @NonNull
  public final TextView machinesEmpty;

  @NonNull
  public final RecyclerView machinesList;

  @NonNull
  public final CoordinatorLayout machinesRoot;

  private FragmentAdminMachinesBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ExtendedFloatingActionButton addMachineFab, @NonNull TextView machinesEmpty,
      @NonNull RecyclerView machinesList, @NonNull CoordinatorLayout machinesRoot) {
    this.rootView = rootView;
    this.addMachineFab = addMachineFab;
    this.machinesEmpty = machinesEmpty;
    this.machinesList = machinesList;
    this.machinesRoot = machinesRoot;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAdminMachinesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAdminMachinesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving the parent with attach set to false lets the inflater create matching layout params;
    // the actual attach is the addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_admin_machines, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAdminMachinesBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // id is updated before each lookup, so on a break it identifies the missing view for the
    // message below.
    missingId: {
      id = R.id.addMachineFab;
      ExtendedFloatingActionButton addMachineFab = ViewBindings.findChildViewById(rootView, id);
      if (addMachineFab == null) {
        break missingId;
      }

      id = R.id.machinesEmpty;
      TextView machinesEmpty = ViewBindings.findChildViewById(rootView, id);
      if (machinesEmpty == null) {
        break missingId;
      }

      id = R.id.machinesList;
      RecyclerView machinesList = ViewBindings.findChildViewById(rootView, id);
      if (machinesList == null) {
        break missingId;
      }

      // The root doubles as machinesRoot; any root type other than CoordinatorLayout throws
      // ClassCastException here, after all three children were found.
      CoordinatorLayout machinesRoot = (CoordinatorLayout) rootView;

      return new FragmentAdminMachinesBinding((CoordinatorLayout) rootView, addMachineFab,
          machinesEmpty, machinesList, machinesRoot);
    }
    // Reports only the first absent view in the order addMachineFab, machinesEmpty, machinesList.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
