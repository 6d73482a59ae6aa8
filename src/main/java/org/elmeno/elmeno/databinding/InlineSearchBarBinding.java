/*
 * Holds the three child widgets of an already-inflated search bar as typed fields. The only way to
 * get an instance is bind, which looks up each child by resource id in a fixed order, casts the
 * root to ConstraintLayout and throws if any child is absent. getRoot then returns that same root.
 */
package org.elmeno.elmeno.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.elmeno.elmeno.R;
import org.elmeno.elmeno.util.wiget.FontTrackingEditText;

public final class InlineSearchBarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageButton acibSearch;

  @NonNull
  public final FontTrackingEditText edtSearchContent;

  @NonNull
  public final AppCompatImageButton ibMore;

  private InlineSearchBarBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageButton acibSearch, @NonNull FontTrackingEditText edtSearchContent,
      @NonNull AppCompatImageButton ibMore) {
    this.rootView = rootView;
    this.acibSearch = acibSearch;
    this.edtSearchContent = edtSearchContent;
    this.ibMore = ibMore;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InlineSearchBarBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before the lookup, so breaking out of this labeled block leaves id
    // holding the first view that was not found, and the code after the block reports it.
    missingId: {
      id = R.id.acibSearch;
      AppCompatImageButton acibSearch = ViewBindings.findChildViewById(rootView, id);
      if (acibSearch == null) {
        break missingId;
      }

      id = R.id.edtSearchContent;
      FontTrackingEditText edtSearchContent = ViewBindings.findChildViewById(rootView, id);
      if (edtSearchContent == null) {
        break missingId;
      }

      id = R.id.ibMore;
      AppCompatImageButton ibMore = ViewBindings.findChildViewById(rootView, id);
      if (ibMore == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails here with ClassCastException rather than the
      // NullPointerException below.
      return new InlineSearchBarBinding((ConstraintLayout) rootView, acibSearch, edtSearchContent,
          ibMore);
    }
    // getResourceName gives the full package:type/entry form of the missing id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
