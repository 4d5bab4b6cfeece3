/*
 * Wraps the activity_permission_list layout. inflate builds the tree without attaching it, and
 * bind finds the ConstraintLayout, the RecyclerView and the toolbar by id, then casts the root to
 * LinearLayout. The private constructor stores the four references as final fields. A missing view
 * stops bind with a NullPointerException naming the id, so callers get either a fully filled
 * binding or none.
 */
package com.privenix.privacy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.privenix.privacy.R;
import com.privenix.privacy.view.PrivacyToolbar;

public final class ActivityPermissionListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ConstraintLayout clPrivacyLogout;

  @NonNull
  public final RecyclerView rvPermission;

  @NonNull
  public final PrivacyToolbar toolbar;

  private ActivityPermissionListBinding(@NonNull LinearLayout rootView,
      @NonNull ConstraintLayout clPrivacyLogout, @NonNull RecyclerView rvPermission,
      @NonNull PrivacyToolbar toolbar) {
    this.rootView = rootView;
    this.clPrivacyLogout = clPrivacyLogout;
    this.rvPermission = rvPermission;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPermissionListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPermissionListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attaching false gives the root the parent's layout parameters;
    // attaching is left to the next step, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_permission_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPermissionListBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so the exception can name the missing view.
    int id;
    // Lookups go in the order clPrivacyLogout, rv_permission, toolbar; if, say, rv_permission is
    // absent, id is left at R.id.rv_permission, the break skips the return and that name goes into
    // the message.
    missingId: {
      id = R.id.clPrivacyLogout;
      ConstraintLayout clPrivacyLogout = rootView.findViewById(id);
      if (clPrivacyLogout == null) {
        break missingId;
      }

      id = R.id.rv_permission;
      RecyclerView rvPermission = rootView.findViewById(id);
      if (rvPermission == null) {
        break missingId;
      }

      id = R.id.toolbar;
      PrivacyToolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other root type fails here with ClassCastException.
      return new ActivityPermissionListBinding((LinearLayout) rootView, clPrivacyLogout,
          rvPermission, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
