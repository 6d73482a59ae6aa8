/*
 * Binds a card list item whose root is a CardView and exposes its picture and name views. inflate
 * builds the card from item_card_view_rdzt and passes it to bind. bind casts the root, then
 * requires three children by id in order and throws naming the first one missing. Only the root,
 * picture and name are kept in fields.
 */
package org.elmeno.elmeno.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.elmeno.elmeno.R;

public final class ItemCardViewRdztBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView ivRdztPicture;

  @NonNull
  public final TextView tvRdztName;

  /**
   * Of the five arguments, only rootView, ivRdztPicture and tvRdztName are assigned; cvMain is the
   * root itself.
   */
  private ItemCardViewRdztBinding(@NonNull CardView rootView, @NonNull CardView cvMain,
      @NonNull ImageView ivRdztPicture, @NonNull LinearLayoutCompat llrdzt,
      @NonNull TextView tvRdztName) {
    this.rootView = rootView;
    this.ivRdztPicture = ivRdztPicture;
    this.tvRdztName = tvRdztName;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCardViewRdztBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast runs before any id is assigned, so a root that is not a CardView fails with
      // ClassCastException before any lookup.
      CardView cvMain = (CardView) rootView;

      id = R.id.ivRdztPicture;
      ImageView ivRdztPicture = ViewBindings.findChildViewById(rootView, id);
      if (ivRdztPicture == null) {
        break missingId;
      }

      // llrdzt must be present: if it is absent, bind throws naming it, even though no field
      // exposes it.
      id = R.id.llrdzt;
      LinearLayoutCompat llrdzt = ViewBindings.findChildViewById(rootView, id);
      if (llrdzt == null) {
        break missingId;
      }

      id = R.id.tvRdztName;
      TextView tvRdztName = ViewBindings.findChildViewById(rootView, id);
      if (tvRdztName == null) {
        break missingId;
      }

      return new ItemCardViewRdztBinding((CardView) rootView, cvMain, ivRdztPicture, llrdzt,
          tvRdztName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ItemCardViewRdztBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the card root for bind while still using
    // parent for layout params.
    View root = inflater.inflate(R.layout.item_card_view_rdzt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
