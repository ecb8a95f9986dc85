/*
 * Wraps an inflated item_admin_user card and exposes its six child views as typed fields: four
 * TextViews and two MaterialButtons. Both inflate overloads funnel into bind, which checks each id
 * in turn. bind builds the instance only when all six resolve and throws on the first one that is
 * absent. bind can also be applied to a view inflated elsewhere, as long as that view's root is a
 * MaterialCardView.
 */
package com.melretor.cnccontrol.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.melretor.cnccontrol.R;

/* View binding for layout {@code item_admin_user}.
 */
public final class ItemAdminUserBinding implements ViewBinding {
  /**
   * Kept with its concrete type so that getRoot returns a MaterialCardView rather than a plain
   * View.
   */
  @NonNull
  private final MaterialCardView rootView;

  /**
   * The public fields are final and filled only by the constructor, which bind reaches only after
   * every lookup has returned non-null.
   */
  @NonNull
  public final TextView userBadge;

  @NonNull
  public final TextView userName;

  @NonNull
  public final MaterialButton userQrButton;

  @NonNull
  public final TextView userRole;

  @NonNull
  public final TextView userStatus;

  @NonNull
  public final MaterialButton userToggleButton;

  private ItemAdminUserBinding(@NonNull MaterialCardView rootView, @NonNull TextView userBadge,
      @NonNull TextView userName, @NonNull MaterialButton userQrButton,
      @NonNull TextView userRole, @NonNull TextView userStatus,
      @NonNull MaterialButton userToggleButton) {
    this.rootView = rootView;
    this.userBadge = userBadge;
    this.userName = userName;
    this.userQrButton = userQrButton;
    this.userRole = userRole;
    this.userStatus = userStatus;
    this.userToggleButton = userToggleButton;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAdminUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot is always false in the inflater call, so bind receives the item root itself
   * rather than the parent. The addView that follows runs only when attachToParent is true, and
   * parent must then be non-null.
   */
  @NonNull
  public static ItemAdminUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_admin_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAdminUserBinding bind(@NonNull View rootView) {
    // The last id assigned before a break identifies the missing view for the error message.
    int id;
    missingId: {
      id = R.id.userBadge;
      TextView userBadge = ViewBindings.findChildViewById(rootView, id);
      if (userBadge == null) {
        break missingId;
      }

      id = R.id.userName;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.userQrButton;
      MaterialButton userQrButton = ViewBindings.findChildViewById(rootView, id);
      if (userQrButton == null) {
        break missingId;
      }

      id = R.id.userRole;
      TextView userRole = ViewBindings.findChildViewById(rootView, id);
      if (userRole == null) {
        break missingId;
      }

      id = R.id.userStatus;
      TextView userStatus = ViewBindings.findChildViewById(rootView, id);
      if (userStatus == null) {
        break missingId;
      }

      id = R.id.userToggleButton;
      MaterialButton userToggleButton = ViewBindings.findChildViewById(rootView, id);
      if (userToggleButton == null) {
        break missingId;
      }

      return new ItemAdminUserBinding((MaterialCardView) rootView, userBadge, userName, userQrButton,
          userRole, userStatus, userToggleButton);
    }
    // If userQrButton were absent, userBadge and userName would already be found and id would hold
    // R.id.userQrButton. The exception text would then end with id/userQrButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
