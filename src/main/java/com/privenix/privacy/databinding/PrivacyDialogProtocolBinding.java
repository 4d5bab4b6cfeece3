/*
 * Binds the privacy_dialog_protocol layout: a FrameLayout root with a LinearLayout, a ScrollView
 * and three TextViews. inflate creates the tree, and bind finds the five children by id in a fixed
 * order, stopping at the first absent one with a NullPointerException that names it. Only bind
 * reaches the private constructor, so every instance has all five references set, and they never
 * change.
 */
package com.privenix.privacy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.privenix.privacy.R;

public final class PrivacyDialogProtocolBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout llProtocolHint;

  @NonNull
  public final ScrollView svProtocolContainer;

  @NonNull
  public final TextView tvAgreeContinue;

  @NonNull
  public final TextView tvExitApp;

  @NonNull
  public final TextView tvProtocolIntroduce;

  private PrivacyDialogProtocolBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout llProtocolHint, @NonNull ScrollView svProtocolContainer,
      @NonNull TextView tvAgreeContinue, @NonNull TextView tvExitApp,
      @NonNull TextView tvProtocolIntroduce) {
    this.rootView = rootView;
    this.llProtocolHint = llProtocolHint;
    this.svProtocolContainer = svProtocolContainer;
    this.tvAgreeContinue = tvAgreeContinue;
    this.tvExitApp = tvExitApp;
    this.tvProtocolIntroduce = tvProtocolIntroduce;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PrivacyDialogProtocolBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PrivacyDialogProtocolBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching applies the parent's layout parameters to the
    // root; attachment, if asked for, follows as a separate addView.
    View root = inflater.inflate(R.layout.privacy_dialog_protocol, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrivacyDialogProtocolBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so the exception can name the missing view.
    int id;
    // The order is ll_protocol_hint, sv_protocol_container, tv_agree_continue, tv_exit_app,
    // tv_protocol_introduce. If tv_exit_app is missing, the three before it have been found, id is
    // R.id.tv_exit_app at the break, and tv_protocol_introduce is never searched.
    missingId: {
      id = R.id.ll_protocol_hint;
      LinearLayout llProtocolHint = rootView.findViewById(id);
      if (llProtocolHint == null) {
        break missingId;
      }

      id = R.id.sv_protocol_container;
      ScrollView svProtocolContainer = rootView.findViewById(id);
      if (svProtocolContainer == null) {
        break missingId;
      }

      id = R.id.tv_agree_continue;
      TextView tvAgreeContinue = rootView.findViewById(id);
      if (tvAgreeContinue == null) {
        break missingId;
      }

      id = R.id.tv_exit_app;
      TextView tvExitApp = rootView.findViewById(id);
      if (tvExitApp == null) {
        break missingId;
      }

      id = R.id.tv_protocol_introduce;
      TextView tvProtocolIntroduce = rootView.findViewById(id);
      if (tvProtocolIntroduce == null) {
        break missingId;
      }

      // The root must be a FrameLayout; otherwise this cast throws ClassCastException after all
      // five lookups have passed.
      return new PrivacyDialogProtocolBinding((FrameLayout) rootView, llProtocolHint,
          svProtocolContainer, tvAgreeContinue, tvExitApp, tvProtocolIntroduce);
    }
    // getResourceName turns the int id into its full resource name, so the message carries
    // readable text instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
