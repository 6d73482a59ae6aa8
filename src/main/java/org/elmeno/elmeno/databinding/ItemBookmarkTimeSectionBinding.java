/*
 * Binds a bookmark section-header row that holds one text view. inflate builds it from
 * item_bookmark_time_section and passes it to bind. bind finds the text by id and casts the root
 * to RelativeLayout.
 */
package org.elmeno.elmeno.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.elmeno.elmeno.R;

public final class ItemBookmarkTimeSectionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView tvTimeSection;

  private ItemBookmarkTimeSectionBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView tvTimeSection) {
    this.rootView = rootView;
    this.tvTimeSection = tvTimeSection;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBookmarkTimeSectionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The field tvTimeSection is filled from id tvBookmarkTimeSection, so the layout must use
      // that id. A missing view produces an error naming it.
      id = R.id.tvBookmarkTimeSection;
      TextView tvTimeSection = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeSection == null) {
        break missingId;
      }

      return new ItemBookmarkTimeSectionBinding((RelativeLayout) rootView, tvTimeSection);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ItemBookmarkTimeSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that bind receives the header root and not parent; parent
    // still supplies layout params. Attaching is done by the addView call only when requested.
    View root = inflater.inflate(R.layout.item_bookmark_time_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
