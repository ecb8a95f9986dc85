/*
 * Exposes every view of the fragment_adjuster layout as a typed final field, so callers reach each
 * one without repeated id lookups. Either inflate overload inflates the layout and hands the root
 * to bind. bind casts the root to NestedScrollView, finds 22 child views by id and passes them all
 * to the private constructor. No instance is built unless every lookup succeeds; the first id that
 * finds nothing ends the search and is thrown as a NullPointerException naming that resource.
 * After construction the object holds only fixed view references and no other state.
 */
package com.melretor.cnccontrol.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.melretor.cnccontrol.R;

/**
 * Implementing ViewBinding lets code that only knows that interface obtain the layout root through
 * getRoot.
 */
public final class FragmentAdjusterBinding implements ViewBinding {
  /**
   * This is the same object as adjusterRoot, because bind passes the cast root for both
   * parameters.
   */
  @NonNull
  private final NestedScrollView rootView;

  /**
   * The root itself rather than a child, so bind takes it by cast instead of by lookup and it can
   * never be the reported missing id.
   */
  @NonNull
  public final NestedScrollView adjusterRoot;

  /**
   * This and the other public view fields are set only from views that bind found, so a
   * constructed binding holds no null in them.
   */
  @NonNull
  public final MaterialButton btnAdjusterSave;

  @NonNull
  public final MaterialButton btnAdjusterScanMachine;

  @NonNull
  public final MaterialButton btnAdjusterScanPart;

  @NonNull
  public final MaterialButton btnAdjusterStartShift;

  @NonNull
  public final MaterialButton btnAdjusterWear;

  @NonNull
  public final MaterialCardView cardAdjusterMachine;

  @NonNull
  public final MaterialCardView cardAdjusterNorm;

  @NonNull
  public final MaterialCardView cardAdjusterPart;

  @NonNull
  public final MaterialCardView cardAdjusterProfile;

  @NonNull
  public final TextInputEditText etAdjusterNorm;

  @NonNull
  public final CircularProgressIndicator progressAdjuster;

  @NonNull
  public final RecyclerView rvAdjusterSetups;

  @NonNull
  public final TextInputLayout tilAdjusterNorm;

  @NonNull
  public final TextView tvAdjusterMachineBadge;

  @NonNull
  public final TextView tvAdjusterMachineName;

  @NonNull
  public final TextView tvAdjusterName;

  @NonNull
  public final TextView tvAdjusterNormHint;

  @NonNull
  public final TextView tvAdjusterOperationName;

  @NonNull
  public final TextView tvAdjusterPartName;

  @NonNull
  public final TextView tvAdjusterSetupsEmpty;

  @NonNull
  public final TextView tvAdjusterSetupsTitle;

  @NonNull
  public final TextView tvAdjusterShift;

