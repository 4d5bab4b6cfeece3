/*
 * Binds the privacy_holder_permission_list layout, whose ConstraintLayout root is exposed twice:
 * as getRoot() and as clPermissionListRoot, which refer to the same object. bind casts the root
 * first, then finds four children by id, stopping with a NullPointerException at the first one
 * absent. Both inflate overloads create the tree detached and route through bind.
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

public final class PrivacyHolderPermissionListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is the same reference as rootView, since bind takes it from the root itself rather than
   * from a lookup.
   */
  @NonNull
  public final ConstraintLayout clPermissionListRoot;

  @NonNull
  public final LinearLayout llPermissionSetting;

  @NonNull
  public final TextView tvAllowPermissionHint;

  @NonNull
  public final TextView tvPermissionFunction;

  @NonNull
  public final TextView tvPermissionState;

  private PrivacyHolderPermissionListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clPermissionListRoot, @NonNull LinearLayout llPermissionSetting,
      @NonNull TextView tvAllowPermissionHint, @NonNull TextView tvPermissionFunction,
      @NonNull TextView tvPermissionState) {
    this.rootView = rootView;
    this.clPermissionListRoot = clPermissionListRoot;
    this.llPermissionSetting = llPermissionSetting;
    this.tvAllowPermissionHint = tvAllowPermissionHint;
    this.tvPermissionFunction = tvPermissionFunction;
    this.tvPermissionState = tvPermissionState;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PrivacyHolderPermissionListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PrivacyHolderPermissionListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false sizes the root by the parent's layout parameters and leaves
    // attachment to the next step.
    View root = inflater.inflate(R.layout.privacy_holder_permission_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrivacyHolderPermissionListBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so the exception can name the missing view.
    int id;
    missingId: {
      // The cast runs before any lookup and sets no id, so a root that is not a ConstraintLayout
      // fails here with ClassCastException, not with the missing-view message.
      ConstraintLayout clPermissionListRoot = (ConstraintLayout) rootView;

      id = R.id.ll_permission_setting;
      LinearLayout llPermissionSetting = rootView.findViewById(id);
      if (llPermissionSetting == null) {
        break missingId;
      }

      id = R.id.tv_allow_permission_hint;
      TextView tvAllowPermissionHint = rootView.findViewById(id);
      if (tvAllowPermissionHint == null) {
        break missingId;
      }

      id = R.id.tv_permission_function;
      TextView tvPermissionFunction = rootView.findViewById(id);
      if (tvPermissionFunction == null) {
        break missingId;
      }

      // This is the last check: if only tv_permission_state is absent, the first three lookups
      // succeed and the message names tv_permission_state.
      id = R.id.tv_permission_state;
      TextView tvPermissionState = rootView.findViewById(id);
      if (tvPermissionState == null) {
        break missingId;
      }

      return new PrivacyHolderPermissionListBinding((ConstraintLayout) rootView,
          clPermissionListRoot, llPermissionSetting, tvAllowPermissionHint, tvPermissionFunction,
          tvPermissionState);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
