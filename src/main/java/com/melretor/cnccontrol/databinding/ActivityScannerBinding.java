/*
 * Gives typed access to the views of the activity_scanner layout: the preview, overlay, top bar,
 * bottom panel, permission panel and their buttons and texts. Both inflate overloads end in bind.
 * bind looks up every required child in a fixed order and stops at the first one that is absent,
 * throwing with that view's resource name. Only when all of them are found does it build an
 * instance whose final fields never change. Callers then reach each view through a field, and
 * reach the FrameLayout at the top through getRoot or root, which hold the same object.
 */
package com.melretor.cnccontrol.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.melretor.cnccontrol.R;

public final class ActivityScannerBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns the FrameLayout type rather than plain
   * View.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout bottomPanel;

  @NonNull
  public final MaterialButton closeButton;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final MaterialButton manualButton;

  @NonNull
  public final FrameLayout overlay;

  @NonNull
  public final MaterialButton permissionButton;

  @NonNull
  public final ImageView permissionIcon;

  @NonNull
  public final LinearLayout permissionPanel;

  @NonNull
  public final TextView permissionText;

  @NonNull
  public final TextView permissionTitle;

  /**
   * Camera preview surface found by ID like the other children. bind requires it to exist but sets
   * nothing on it.
   */
  @NonNull
  public final PreviewView previewView;

  /**
   * Set from rootView itself in bind, not from a child lookup, so it always equals getRoot.
   */
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final FrameLayout scanFrame;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final LinearLayout topBar;

  @NonNull
  public final MaterialButton torchButton;

  /**
   * Private, so instances come only from bind, after all sixteen views have been found non-null.
   */
  private ActivityScannerBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout bottomPanel, @NonNull MaterialButton closeButton,
      @NonNull TextView hintText, @NonNull MaterialButton manualButton,
      @NonNull FrameLayout overlay, @NonNull MaterialButton permissionButton,
      @NonNull ImageView permissionIcon, @NonNull LinearLayout permissionPanel,
      @NonNull TextView permissionText, @NonNull TextView permissionTitle,
      @NonNull PreviewView previewView, @NonNull FrameLayout root, @NonNull FrameLayout scanFrame,
      @NonNull TextView titleText, @NonNull LinearLayout topBar,
      @NonNull MaterialButton torchButton) {
    this.rootView = rootView;
    this.bottomPanel = bottomPanel;
    this.closeButton = closeButton;
    this.hintText = hintText;
    this.manualButton = manualButton;
    this.overlay = overlay;
    this.permissionButton = permissionButton;
    this.permissionIcon = permissionIcon;
    this.permissionPanel = permissionPanel;
    this.permissionText = permissionText;
    this.permissionTitle = permissionTitle;
    this.previewView = previewView;
    this.root = root;
    this.scanFrame = scanFrame;
    this.titleText = titleText;
    this.topBar = topBar;
    this.torchButton = torchButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityScannerBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityScannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own top view rather than the parent.
    // bind then receives the scanner layout's FrameLayout even when a parent is given.
    View root = inflater.inflate(R.layout.activity_scanner, parent, false);
    // When this is true, parent must be non-null, or addView fails.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityScannerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The label and the String local below share the name missingId. Java keeps labels and
    // variables in separate namespaces, so the break targets this block.
    missingId: {
      // Checks run in field order, so when several views are absent only the first in this order
      // is reported. For example, if both closeButton and topBar are absent, the message names
      // closeButton.
      id = R.id.bottomPanel;
      LinearLayout bottomPanel = ViewBindings.findChildViewById(rootView, id);
      if (bottomPanel == null) {
        break missingId;
      }

      id = R.id.closeButton;
      MaterialButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.hintText;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.manualButton;
      MaterialButton manualButton = ViewBindings.findChildViewById(rootView, id);
      if (manualButton == null) {
        break missingId;
      }

      id = R.id.overlay;
      FrameLayout overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = R.id.permissionButton;
      MaterialButton permissionButton = ViewBindings.findChildViewById(rootView, id);
      if (permissionButton == null) {
        break missingId;
      }

      id = R.id.permissionIcon;
      ImageView permissionIcon = ViewBindings.findChildViewById(rootView, id);
      if (permissionIcon == null) {
        break missingId;
      }

      id = R.id.permissionPanel;
      LinearLayout permissionPanel = ViewBindings.findChildViewById(rootView, id);
      if (permissionPanel == null) {
        break missingId;
      }

      id = R.id.permissionText;
      TextView permissionText = ViewBindings.findChildViewById(rootView, id);
      if (permissionText == null) {
        break missingId;
      }

      id = R.id.permissionTitle;
      TextView permissionTitle = ViewBindings.findChildViewById(rootView, id);
      if (permissionTitle == null) {
        break missingId;
      }

      id = R.id.previewView;
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      // This cast sits between the previewView and scanFrame lookups. A non-FrameLayout root is
      // detected only after the earlier lookups pass, and then it fails with ClassCastException.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.scanFrame;
      FrameLayout scanFrame = ViewBindings.findChildViewById(rootView, id);
      if (scanFrame == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.topBar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.torchButton;
      MaterialButton torchButton = ViewBindings.findChildViewById(rootView, id);
      if (torchButton == null) {
        break missingId;
      }

      // rootView is cast again for the private field and also passed as root, so the two
      // references always match.
      return new ActivityScannerBinding((FrameLayout) rootView, bottomPanel, closeButton, hintText,
          manualButton, overlay, permissionButton, permissionIcon, permissionPanel, permissionText,
          permissionTitle, previewView, root, scanFrame, titleText, topBar, torchButton);
    }
    // Reached only through a break, when id holds the first ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
