/*
 * Binds the views of the fragment_admin_tools layout: an add button, an empty-state text, a list
 * and the coordinator root. inflate creates the tree and hands it to bind, which resolves each
 * child by id and throws on the first one that is missing.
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

public final class FragmentAdminToolsBinding implements ViewBinding {
  /**
   * Holds the same object as toolsRoot and backs getRoot.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ExtendedFloatingActionButton addToolFab;

  @NonNull
  public final TextView toolsEmpty;

  @NonNull
  public final RecyclerView toolsList;

  @NonNull
  public final CoordinatorLayout toolsRoot;

  private FragmentAdminToolsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ExtendedFloatingActionButton addToolFab, @NonNull TextView toolsEmpty,
      @NonNull RecyclerView toolsList, @NonNull CoordinatorLayout toolsRoot) {
    this.rootView = rootView;
    this.addToolFab = addToolFab;
    this.toolsEmpty = toolsEmpty;
    this.toolsList = toolsList;
    this.toolsRoot = toolsRoot;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAdminToolsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAdminToolsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given to the inflater only so the root gets matching layout params; the attach is
    // the addView below, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_admin_tools, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAdminToolsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // A null lookup breaks out of this block with id still set to that view, so the return inside
    // runs only when all three children exist.
    missingId: {
      id = R.id.addToolFab;
      ExtendedFloatingActionButton addToolFab = ViewBindings.findChildViewById(rootView, id);
      if (addToolFab == null) {
        break missingId;
      }

      id = R.id.toolsEmpty;
      TextView toolsEmpty = ViewBindings.findChildViewById(rootView, id);
      if (toolsEmpty == null) {
        break missingId;
      }

      id = R.id.toolsList;
      RecyclerView toolsList = ViewBindings.findChildViewById(rootView, id);
      if (toolsList == null) {
        break missingId;
      }

      // toolsRoot is the root itself; the cast throws ClassCastException if the layout's root is
      // not a CoordinatorLayout.
      CoordinatorLayout toolsRoot = (CoordinatorLayout) rootView;

      return new FragmentAdminToolsBinding((CoordinatorLayout) rootView, addToolFab, toolsEmpty,
          toolsList, toolsRoot);
    }
    // Reports only the first missing view in the order addToolFab, toolsEmpty, toolsList.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
