/*
 * Exposes the views of the fragment_admin_about layout as typed final fields. Either inflate
 * overload inflates the layout and passes its root to bind. bind looks up eight child views by id,
 * takes the root itself as aboutRoot, and builds the binding only if every lookup succeeds.
 * Otherwise it throws a NullPointerException naming the first missing id.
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

import com.google.android.material.button.MaterialButton;
import com.melretor.cnccontrol.R;

public final class FragmentAdminAboutBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView aboutCloudUrl;

  @NonNull
  public final TextView aboutDevice;

  @NonNull
  public final TextView aboutLastSync;

  @NonNull
  public final TextView aboutPackage;

  @NonNull
  public final MaterialButton aboutPrivacyButton;

  @NonNull
  public final NestedScrollView aboutRoot;

  @NonNull
  public final TextView aboutSupportEmail;

  @NonNull
  public final TextView aboutTitle;

  @NonNull
  public final TextView aboutVersion;

  /**
   * Private, so instances come only from bind after all nulls are ruled out. Arguments are
   * positional, so reordering views of the same type would still compile but would bind the wrong
   * fields.
   */
  private FragmentAdminAboutBinding(@NonNull NestedScrollView rootView,
      @NonNull TextView aboutCloudUrl, @NonNull TextView aboutDevice,
      @NonNull TextView aboutLastSync, @NonNull TextView aboutPackage,
      @NonNull MaterialButton aboutPrivacyButton, @NonNull NestedScrollView aboutRoot,
      @NonNull TextView aboutSupportEmail, @NonNull TextView aboutTitle,
      @NonNull TextView aboutVersion) {
    this.rootView = rootView;
    this.aboutCloudUrl = aboutCloudUrl;
    this.aboutDevice = aboutDevice;
    this.aboutLastSync = aboutLastSync;
    this.aboutPackage = aboutPackage;
    this.aboutPrivacyButton = aboutPrivacyButton;
    this.aboutRoot = aboutRoot;
    this.aboutSupportEmail = aboutSupportEmail;
    this.aboutTitle = aboutTitle;
    this.aboutVersion = aboutVersion;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    // Returns the same NestedScrollView reference as aboutRoot.
    return rootView;
  }

  @NonNull
  public static FragmentAdminAboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAdminAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params, while attachToRoot false keeps the return value the
    // layout root. The layout root is what bind must receive, and attaching happens below only if
    // requested.
    View root = inflater.inflate(R.layout.fragment_admin_about, parent, false);
    // attachToParent true with a null parent throws a NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAdminAboutBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing id is reported.
    int id;
    // A break leaves id holding the lookup that failed, and jumps to the throw. Only a full run
    // reaches the return.
    missingId: {
      id = R.id.aboutCloudUrl;
      TextView aboutCloudUrl = ViewBindings.findChildViewById(rootView, id);
      if (aboutCloudUrl == null) {
        break missingId;
      }

      id = R.id.aboutDevice;
      TextView aboutDevice = ViewBindings.findChildViewById(rootView, id);
      if (aboutDevice == null) {
        break missingId;
      }

      id = R.id.aboutLastSync;
      TextView aboutLastSync = ViewBindings.findChildViewById(rootView, id);
      if (aboutLastSync == null) {
        break missingId;
      }

      id = R.id.aboutPackage;
      TextView aboutPackage = ViewBindings.findChildViewById(rootView, id);
      if (aboutPackage == null) {
        break missingId;
      }

      id = R.id.aboutPrivacyButton;
      MaterialButton aboutPrivacyButton = ViewBindings.findChildViewById(rootView, id);
      if (aboutPrivacyButton == null) {
        break missingId;
      }

      // The root is cast only after five lookups. If one of those views is missing, the
      // NullPointerException is thrown before a wrong root type is detected. aboutRoot is the root
      // itself and is never looked up.
      NestedScrollView aboutRoot = (NestedScrollView) rootView;

      id = R.id.aboutSupportEmail;
      TextView aboutSupportEmail = ViewBindings.findChildViewById(rootView, id);
      if (aboutSupportEmail == null) {
        break missingId;
      }

      id = R.id.aboutTitle;
      TextView aboutTitle = ViewBindings.findChildViewById(rootView, id);
      if (aboutTitle == null) {
        break missingId;
      }

      id = R.id.aboutVersion;
      TextView aboutVersion = ViewBindings.findChildViewById(rootView, id);
      if (aboutVersion == null) {
        break missingId;
      }

      // rootView and aboutRoot refer to one view, so getRoot and aboutRoot return the same object.
      return new FragmentAdminAboutBinding((NestedScrollView) rootView, aboutCloudUrl, aboutDevice,
          aboutLastSync, aboutPackage, aboutPrivacyButton, aboutRoot, aboutSupportEmail, aboutTitle,
          aboutVersion);
    }
    // The id left by the failed lookup is turned into its full resource name for the message. For
    // example, if aboutSupportEmail is missing, five lookups succeeded before it and the message
    // names aboutSupportEmail.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
