/*
 * Binds the activity_protocol_detail layout, giving callers a FrameLayout container and the
 * toolbar alongside the ConstraintLayout root. Both inflate overloads pass through bind, so the
 * same null checks and root cast apply whichever entry point is used. A failed lookup ends in a
 * NullPointerException that names the id.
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

public final class ActivityProtocolDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout protocolWebContainer;

  @NonNull
  public final PrivacyToolbar toolbar;

  private ActivityProtocolDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout protocolWebContainer, @NonNull PrivacyToolbar toolbar) {
    this.rootView = rootView;
    this.protocolWebContainer = protocolWebContainer;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProtocolDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProtocolDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is created detached and added to parent by hand; asking to attach with a null
    // parent fails at addView with a NullPointerException.
    View root = inflater.inflate(R.layout.activity_protocol_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProtocolDetailBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so the exception can name the missing view.
    int id;
    // protocol_web_container is checked before toolbar, so when both are absent only
    // protocol_web_container is reported.
    missingId: {
      id = R.id.protocol_web_container;
      FrameLayout protocolWebContainer = rootView.findViewById(id);
      if (protocolWebContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      PrivacyToolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the view passed to bind is not a
      // ConstraintLayout.
      return new ActivityProtocolDetailBinding((ConstraintLayout) rootView, protocolWebContainer,
          toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
