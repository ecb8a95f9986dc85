/*
 * Binds the views of the fragment_admin_users layout: an add button, an empty-state text, a list
 * and the coordinator root. inflate creates the tree and hands it to bind, which resolves each
 * child by id and fails on the first one absent.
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

public final class FragmentAdminUsersBinding implements ViewBinding {
  /**
   * Same object as usersRoot; held so getRoot can return the CoordinatorLayout type.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ExtendedFloatingActionButton addUserFab;

  @NonNull
  public final TextView usersEmpty;

  @NonNull
  public final RecyclerView usersList;

  @NonNull
  public final CoordinatorLayout usersRoot;

  private FragmentAdminUsersBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ExtendedFloatingActionButton addUserFab, @NonNull TextView usersEmpty,
      @NonNull RecyclerView usersList, @NonNull CoordinatorLayout usersRoot) {
    this.rootView = rootView;
    this.addUserFab = addUserFab;
    this.usersEmpty = usersEmpty;
    this.usersList = usersList;
    this.usersRoot = usersRoot;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAdminUsersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAdminUsersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but without attaching gives the root the parent's layout params;
    // addView then attaches it, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_admin_users, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAdminUsersBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Each null lookup breaks here with id still naming the missing view, which skips the
    // constructor.
    missingId: {
      id = R.id.addUserFab;
      ExtendedFloatingActionButton addUserFab = ViewBindings.findChildViewById(rootView, id);
      if (addUserFab == null) {
        break missingId;
      }

      id = R.id.usersEmpty;
      TextView usersEmpty = ViewBindings.findChildViewById(rootView, id);
      if (usersEmpty == null) {
        break missingId;
      }

      id = R.id.usersList;
      RecyclerView usersList = ViewBindings.findChildViewById(rootView, id);
      if (usersList == null) {
        break missingId;
      }

      // usersRoot is the root itself, and the cast throws ClassCastException when the layout's
      // root is not a CoordinatorLayout.
      CoordinatorLayout usersRoot = (CoordinatorLayout) rootView;

      return new FragmentAdminUsersBinding((CoordinatorLayout) rootView, addUserFab, usersEmpty,
          usersList, usersRoot);
    }
    // Only the first missing view in lookup order is named; if addUserFab is absent, the others
    // are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
