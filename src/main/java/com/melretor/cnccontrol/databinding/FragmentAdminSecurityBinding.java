/*
 * Binds the views of the fragment_admin_security layout: three text-input fields, a save button
 * and the scroll-view root. inflate creates the tree and hands it to bind, which resolves every
 * child by id before building the binding. bind throws NullPointerException naming the first child
 * it cannot find.
 */
package com.melretor.cnccontrol.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.melretor.cnccontrol.R;

public final class FragmentAdminSecurityBinding implements ViewBinding {
  /**
   * Same object as securityRoot, kept so getRoot returns the NestedScrollView type.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextInputLayout confirmPinInput;

  @NonNull
  public final TextInputLayout currentPinInput;

  @NonNull
  public final TextInputLayout newPinInput;

  @NonNull
  public final MaterialButton savePinButton;

  @NonNull
  public final NestedScrollView securityRoot;

  private FragmentAdminSecurityBinding(@NonNull NestedScrollView rootView,
      @NonNull TextInputLayout confirmPinInput, @NonNull TextInputLayout currentPinInput,
      @NonNull TextInputLayout newPinInput, @NonNull MaterialButton savePinButton,
      @NonNull NestedScrollView securityRoot) {
    this.rootView = rootView;
    this.confirmPinInput = confirmPinInput;
    this.currentPinInput = currentPinInput;
    this.newPinInput = newPinInput;
    this.savePinButton = savePinButton;
    this.securityRoot = securityRoot;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAdminSecurityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAdminSecurityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater uses parent only for layout params; addView does the actual attach, so parent
    // must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_admin_security, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAdminSecurityBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Each null lookup breaks out with id left on the missing view; the lookups run in the order
    // confirmPinInput, currentPinInput, newPinInput, savePinButton, which is the order that
    // decides which view an error names.
    missingId: {
      id = R.id.confirmPinInput;
      TextInputLayout confirmPinInput = ViewBindings.findChildViewById(rootView, id);
      if (confirmPinInput == null) {
        break missingId;
      }

      id = R.id.currentPinInput;
      TextInputLayout currentPinInput = ViewBindings.findChildViewById(rootView, id);
      if (currentPinInput == null) {
        break missingId;
      }

      id = R.id.newPinInput;
      TextInputLayout newPinInput = ViewBindings.findChildViewById(rootView, id);
      if (newPinInput == null) {
        break missingId;
      }

      id = R.id.savePinButton;
      MaterialButton savePinButton = ViewBindings.findChildViewById(rootView, id);
      if (savePinButton == null) {
        break missingId;
      }

      // The root is reused as securityRoot; the cast throws ClassCastException if the layout's
      // root is not a NestedScrollView, even after all four children were found.
      NestedScrollView securityRoot = (NestedScrollView) rootView;

      return new FragmentAdminSecurityBinding((NestedScrollView) rootView, confirmPinInput,
          currentPinInput, newPinInput, savePinButton, securityRoot);
    }
    // Only one view is ever reported; if newPinInput and savePinButton are both missing, the
    // message names newPinInput.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
