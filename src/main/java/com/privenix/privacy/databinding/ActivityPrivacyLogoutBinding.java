/*
 * Holds typed references for the activity_privacy_logout layout: a ConstraintLayout root, a
 * FrameLayout container and the toolbar. Inflation always ends in bind, which checks both children
 * by id and fails with a NullPointerException naming the first one absent; otherwise it builds the
 * binding through the private constructor.
 */
package com.privenix.privacy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.privenix.privacy.R;
import com.privenix.privacy.view.PrivacyToolbar;

public final class ActivityPrivacyLogoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout logoutWebContainer;

  @NonNull
  public final PrivacyToolbar toolbar;

  private ActivityPrivacyLogoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout logoutWebContainer, @NonNull PrivacyToolbar toolbar) {
    this.rootView = rootView;
    this.logoutWebContainer = logoutWebContainer;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPrivacyLogoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPrivacyLogoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching the root; the root still gets layout parameters from
    // parent when one is given, and it is attached below only on request.
    View root = inflater.inflate(R.layout.activity_privacy_logout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPrivacyLogoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so the exception can name the missing view.
    int id;
    // Only two lookups run: if logout_web_container is missing, the toolbar is never searched and
    // the message names logout_web_container.
    missingId: {
      id = R.id.logout_web_container;
      FrameLayout logoutWebContainer = rootView.findViewById(id);
      if (logoutWebContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      PrivacyToolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the root is not a ConstraintLayout.
      return new ActivityPrivacyLogoutBinding((ConstraintLayout) rootView, logoutWebContainer,
          toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
