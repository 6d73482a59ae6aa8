/*
 * Binds the fragment_logo layout and keeps only falunLightImage besides the ConstraintLayout root.
 * bind still demands all four children, guideline4, ivFalun, ivFalunLight and ivFldfh, in that
 * order, and throws naming the first one missing. inflate creates the tree and defers to bind.
 */
package org.elmeno.elmeno.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.elmeno.elmeno.R;

public final class FragmentLogoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView falunLightImage;

  /**
   * Of the four children passed in, only falunLight is stored, as falunLightImage; the others are
   * not kept, so their presence is enforced by bind alone.
   */
  private FragmentLogoBinding(@NonNull ConstraintLayout rootView, @NonNull Guideline guideline,
      @NonNull ImageView falunImage, @NonNull ImageView falunLight, @NonNull ImageView fldfh) {
    this.rootView = rootView;
    this.falunLightImage = falunLight;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLogoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true needs a non-null parent, since addView is called on it directly.
    View root = inflater.inflate(R.layout.fragment_logo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLogoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.guideline4;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      // With guideline4 present but ivFalun absent, the break leaves id at R.id.ivFalun, and the
      // two later images are not searched.
      id = R.id.ivFalun;
      ImageView falun = ViewBindings.findChildViewById(rootView, id);
      if (falun == null) {
        break missingId;
      }

      id = R.id.ivFalunLight;
      ImageView falunLight = ViewBindings.findChildViewById(rootView, id);
      if (falunLight == null) {
        break missingId;
      }

      id = R.id.ivFldfh;
      ImageView fldfh = ViewBindings.findChildViewById(rootView, id);
      if (fldfh == null) {
        break missingId;
      }

      // The local falun becomes the falunImage parameter. The argument order must match the
      // constructor, because three arguments share the ImageView type and a swap would still
      // compile.
      return new FragmentLogoBinding((ConstraintLayout) rootView, guideline, falun, falunLight,
          fldfh);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
