/*
 * Binds the privacy_item_app_toolbar layout: a RelativeLayout root with an ImageView, a
 * RelativeLayout and a TextView found under it by id. bind searches in the order iv_left_icon,
 * rl_left_icon, tv_toolbar_title, and the first absent one ends the call with a
 * NullPointerException naming its id.
 */
package com.privenix.privacy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.privenix.privacy.R;

public final class PrivacyItemAppToolbarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivLeftIcon;

  @NonNull
  public final RelativeLayout rlLeftIcon;

  @NonNull
  public final TextView tvToolbarTitle;

  /**
   * Reachable only from bind, so all three children have passed the null check before being
   * stored.
   */
  private PrivacyItemAppToolbarBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView ivLeftIcon, @NonNull RelativeLayout rlLeftIcon,
      @NonNull TextView tvToolbarTitle) {
    this.rootView = rootView;
    this.ivLeftIcon = ivLeftIcon;
    this.rlLeftIcon = rlLeftIcon;
    this.tvToolbarTitle = tvToolbarTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PrivacyItemAppToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PrivacyItemAppToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached; it is added to parent below only when attachToParent is true,
    // which then requires a non-null parent.
    View root = inflater.inflate(R.layout.privacy_item_app_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrivacyItemAppToolbarBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so the exception can name the missing view.
    int id;
    // iv_left_icon is checked before rl_left_icon, so when both are missing the message names
    // iv_left_icon.
    missingId: {
      id = R.id.iv_left_icon;
      ImageView ivLeftIcon = rootView.findViewById(id);
      if (ivLeftIcon == null) {
        break missingId;
      }

      id = R.id.rl_left_icon;
      RelativeLayout rlLeftIcon = rootView.findViewById(id);
      if (rlLeftIcon == null) {
        break missingId;
      }

      id = R.id.tv_toolbar_title;
      TextView tvToolbarTitle = rootView.findViewById(id);
      if (tvToolbarTitle == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if bind receives a view that is not a
      // RelativeLayout.
      return new PrivacyItemAppToolbarBinding((RelativeLayout) rootView, ivLeftIcon, rlLeftIcon,
          tvToolbarTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
