/*
 * Binds the fragment_language_selection layout, exposing englishButton, chineseB5Button and
 * chineseGbButton on a ConstraintLayout root. bind looks up five children in a fixed order, the
 * three buttons then guideline2 and guideline3, and stops at the first absent one. inflate merely
 * creates the tree and defers to bind.
 */
package org.elmeno.elmeno.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.elmeno.elmeno.R;

public final class FragmentLanguageSelectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton englishButton;

  @NonNull
  public final AppCompatButton chineseB5Button;

  @NonNull
  public final AppCompatButton chineseGbButton;

  /**
   * Guideline2 and guideline3 are accepted but not stored. Bind still requires both to exist.
   */
  private FragmentLanguageSelectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton englishButton, @NonNull AppCompatButton chineseB5Button,
      @NonNull AppCompatButton chineseGbButton, @NonNull Guideline guideline2,
      @NonNull Guideline guideline3) {
    this.rootView = rootView;
    this.englishButton = englishButton;
    this.chineseB5Button = chineseB5Button;
    this.chineseGbButton = chineseGbButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLanguageSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here parent only supplies layout params during inflation. The root joins parent through
    // addView only when attachToParent is true, and a null parent then throws.
    View root = inflater.inflate(R.layout.fragment_language_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLanguageSelectionBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // For example, with btnLanguageZhGb absent the first two buttons are found, the third lookup
    // breaks, and the message ends in id/btnLanguageZhGb; the guidelines are never searched.
    missingId: {
      id = R.id.btnLanguageEn;
      AppCompatButton englishButton = ViewBindings.findChildViewById(rootView, id);
      if (englishButton == null) {
        break missingId;
      }

      id = R.id.btnLanguageZhB5;
      AppCompatButton chineseB5Button = ViewBindings.findChildViewById(rootView, id);
      if (chineseB5Button == null) {
        break missingId;
      }

      id = R.id.btnLanguageZhGb;
      AppCompatButton chineseGbButton = ViewBindings.findChildViewById(rootView, id);
      if (chineseGbButton == null) {
        break missingId;
      }

      // Because the buttons are checked first, a layout missing both a button and a guideline
      // reports the button's id.
      id = R.id.guideline2;
      Guideline guideline2 = ViewBindings.findChildViewById(rootView, id);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.guideline3;
      Guideline guideline3 = ViewBindings.findChildViewById(rootView, id);
      if (guideline3 == null) {
        break missingId;
      }

      // Reaching this line means all five ids resolved; the root cast to ConstraintLayout is the
      // last check and throws ClassCastException for any other root type.
      return new FragmentLanguageSelectionBinding((ConstraintLayout) rootView, englishButton,
          chineseB5Button, chineseGbButton, guideline2, guideline3);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
