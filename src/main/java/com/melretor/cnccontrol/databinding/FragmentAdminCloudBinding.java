/*
 * Binds the views of the fragment_admin_cloud layout to typed fields: a progress bar, a status
 * text, a sync button, a test button and the scroll-view root. Callers can use inflate, which
 * builds the tree and passes it to bind, or they can give an already-inflated tree to bind. bind
 * looks up each child by id and stops at the first one that is absent, so a returned binding holds
 * every view.
 */
package com.melretor.cnccontrol.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.melretor.cnccontrol.R;

public final class FragmentAdminCloudBinding implements ViewBinding {
  /**
   * Same object as cloudRoot; held apart so getRoot can satisfy ViewBinding with the precise root
   * type.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final ProgressBar cloudProgress;

  @NonNull
  public final NestedScrollView cloudRoot;

  @NonNull
  public final TextView cloudStatus;

  @NonNull
  public final MaterialButton cloudSyncButton;

  @NonNull
  public final MaterialButton cloudTestButton;

  private FragmentAdminCloudBinding(@NonNull NestedScrollView rootView,
      @NonNull ProgressBar cloudProgress, @NonNull NestedScrollView cloudRoot,
      @NonNull TextView cloudStatus, @NonNull MaterialButton cloudSyncButton,
      @NonNull MaterialButton cloudTestButton) {
    this.rootView = rootView;
    this.cloudProgress = cloudProgress;
    this.cloudRoot = cloudRoot;
    this.cloudStatus = cloudStatus;
    this.cloudSyncButton = cloudSyncButton;
    this.cloudTestButton = cloudTestButton;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAdminCloudBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with the parent's layout params but attaches only through addView, so parent must be
   * non-null whenever attachToParent is true.
   */
  @NonNull
  public static FragmentAdminCloudBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_admin_cloud, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAdminCloudBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Every failed lookup breaks out of this block with id still naming the view that was missing;
    // the return inside is reached only when all four lookups succeed.
    missingId: {
      id = R.id.cloudProgress;
      ProgressBar cloudProgress = ViewBindings.findChildViewById(rootView, id);
      if (cloudProgress == null) {
        break missingId;
      }

      // cloudRoot is the root itself, so a layout whose root is not a NestedScrollView fails here
      // with ClassCastException, after cloudProgress has already been found.
      NestedScrollView cloudRoot = (NestedScrollView) rootView;

      id = R.id.cloudStatus;
      TextView cloudStatus = ViewBindings.findChildViewById(rootView, id);
      if (cloudStatus == null) {
        break missingId;
      }

      id = R.id.cloudSyncButton;
      MaterialButton cloudSyncButton = ViewBindings.findChildViewById(rootView, id);
      if (cloudSyncButton == null) {
        break missingId;
      }

      id = R.id.cloudTestButton;
      MaterialButton cloudTestButton = ViewBindings.findChildViewById(rootView, id);
      if (cloudTestButton == null) {
        break missingId;
      }

      return new FragmentAdminCloudBinding((NestedScrollView) rootView, cloudProgress, cloudRoot,
          cloudStatus, cloudSyncButton, cloudTestButton);
    }
    // Only the first missing view in lookup order is reported; if both cloudStatus and
    // cloudTestButton are absent, the message names cloudStatus.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
