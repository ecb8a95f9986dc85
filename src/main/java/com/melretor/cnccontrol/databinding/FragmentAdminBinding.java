/*
 * Exposes the views of the fragment_admin layout as typed final fields for the code that fills and
 * wires that screen. The inflate overloads inflate the layout and pass its root to bind. bind
 * finds 16 child views by id, takes the root itself as adminRoot, and calls the private
 * constructor only if every lookup succeeds. The first id that finds nothing stops the search and
 * is thrown as a NullPointerException with that resource's name. A built instance only holds these
 * fixed references.
 */
package com.melretor.cnccontrol.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.melretor.cnccontrol.R;

/**
 * getRoot, from ViewBinding, returns the same root that the adminRoot field holds.
 */
public final class FragmentAdminBinding implements ViewBinding {
  /**
   * This field and adminRoot are filled with the same cast root.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView adminGreeting;

  @NonNull
  public final NestedScrollView adminRoot;

  @NonNull
  public final TextView adminSyncStatus;

  @NonNull
  public final TextView adminUserName;

  @NonNull
  public final TextView adminUserRole;

  @NonNull
  public final MaterialCardView cardAbout;

  @NonNull
  public final MaterialCardView cardCloud;

  @NonNull
  public final MaterialCardView cardMachines;

  @NonNull
  public final MaterialCardView cardParts;

  @NonNull
  public final MaterialCardView cardReport;

  @NonNull
  public final MaterialCardView cardSecurity;

  @NonNull
  public final MaterialCardView cardTools;

  @NonNull
  public final MaterialCardView cardUsers;

  @NonNull
  public final TextView statMachines;

  @NonNull
  public final TextView statParts;

  @NonNull
  public final TextView statTools;

  @NonNull
  public final TextView statUsers;

  /**
   * Private, so bind is the only way to create an instance and every view argument has already
   * been checked for null. Parameters are matched by position. The eight MaterialCardView
   * arguments in a row are easy to swap without a compile error, which would attach the wrong card
   * to a field.
   */
  private FragmentAdminBinding(@NonNull NestedScrollView rootView, @NonNull TextView adminGreeting,
      @NonNull NestedScrollView adminRoot, @NonNull TextView adminSyncStatus,
      @NonNull TextView adminUserName, @NonNull TextView adminUserRole,
      @NonNull MaterialCardView cardAbout, @NonNull MaterialCardView cardCloud,
      @NonNull MaterialCardView cardMachines, @NonNull MaterialCardView cardParts,
      @NonNull MaterialCardView cardReport, @NonNull MaterialCardView cardSecurity,
      @NonNull MaterialCardView cardTools, @NonNull MaterialCardView cardUsers,
      @NonNull TextView statMachines, @NonNull TextView statParts, @NonNull TextView statTools,
      @NonNull TextView statUsers) {
    this.rootView = rootView;
    this.adminGreeting = adminGreeting;
    this.adminRoot = adminRoot;
    this.adminSyncStatus = adminSyncStatus;
    this.adminUserName = adminUserName;
    this.adminUserRole = adminUserRole;
    this.cardAbout = cardAbout;
    this.cardCloud = cardCloud;
    this.cardMachines = cardMachines;
    this.cardParts = cardParts;
    this.cardReport = cardReport;
    this.cardSecurity = cardSecurity;
    this.cardTools = cardTools;
    this.cardUsers = cardUsers;
    this.statMachines = statMachines;
    this.statParts = statParts;
    this.statTools = statTools;
    this.statUsers = statUsers;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAdminBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root is neither attached nor given parent layout params, so the caller
    // adds getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAdminBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching and makes it return the layout root rather than the
    // parent, while the parent still supplies layout params.
    View root = inflater.inflate(R.layout.fragment_admin, parent, false);
    // Passing true with a null parent throws a NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the optional attach, so a missing view throws while the root is already
    // inside the parent.
    return bind(root);
  }

