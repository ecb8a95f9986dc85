/*
 * Gives typed access to the views of the fragment_activation layout: the input layouts, their edit
 * texts, two buttons, a progress indicator and two status texts. Both inflate overloads create the
 * tree with attachToRoot false and pass it to bind. bind looks up the fifteen required children in
 * a fixed order. It throws a NullPointerException naming the first missing ID, or else returns an
 * instance whose final fields keep those views.
 */
package com.melretor.cnccontrol.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.melretor.cnccontrol.R;

public final class FragmentActivationBinding implements ViewBinding {
  /**
   * Top ScrollView of the layout, returned by getRoot. It is passed to the constructor only after
   * all child lookups succeed.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnActivate;

  /**
   * Second button, found under its own ID. It is a separate field from btnActivate.
   */
  @NonNull
  public final MaterialButton btnActivateEmployee;

  @NonNull
  public final TextInputEditText etCompany;

  @NonNull
  public final TextInputEditText etLicenseKey;

  @NonNull
  public final TextInputEditText etOwnerLogin;

  @NonNull
  public final TextInputEditText etOwnerName;

  @NonNull
  public final TextInputEditText etOwnerPassword;

  /**
   * Progress indicator located like the other views. bind does not change its visibility or state.
   */
  @NonNull
  public final CircularProgressIndicator progressActivate;

  /**
   * The TextInputLayout and TextInputEditText for each input are found under separate IDs and kept
   * as separate fields. bind checks each one on its own and does not relate one to another.
   */
  @NonNull
  public final TextInputLayout tilCompany;

  @NonNull
  public final TextInputLayout tilLicenseKey;

  @NonNull
  public final TextInputLayout tilOwnerLogin;

  @NonNull
  public final TextInputLayout tilOwnerName;

  @NonNull
  public final TextInputLayout tilOwnerPassword;

  @NonNull
  public final TextView tvActivationStatus;

  @NonNull
  public final TextView tvServerUrl;

  /**
   * Private, so the only way to build a binding is through bind, which guarantees every argument
   * is non-null.
   */
  private FragmentActivationBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton btnActivate, @NonNull MaterialButton btnActivateEmployee,
      @NonNull TextInputEditText etCompany, @NonNull TextInputEditText etLicenseKey,
      @NonNull TextInputEditText etOwnerLogin, @NonNull TextInputEditText etOwnerName,
      @NonNull TextInputEditText etOwnerPassword, @NonNull CircularProgressIndicator progressActivate,
      @NonNull TextInputLayout tilCompany, @NonNull TextInputLayout tilLicenseKey,
      @NonNull TextInputLayout tilOwnerLogin, @NonNull TextInputLayout tilOwnerName,
      @NonNull TextInputLayout tilOwnerPassword, @NonNull TextView tvActivationStatus,
      @NonNull TextView tvServerUrl) {
    this.rootView = rootView;
    this.btnActivate = btnActivate;
    this.btnActivateEmployee = btnActivateEmployee;
    this.etCompany = etCompany;
    this.etLicenseKey = etLicenseKey;
    this.etOwnerLogin = etOwnerLogin;
    this.etOwnerName = etOwnerName;
    this.etOwnerPassword = etOwnerPassword;
    this.progressActivate = progressActivate;
    this.tilCompany = tilCompany;
    this.tilLicenseKey = tilLicenseKey;
    this.tilOwnerLogin = tilOwnerLogin;
    this.tilOwnerName = tilOwnerName;
    this.tilOwnerPassword = tilOwnerPassword;
    this.tvActivationStatus = tvActivationStatus;
    this.tvServerUrl = tvServerUrl;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentActivationBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the result is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentActivationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, is used only to compute layout params. Adding the view to it is done
    // separately below and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_activation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Any required view absent from the inflated layout makes this call throw, so inflate never
    // returns a partly filled binding.
    return bind(root);
  }

  @NonNull
  public static FragmentActivationBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // On a break, id still holds the ID of the failed lookup, because each step assigns id before
    // searching.
    missingId: {
      id = R.id.btnActivate;
      MaterialButton btnActivate = ViewBindings.findChildViewById(rootView, id);
      if (btnActivate == null) {
        break missingId;
      }

      id = R.id.btnActivateEmployee;
      MaterialButton btnActivateEmployee = ViewBindings.findChildViewById(rootView, id);
      if (btnActivateEmployee == null) {
        break missingId;
      }

      id = R.id.etCompany;
      TextInputEditText etCompany = ViewBindings.findChildViewById(rootView, id);
      if (etCompany == null) {
        break missingId;
      }

      id = R.id.etLicenseKey;
      TextInputEditText etLicenseKey = ViewBindings.findChildViewById(rootView, id);
      if (etLicenseKey == null) {
        break missingId;
      }

      id = R.id.etOwnerLogin;
      TextInputEditText etOwnerLogin = ViewBindings.findChildViewById(rootView, id);
      if (etOwnerLogin == null) {
        break missingId;
      }

      id = R.id.etOwnerName;
      TextInputEditText etOwnerName = ViewBindings.findChildViewById(rootView, id);
      if (etOwnerName == null) {
        break missingId;
      }

      id = R.id.etOwnerPassword;
      TextInputEditText etOwnerPassword = ViewBindings.findChildViewById(rootView, id);
      if (etOwnerPassword == null) {
        break missingId;
      }

      // The lookup's return type is inferred from this local variable. A view whose class does not
      // match the declared type leads to a ClassCastException here rather than a null.
      id = R.id.progressActivate;
      CircularProgressIndicator progressActivate = ViewBindings.findChildViewById(rootView, id);
      if (progressActivate == null) {
        break missingId;
      }

      id = R.id.tilCompany;
      TextInputLayout tilCompany = ViewBindings.findChildViewById(rootView, id);
      if (tilCompany == null) {
        break missingId;
      }

      id = R.id.tilLicenseKey;
      TextInputLayout tilLicenseKey = ViewBindings.findChildViewById(rootView, id);
      if (tilLicenseKey == null) {
        break missingId;
      }

      id = R.id.tilOwnerLogin;
      TextInputLayout tilOwnerLogin = ViewBindings.findChildViewById(rootView, id);
      if (tilOwnerLogin == null) {
        break missingId;
      }

      id = R.id.tilOwnerName;
      TextInputLayout tilOwnerName = ViewBindings.findChildViewById(rootView, id);
      if (tilOwnerName == null) {
        break missingId;
      }

      id = R.id.tilOwnerPassword;
      TextInputLayout tilOwnerPassword = ViewBindings.findChildViewById(rootView, id);
      if (tilOwnerPassword == null) {
        break missingId;
      }

      id = R.id.tvActivationStatus;
      TextView tvActivationStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvActivationStatus == null) {
        break missingId;
      }

      id = R.id.tvServerUrl;
      TextView tvServerUrl = ViewBindings.findChildViewById(rootView, id);
      if (tvServerUrl == null) {
        break missingId;
      }

      // Here rootView is cast to ScrollView only after all fifteen children are found, so a wrong
      // root type is reported after the lookups, not before.
      return new FragmentActivationBinding((ScrollView) rootView, btnActivate, btnActivateEmployee,
          etCompany, etLicenseKey, etOwnerLogin, etOwnerName, etOwnerPassword, progressActivate,
          tilCompany, tilLicenseKey, tilOwnerLogin, tilOwnerName, tilOwnerPassword,
          tvActivationStatus, tvServerUrl);
    }
    // Reached only through one of the breaks above. The resource name of the missing view becomes
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
