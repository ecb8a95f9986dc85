/*
 * Wraps the views of the fragment_login layout so calling code can use typed fields instead of
 * looking views up by id. The inflate methods build the view tree and hand it to bind, which finds
 * each required child once, in alphabetical order of field name, and passes them all to the
 * private constructor. The root ScrollView is cast rather than searched for, and it serves as both
 * rootView and loginRoot. If any required view is absent, bind stops at the first one and throws,
 * so a returned binding always has every field set.
 */
package com.melretor.cnccontrol.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

/**
 * Every public field is final and filled once by the constructor. Holders can keep the binding for
 * as long as its view tree lives without checking fields for null.
 */
public final class FragmentLoginBinding implements ViewBinding {
  /**
   * Same object as loginRoot. Both come from the root passed to bind, so changing the layout's
   * root type means changing both.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnLoginPassword;

  @NonNull
  public final MaterialButton btnLoginScan;

  @NonNull
  public final TextInputEditText etLoginPassword;

  @NonNull
  public final TextInputEditText etLoginUsername;

  @NonNull
  public final ImageView imgLoginLogo;

  @NonNull
  public final ScrollView loginRoot;

  @NonNull
  public final CircularProgressIndicator progressLogin;

  @NonNull
  public final TextInputLayout tilLoginPassword;

  @NonNull
  public final TextInputLayout tilLoginUsername;

  @NonNull
  public final TextView tvLoginCloudStatus;

  @NonNull
  public final TextView tvLoginSubtitle;

  @NonNull
  public final TextView tvLoginTitle;

  /**
   * Private, so bind is the only way in. That keeps the rule that no field is ever null.
   */
  private FragmentLoginBinding(@NonNull ScrollView rootView, @NonNull MaterialButton btnLoginPassword,
      @NonNull MaterialButton btnLoginScan, @NonNull TextInputEditText etLoginPassword,
      @NonNull TextInputEditText etLoginUsername, @NonNull ImageView imgLoginLogo,
      @NonNull ScrollView loginRoot, @NonNull CircularProgressIndicator progressLogin,
      @NonNull TextInputLayout tilLoginPassword, @NonNull TextInputLayout tilLoginUsername,
      @NonNull TextView tvLoginCloudStatus, @NonNull TextView tvLoginSubtitle,
      @NonNull TextView tvLoginTitle) {
    this.rootView = rootView;
    this.btnLoginPassword = btnLoginPassword;
    this.btnLoginScan = btnLoginScan;
    this.etLoginPassword = etLoginPassword;
    this.etLoginUsername = etLoginUsername;
    this.imgLoginLogo = imgLoginLogo;
    this.loginRoot = loginRoot;
    this.progressLogin = progressLogin;
    this.tilLoginPassword = tilLoginPassword;
    this.tilLoginUsername = tilLoginUsername;
    this.tvLoginCloudStatus = tvLoginCloudStatus;
    this.tvLoginSubtitle = tvLoginSubtitle;
    this.tvLoginTitle = tvLoginTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container. Its own layout attributes
    // are applied only once some caller adds it to a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent but false lets the inflater build layout params suited to parent without
    // attaching the view. Attaching is done by hand below. If attachToParent is true, parent must
    // not be null, because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Whether or not the view was attached, the lookups always run on the new root, so a missing
    // id fails here as it does in a direct bind call.
    return bind(root);
  }

  @NonNull
  public static FragmentLoginBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name below.
    int id;
    // Any null lookup breaks out of this block to the error path after it. The block ends in a
    // return, so falling through can only mean a view is missing.
    missingId: {
      id = R.id.btnLoginPassword;
      MaterialButton btnLoginPassword = ViewBindings.findChildViewById(rootView, id);
      if (btnLoginPassword == null) {
        break missingId;
      }

      id = R.id.btnLoginScan;
      MaterialButton btnLoginScan = ViewBindings.findChildViewById(rootView, id);
      if (btnLoginScan == null) {
        break missingId;
      }

      id = R.id.etLoginPassword;
      TextInputEditText etLoginPassword = ViewBindings.findChildViewById(rootView, id);
      if (etLoginPassword == null) {
        break missingId;
      }

      id = R.id.etLoginUsername;
      TextInputEditText etLoginUsername = ViewBindings.findChildViewById(rootView, id);
      if (etLoginUsername == null) {
        break missingId;
      }

      id = R.id.imgLoginLogo;
      ImageView imgLoginLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgLoginLogo == null) {
        break missingId;
      }

      // findChildViewById searches only below the root, so the root itself is taken by cast. A
      // layout whose root is not a ScrollView throws ClassCastException here, not the missing-view
      // error.
      ScrollView loginRoot = (ScrollView) rootView;

      id = R.id.progressLogin;
      CircularProgressIndicator progressLogin = ViewBindings.findChildViewById(rootView, id);
      if (progressLogin == null) {
        break missingId;
      }

      id = R.id.tilLoginPassword;
      TextInputLayout tilLoginPassword = ViewBindings.findChildViewById(rootView, id);
      if (tilLoginPassword == null) {
        break missingId;
      }

      id = R.id.tilLoginUsername;
      TextInputLayout tilLoginUsername = ViewBindings.findChildViewById(rootView, id);
      if (tilLoginUsername == null) {
        break missingId;
      }

      id = R.id.tvLoginCloudStatus;
      TextView tvLoginCloudStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginCloudStatus == null) {
        break missingId;
      }

      id = R.id.tvLoginSubtitle;
      TextView tvLoginSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginSubtitle == null) {
        break missingId;
      }

      id = R.id.tvLoginTitle;
      TextView tvLoginTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginTitle == null) {
        break missingId;
      }

      return new FragmentLoginBinding((ScrollView) rootView, btnLoginPassword, btnLoginScan,
          etLoginPassword, etLoginUsername, imgLoginLogo, loginRoot, progressLogin, tilLoginPassword,
          tilLoginUsername, tvLoginCloudStatus, tvLoginSubtitle, tvLoginTitle);
    }
    // Turns the last attempted id into its full resource name, such as one ending in
    // id/tvLoginTitle, so the message names the view that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