  /**
   * Private so that the only way to get an instance is bind, which checks every argument for null
   * first. Arguments are matched by position, so swapping two arguments of the same type, such as
   * two TextViews, still compiles but wires the wrong views to the fields.
   */
  private FragmentAdjusterBinding(@NonNull NestedScrollView rootView,
      @NonNull NestedScrollView adjusterRoot, @NonNull MaterialButton btnAdjusterSave,
      @NonNull MaterialButton btnAdjusterScanMachine, @NonNull MaterialButton btnAdjusterScanPart,
      @NonNull MaterialButton btnAdjusterStartShift, @NonNull MaterialButton btnAdjusterWear,
      @NonNull MaterialCardView cardAdjusterMachine, @NonNull MaterialCardView cardAdjusterNorm,
      @NonNull MaterialCardView cardAdjusterPart,
      @NonNull MaterialCardView cardAdjusterProfile,
      @NonNull TextInputEditText etAdjusterNorm,
      @NonNull CircularProgressIndicator progressAdjuster,
      @NonNull RecyclerView rvAdjusterSetups, @NonNull TextInputLayout tilAdjusterNorm,
      @NonNull TextView tvAdjusterMachineBadge, @NonNull TextView tvAdjusterMachineName,
      @NonNull TextView tvAdjusterName, @NonNull TextView tvAdjusterNormHint,
      @NonNull TextView tvAdjusterOperationName, @NonNull TextView tvAdjusterPartName,
      @NonNull TextView tvAdjusterSetupsEmpty, @NonNull TextView tvAdjusterSetupsTitle,
      @NonNull TextView tvAdjusterShift) {
    // Stores the arguments without checking them, relying on bind having rejected nulls.
    this.rootView = rootView;
    this.adjusterRoot = adjusterRoot;
    this.btnAdjusterSave = btnAdjusterSave;
    this.btnAdjusterScanMachine = btnAdjusterScanMachine;
    this.btnAdjusterScanPart = btnAdjusterScanPart;
    this.btnAdjusterStartShift = btnAdjusterStartShift;
    this.btnAdjusterWear = btnAdjusterWear;
    this.cardAdjusterMachine = cardAdjusterMachine;
    this.cardAdjusterNorm = cardAdjusterNorm;
    this.cardAdjusterPart = cardAdjusterPart;
    this.cardAdjusterProfile = cardAdjusterProfile;
    this.etAdjusterNorm = etAdjusterNorm;
    this.progressAdjuster = progressAdjuster;
    this.rvAdjusterSetups = rvAdjusterSetups;
    this.tilAdjusterNorm = tilAdjusterNorm;
    this.tvAdjusterMachineBadge = tvAdjusterMachineBadge;
    this.tvAdjusterMachineName = tvAdjusterMachineName;
    this.tvAdjusterName = tvAdjusterName;
    this.tvAdjusterNormHint = tvAdjusterNormHint;
    this.tvAdjusterOperationName = tvAdjusterOperationName;
    this.tvAdjusterPartName = tvAdjusterPartName;
    this.tvAdjusterSetupsEmpty = tvAdjusterSetupsEmpty;
    this.tvAdjusterSetupsTitle = tvAdjusterSetupsTitle;
    this.tvAdjusterShift = tvAdjusterShift;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    // Returns the NestedScrollView that bind received, the same reference held in adjusterRoot.
    return rootView;
  }

