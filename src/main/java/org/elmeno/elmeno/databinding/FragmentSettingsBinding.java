/*
 * Binds the fragment_settings layout, whose root is a NestedScrollView, to fields for its language
 * and theme controls and its text labels. inflate creates the layout and passes the root to bind.
 * bind resolves eleven child IDs one after another and stops at the first one missing by throwing
 * a NullPointerException that names it. Only when all eleven exist does bind build the binding
 * through the private constructor, so every public field is set and never null afterwards.
 */
package org.elmeno.elmeno.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.elmeno.elmeno.R;

/**
 * Fragment 的设置绑定
 */
public final class FragmentSettingsBinding implements ViewBinding {
    /**
     * Root returned by getRoot; bind casts the view it receives to NestedScrollView.
     */
    @NonNull
    private final NestedScrollView rootView;

    /**
     * Bound from the view with ID cardviewLanguage.
     */
    @NonNull
    public final CardView languageCard;

    /**
     * Bound from the view with ID cardviewSwitchTheme.
     */
    @NonNull
    public final CardView themeCard;

    /**
     * radioB5, radioEn and radioGb come from the IDs rbB5, rbEn and rbGb. Each is looked up from
     * the root, not through languageGroup.
     */
    @NonNull
    public final RadioButton radioB5;

    @NonNull
    public final RadioButton radioEn;

    @NonNull
    public final RadioButton radioGb;

    /**
     * Bound from the view with ID rgLanguage.
     */
    @NonNull
    public final RadioGroup languageGroup;

    /**
     * Bound from the view with ID swtTheme.
     */
    @NonNull
    public final SwitchCompat themeSwitch;

    /**
     * The five TextViews come from tvCopyright, tvLanguage, tvRealVersion, tvTheme and tvVersion,
     * in field order.
     */
    @NonNull
    public final TextView copyrightText;

    @NonNull
    public final TextView languageLabel;

    @NonNull
    public final TextView realVersionText;

    @NonNull
    public final TextView themeLabel;

    @NonNull
    public final TextView versionText;

    /**
     * Arguments must come in exactly this order. Several parameters share a type, so swapping two
     * TextViews or RadioButtons would still compile but wire a field to the wrong view.
     */
    private FragmentSettingsBinding(@NonNull NestedScrollView rootView, @NonNull CardView cardViewLanguage,
                                    @NonNull CardView cardViewSwitchTheme, @NonNull RadioButton rbB5, @NonNull RadioButton rbEn,
                                    @NonNull RadioButton rbGb, @NonNull RadioGroup rgLanguage, @NonNull SwitchCompat swtTheme,
                                    @NonNull TextView tvCopyright, @NonNull TextView tvLanguage, @NonNull TextView tvRealVersion,
                                    @NonNull TextView tvTheme, @NonNull TextView tvVersion) {
        this.rootView = rootView;
        this.languageCard = cardViewLanguage;
        this.themeCard = cardViewSwitchTheme;
        this.radioB5 = rbB5;
        this.radioEn = rbEn;
        this.radioGb = rbGb;
        this.languageGroup = rgLanguage;
        this.themeSwitch = swtTheme;
        this.copyrightText = tvCopyright;
        this.languageLabel = tvLanguage;
        this.realVersionText = tvRealVersion;
        this.themeLabel = tvTheme;
        this.versionText = tvVersion;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                  boolean attachToParent) {
        // Inflating unattached returns the layout root itself rather than parent, and that root is
        // what bind expects.
        View root = inflater.inflate(R.layout.fragment_settings, parent, false);
        // A true attachToParent requires a non-null parent, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentSettingsBinding bind(@NonNull View rootView) {
        // Holds the ID being resolved, so the error path can report which view was missing.
        int id;
        // Every failed lookup breaks out of this block to the shared error path below.
        missingId:
        {
            id = R.id.cardviewLanguage;
            CardView cardviewLanguage = ViewBindings.findChildViewById(rootView, id);
            if (cardviewLanguage == null) {
                break missingId;
            }

            id = R.id.cardviewSwitchTheme;
            CardView cardviewSwitchTheme = ViewBindings.findChildViewById(rootView, id);
            if (cardviewSwitchTheme == null) {
                break missingId;
            }

            // The lookup searches the whole subtree under the root, so a radio button nested
            // inside the RadioGroup is still found.
            id = R.id.rbB5;
            RadioButton rbB5 = ViewBindings.findChildViewById(rootView, id);
            if (rbB5 == null) {
                break missingId;
            }

            id = R.id.rbEn;
            RadioButton rbEn = ViewBindings.findChildViewById(rootView, id);
            if (rbEn == null) {
                break missingId;
            }

            id = R.id.rbGb;
            RadioButton rbGb = ViewBindings.findChildViewById(rootView, id);
            if (rbGb == null) {
                break missingId;
            }

            id = R.id.rgLanguage;
            RadioGroup rgLanguage = ViewBindings.findChildViewById(rootView, id);
            if (rgLanguage == null) {
                break missingId;
            }

            id = R.id.swtTheme;
            SwitchCompat swtTheme = ViewBindings.findChildViewById(rootView, id);
            if (swtTheme == null) {
                break missingId;
            }

            id = R.id.tvCopyright;
            TextView tvCopyright = ViewBindings.findChildViewById(rootView, id);
            if (tvCopyright == null) {
                break missingId;
            }

            id = R.id.tvLanguage;
            TextView tvLanguage = ViewBindings.findChildViewById(rootView, id);
            if (tvLanguage == null) {
                break missingId;
            }

            id = R.id.tvRealVersion;
            TextView tvRealVersion = ViewBindings.findChildViewById(rootView, id);
            if (tvRealVersion == null) {
                break missingId;
            }

            id = R.id.tvTheme;
            TextView tvTheme = ViewBindings.findChildViewById(rootView, id);
            if (tvTheme == null) {
                break missingId;
            }

            id = R.id.tvVersion;
            TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
            if (tvVersion == null) {
                break missingId;
            }

            // Casting the root happens last; a root that is not a NestedScrollView throws
            // ClassCastException here rather than the missing-ID error.
            return new FragmentSettingsBinding((NestedScrollView) rootView, cardviewLanguage, cardviewSwitchTheme,
                    rbB5, rbEn, rbGb, rgLanguage, swtTheme, tvCopyright, tvLanguage, tvRealVersion, tvTheme,
                    tvVersion);
        }
        // Example: if only tvVersion is absent, all ten earlier lookups pass, id ends as
        // R.id.tvVersion, and the message ends with its full resource name, such as
        // package:id/tvVersion.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
