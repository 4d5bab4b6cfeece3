/*
 * Turns the activity_permission_detail layout into one object with typed references to its
 * ConstraintLayout root and seven child views. Both inflate overloads build the view tree and then
 * go through bind, which finds each child by id, casts the root and passes everything to the
 * private constructor. Lookups run in a fixed order, and the first one that returns null ends the
 * call with an exception naming that id, so a returned binding always holds non-null views.
 */
package com.privenix.privacy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.privenix.privacy.R;
import com.privenix.privacy.view.PrivacyToolbar;

public final class ActivityPermissionDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout llGoSetting;

  @NonNull
  public final LinearLayout llSafeHint;

  @NonNull
  public final LinearLayout llWhyRequest;

  @NonNull
  public final PrivacyToolbar toolbar;

  @NonNull
  public final TextView tvGoPermissionSetting;

  @NonNull
  public final TextView tvUsePermissionDescribe;

  @NonNull
  public final TextView tvUsePermissionHint;

  /**
   * Private, so every instance comes from bind, which has already checked each argument against
   * null; the fields are final and never change after construction.
   */
  private ActivityPermissionDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout llGoSetting, @NonNull LinearLayout llSafeHint,
      @NonNull LinearLayout llWhyRequest, @NonNull PrivacyToolbar toolbar,
      @NonNull TextView tvGoPermissionSetting, @NonNull TextView tvUsePermissionDescribe,
      @NonNull TextView tvUsePermissionHint) {
    this.rootView = rootView;
    this.llGoSetting = llGoSetting;
    this.llSafeHint = llSafeHint;
    this.llWhyRequest = llWhyRequest;
    this.toolbar = toolbar;
    this.tvGoPermissionSetting = tvGoPermissionSetting;
    this.tvUsePermissionDescribe = tvUsePermissionDescribe;
    this.tvUsePermissionHint = tvUsePermissionHint;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPermissionDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPermissionDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets its layout parameters apply to the root, while false keeps the inflater
    // from attaching it; attaching happens once, below, and with attachToParent true and a null
    // parent, addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.activity_permission_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPermissionDetailBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so the exception can name the missing view.
    int id;
    // A null result breaks out of this block, skipping the return and reaching the throw with id
    // still set to the failed lookup. For example, if ll_go_setting is found but ll_safe_hint is
    // not, the message ends in id/ll_safe_hint and the later views are never searched.
    missingId: {
      id = R.id.ll_go_setting;
      LinearLayout llGoSetting = rootView.findViewById(id);
      if (llGoSetting == null) {
        break missingId;
      }

      id = R.id.ll_safe_hint;
      LinearLayout llSafeHint = rootView.findViewById(id);
      if (llSafeHint == null) {
        break missingId;
      }

      id = R.id.ll_why_request;
      LinearLayout llWhyRequest = rootView.findViewById(id);
      if (llWhyRequest == null) {
        break missingId;
      }

      id = R.id.toolbar;
      PrivacyToolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_go_permission_setting;
      TextView tvGoPermissionSetting = rootView.findViewById(id);
      if (tvGoPermissionSetting == null) {
        break missingId;
      }

      id = R.id.tv_use_permission_describe;
      TextView tvUsePermissionDescribe = rootView.findViewById(id);
      if (tvUsePermissionDescribe == null) {
        break missingId;
      }

      id = R.id.tv_use_permission_hint;
      TextView tvUsePermissionHint = rootView.findViewById(id);
      if (tvUsePermissionHint == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view passed to bind is not a ConstraintLayout,
      // even when all seven ids were found under it.
      return new ActivityPermissionDetailBinding((ConstraintLayout) rootView, llGoSetting,
          llSafeHint, llWhyRequest, toolbar, tvGoPermissionSetting, tvUsePermissionDescribe,
          tvUsePermissionHint);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
