/*
 * Binds the privacy_dialog_loading layout, whose LinearLayout root holds one TextView, tvLoadTips.
 * inflate builds the tree and bind checks that single view, so a returned binding always carries a
 * non-null tvLoadTips.
 */
package com.privenix.privacy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.privenix.privacy.R;

public final class PrivacyDialogLoadingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvLoadTips;

  private PrivacyDialogLoadingBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvLoadTips) {
    this.rootView = rootView;
    this.tvLoadTips = tvLoadTips;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PrivacyDialogLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PrivacyDialogLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false the root comes back detached for the caller to place; with true,
    // parent must not be null or addView throws.
    View root = inflater.inflate(R.layout.privacy_dialog_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrivacyDialogLoadingBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so the exception can name the missing view.
    int id;
    // Only one id is checked, so any failure message names tvLoadTips.
    missingId: {
      id = R.id.tvLoadTips;
      TextView tvLoadTips = rootView.findViewById(id);
      if (tvLoadTips == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new PrivacyDialogLoadingBinding((LinearLayout) rootView, tvLoadTips);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