  @NonNull
  public static FragmentAdjusterBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflated root gets no layout params from a container and is not
    // attached, so the caller must add getRoot() to a view hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAdjusterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout params for it, but false stops the
    // inflater from attaching. With true the inflater would return the parent instead of the
    // layout root, and bind needs the layout root.
    View root = inflater.inflate(R.layout.fragment_adjuster, parent, false);
    // Attaching is done here, once, by addView. Passing true with a null parent throws a
    // NullPointerException from this call.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the optional addView, so if a required view is missing the exception is
    // thrown after the root has already been added to the parent.
    return bind(root);
  }

  /**
   * Usable on a view inflated elsewhere. The view must be a NestedScrollView, or the cast fails
   * with ClassCastException. Here the cast comes before any lookup, so a wrong root type fails
   * before any id is checked.
   */
  @NonNull
  public static FragmentAdjusterBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing id is reported.
    int id;
    // Each failed lookup breaks out of this labeled block to the throw below, with id still
    // holding the id that found nothing. The success path returns from inside the block and never
    // reaches the throw.
    missingId: {
      NestedScrollView adjusterRoot = (NestedScrollView) rootView;

      // id is assigned before each lookup so that it names the view being sought at the moment of
      // any break.
      id = R.id.btnAdjusterSave;
      // findChildViewById searches the descendants of rootView and returns null when no view has
      // this id. The null is caught by the check below, not passed on.
      MaterialButton btnAdjusterSave = ViewBindings.findChildViewById(rootView, id);
      if (btnAdjusterSave == null) {
        break missingId;
      }

      id = R.id.btnAdjusterScanMachine;
      MaterialButton btnAdjusterScanMachine = ViewBindings.findChildViewById(rootView, id);
      if (btnAdjusterScanMachine == null) {
        break missingId;
      }

      id = R.id.btnAdjusterScanPart;
      MaterialButton btnAdjusterScanPart = ViewBindings.findChildViewById(rootView, id);
      if (btnAdjusterScanPart == null) {
        break missingId;
      }

      id = R.id.btnAdjusterStartShift;
      MaterialButton btnAdjusterStartShift = ViewBindings.findChildViewById(rootView, id);
      if (btnAdjusterStartShift == null) {
        break missingId;
      }

      id = R.id.btnAdjusterWear;
      MaterialButton btnAdjusterWear = ViewBindings.findChildViewById(rootView, id);
      if (btnAdjusterWear == null) {
        break missingId;
      }

      id = R.id.cardAdjusterMachine;
      MaterialCardView cardAdjusterMachine = ViewBindings.findChildViewById(rootView, id);
      if (cardAdjusterMachine == null) {
        break missingId;
      }

      id = R.id.cardAdjusterNorm;
      MaterialCardView cardAdjusterNorm = ViewBindings.findChildViewById(rootView, id);
      if (cardAdjusterNorm == null) {
        break missingId;
      }

      id = R.id.cardAdjusterPart;
      MaterialCardView cardAdjusterPart = ViewBindings.findChildViewById(rootView, id);
      if (cardAdjusterPart == null) {
        break missingId;
      }

      id = R.id.cardAdjusterProfile;
      MaterialCardView cardAdjusterProfile = ViewBindings.findChildViewById(rootView, id);
      if (cardAdjusterProfile == null) {
        break missingId;
      }

      id = R.id.etAdjusterNorm;
      TextInputEditText etAdjusterNorm = ViewBindings.findChildViewById(rootView, id);
      if (etAdjusterNorm == null) {
        break missingId;
      }

      id = R.id.progressAdjuster;
      CircularProgressIndicator progressAdjuster = ViewBindings.findChildViewById(rootView, id);
      if (progressAdjuster == null) {
        break missingId;
      }

      id = R.id.rvAdjusterSetups;
      RecyclerView rvAdjusterSetups = ViewBindings.findChildViewById(rootView, id);
      if (rvAdjusterSetups == null) {
        break missingId;
      }

      id = R.id.tilAdjusterNorm;
      TextInputLayout tilAdjusterNorm = ViewBindings.findChildViewById(rootView, id);
      if (tilAdjusterNorm == null) {
        break missingId;
      }

      id = R.id.tvAdjusterMachineBadge;
      TextView tvAdjusterMachineBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvAdjusterMachineBadge == null) {
        break missingId;
      }

      id = R.id.tvAdjusterMachineName;
      TextView tvAdjusterMachineName = ViewBindings.findChildViewById(rootView, id);
      if (tvAdjusterMachineName == null) {
        break missingId;
      }

      id = R.id.tvAdjusterName;
      TextView tvAdjusterName = ViewBindings.findChildViewById(rootView, id);
      if (tvAdjusterName == null) {
        break missingId;
      }

      id = R.id.tvAdjusterNormHint;
      TextView tvAdjusterNormHint = ViewBindings.findChildViewById(rootView, id);
      if (tvAdjusterNormHint == null) {
        break missingId;
      }

      id = R.id.tvAdjusterOperationName;
      TextView tvAdjusterOperationName = ViewBindings.findChildViewById(rootView, id);
      if (tvAdjusterOperationName == null) {
        break missingId;
      }

      id = R.id.tvAdjusterPartName;
      TextView tvAdjusterPartName = ViewBindings.findChildViewById(rootView, id);
      if (tvAdjusterPartName == null) {
        break missingId;
      }

      id = R.id.tvAdjusterSetupsEmpty;
      TextView tvAdjusterSetupsEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvAdjusterSetupsEmpty == null) {
        break missingId;
      }

      id = R.id.tvAdjusterSetupsTitle;
      TextView tvAdjusterSetupsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAdjusterSetupsTitle == null) {
        break missingId;
      }

      id = R.id.tvAdjusterShift;
      TextView tvAdjusterShift = ViewBindings.findChildViewById(rootView, id);
      if (tvAdjusterShift == null) {
        break missingId;
      }

      // rootView is cast a second time here. It is the same object as adjusterRoot, so the
      // binding's root and adjusterRoot are one view.
      return new FragmentAdjusterBinding((NestedScrollView) rootView, adjusterRoot,
          btnAdjusterSave, btnAdjusterScanMachine, btnAdjusterScanPart, btnAdjusterStartShift,
          btnAdjusterWear, cardAdjusterMachine, cardAdjusterNorm, cardAdjusterPart,
          cardAdjusterProfile, etAdjusterNorm, progressAdjuster, rvAdjusterSetups, tilAdjusterNorm,
          tvAdjusterMachineBadge, tvAdjusterMachineName, tvAdjusterName, tvAdjusterNormHint,
          tvAdjusterOperationName, tvAdjusterPartName, tvAdjusterSetupsEmpty, tvAdjusterSetupsTitle,
          tvAdjusterShift);
    }
    // getResourceName turns the numeric id into its full name, package, type and entry. For
    // example, if only tvAdjusterShift is absent, the first 21 lookups succeed, id ends as
    // R.id.tvAdjusterShift, and the message names that id entry.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException, not as a resources exception, so code
    // that catches failures from bind must expect that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
