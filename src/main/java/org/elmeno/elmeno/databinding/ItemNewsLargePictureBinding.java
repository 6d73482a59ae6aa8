/*
 * Binds the large-picture variant of a news item, keeping its picture, cache-state, title,
 * description and date views as fields. inflate creates the view detached from any parent,
 * attaches it only when asked, and then delegates to bind. bind looks up seven ids in a fixed
 * order and stops at the first one missing, throwing with that id's resource name. The root is
 * cast to ConstraintLayout, so the layout must use one as its top element.
 */
package org.elmeno.elmeno.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.elmeno.elmeno.R;

public final class ItemNewsLargePictureBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final ImageView ivIsCached;

  @NonNull
  public final ImageView ivPictureLarge;

  @NonNull
  public final TextView tvDateLarge;

  @NonNull
  public final TextView tvDescriptionLarge;

  @NonNull
  public final TextView tvIsCached;

  @NonNull
  public final TextView tvTitleLarge;

  /**
   * Private and called only from bind. The view passed as ivDateLarge is checked for presence but
   * not stored in any field.
   */
  private ItemNewsLargePictureBinding(@NonNull ConstraintLayout root,
      @NonNull ImageView ivDateLarge, @NonNull ImageView ivIsCached,
      @NonNull ImageView ivPictureLarge, @NonNull TextView tvDateLarge,
      @NonNull TextView tvDescriptionLarge, @NonNull TextView tvIsCached,
      @NonNull TextView tvTitleLarge) {
    this.root = root;
    this.ivIsCached = ivIsCached;
    this.ivPictureLarge = ivPictureLarge;
    this.tvDateLarge = tvDateLarge;
    this.tvDescriptionLarge = tvDescriptionLarge;
    this.tvIsCached = tvIsCached;
    this.tvTitleLarge = tvTitleLarge;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ItemNewsLargePictureBinding bind(@NonNull View rootView) {
    // id holds the first view that could not be found
    int id;
    // Breaking out of this block skips the constructor and goes to the exception, with id holding
    // the id that failed.
    missingId: {
      id = R.id.ivDateLarge;
      ImageView ivDateLarge = ViewBindings.findChildViewById(rootView, id);
      if (ivDateLarge == null) {
        break missingId;
      }

      id = R.id.ivIsCached;
      ImageView ivIsCached = ViewBindings.findChildViewById(rootView, id);
      if (ivIsCached == null) {
        break missingId;
      }

      id = R.id.ivPictureLarge;
      ImageView ivPictureLarge = ViewBindings.findChildViewById(rootView, id);
      if (ivPictureLarge == null) {
        break missingId;
      }

      id = R.id.tvDateLarge;
      TextView tvDateLarge = ViewBindings.findChildViewById(rootView, id);
      if (tvDateLarge == null) {
        break missingId;
      }

      id = R.id.tvDescriptionLarge;
      TextView tvDescriptionLarge = ViewBindings.findChildViewById(rootView, id);
      if (tvDescriptionLarge == null) {
        break missingId;
      }

      id = R.id.tvIsCached;
      TextView tvIsCached = ViewBindings.findChildViewById(rootView, id);
      if (tvIsCached == null) {
        break missingId;
      }

      id = R.id.tvTitleLarge;
      TextView tvTitleLarge = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleLarge == null) {
        break missingId;
      }

      // The cast succeeds only when the inflated root is a ConstraintLayout.
      return new ItemNewsLargePictureBinding((ConstraintLayout) rootView, ivDateLarge, ivIsCached,
          ivPictureLarge, tvDateLarge, tvDescriptionLarge, tvIsCached, tvTitleLarge);
    }
    // Reports the missing view by resource name, for example package:id/tvTitleLarge, rather than
    // by its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ItemNewsLargePictureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so its layout params apply. Attaching happens only through the explicit
    // addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_news_large_picture, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