  @NonNull
  public static FragmentAdminBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing id is reported.
    int id;
    // Every null check breaks to the throw below with id still set to the failing lookup. The
    // return inside the block is the only path that skips the throw.
    missingId: {
      id = R.id.adminGreeting;
      TextView adminGreeting = ViewBindings.findChildViewById(rootView, id);
      if (adminGreeting == null) {
        break missingId;
      }

      // The cast happens after the adminGreeting lookup. If that view is missing, the
      // NullPointerException comes before a non-NestedScrollView root would raise
      // ClassCastException. adminRoot is the root itself and is never looked up.
      NestedScrollView adminRoot = (NestedScrollView) rootView;

      id = R.id.adminSyncStatus;
      TextView adminSyncStatus = ViewBindings.findChildViewById(rootView, id);
      if (adminSyncStatus == null) {
        break missingId;
      }

      id = R.id.adminUserName;
      TextView adminUserName = ViewBindings.findChildViewById(rootView, id);
      if (adminUserName == null) {
        break missingId;
      }

      id = R.id.adminUserRole;
      TextView adminUserRole = ViewBindings.findChildViewById(rootView, id);
      if (adminUserRole == null) {
        break missingId;
      }

      // The eight card lookups run in field order, and each has its own id assignment so that a
      // failure reports that exact card.
      id = R.id.cardAbout;
      MaterialCardView cardAbout = ViewBindings.findChildViewById(rootView, id);
      if (cardAbout == null) {
        break missingId;
      }

      id = R.id.cardCloud;
      MaterialCardView cardCloud = ViewBindings.findChildViewById(rootView, id);
      if (cardCloud == null) {
        break missingId;
      }

      id = R.id.cardMachines;
      MaterialCardView cardMachines = ViewBindings.findChildViewById(rootView, id);
      if (cardMachines == null) {
        break missingId;
      }

      id = R.id.cardParts;
      MaterialCardView cardParts = ViewBindings.findChildViewById(rootView, id);
      if (cardParts == null) {
        break missingId;
      }

      id = R.id.cardReport;
      MaterialCardView cardReport = ViewBindings.findChildViewById(rootView, id);
      if (cardReport == null) {
        break missingId;
      }

      id = R.id.cardSecurity;
      MaterialCardView cardSecurity = ViewBindings.findChildViewById(rootView, id);
      if (cardSecurity == null) {
        break missingId;
      }

      id = R.id.cardTools;
      MaterialCardView cardTools = ViewBindings.findChildViewById(rootView, id);
      if (cardTools == null) {
        break missingId;
      }

      id = R.id.cardUsers;
      MaterialCardView cardUsers = ViewBindings.findChildViewById(rootView, id);
      if (cardUsers == null) {
        break missingId;
      }

      id = R.id.statMachines;
      TextView statMachines = ViewBindings.findChildViewById(rootView, id);
      if (statMachines == null) {
        break missingId;
      }

      id = R.id.statParts;
      TextView statParts = ViewBindings.findChildViewById(rootView, id);
      if (statParts == null) {
        break missingId;
      }

      id = R.id.statTools;
      TextView statTools = ViewBindings.findChildViewById(rootView, id);
      if (statTools == null) {
        break missingId;
      }

      id = R.id.statUsers;
      TextView statUsers = ViewBindings.findChildViewById(rootView, id);
      if (statUsers == null) {
        break missingId;
      }

      // The root is cast again for the private field, giving the same object already cast into
      // adminRoot.
      return new FragmentAdminBinding((NestedScrollView) rootView, adminGreeting, adminRoot,
          adminSyncStatus, adminUserName, adminUserRole, cardAbout, cardCloud, cardMachines,
          cardParts, cardReport, cardSecurity, cardTools, cardUsers, statMachines, statParts,
          statTools, statUsers);
    }
    // getResourceName gives the full package, type and entry name of the failing id. For example,
    // if only statUsers is missing, all 15 earlier lookups succeed, id stays R.id.statUsers, and
    // the message ends with that entry's name.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers that handle failures from bind must expect a NullPointerException, not a resources
    // exception, for a layout that lacks one of these ids.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
