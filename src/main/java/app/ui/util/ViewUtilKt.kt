/*
 * Extension helpers that turn string resources, plain text and HTML into SpannableStrings covered
 * end to end by a FontSpan, then put them on buttons, text fields, toasts, action bars and
 * AlertDialogs. Most paths take the font from FontConfig.getCurrentFont() at call time and the
 * language from a SearchEngine value. Localized text is read through ResourceStrings, and the
 * Context's own resources are used when no language is given. Dialog helpers first check that the
 * activity is alive, pick a day or night theme from the "theme_changed" preference, and set
 * outside-touch cancelling on the dialog that show() returns. The rest are small string, size,
 * preference, density and network helpers.
 */
package app.ui.util

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.text.Editable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import app.adapter.ChoiceListAdapter
import app.media.AppLogger
import app.media.DateUtils
import app.media.ResourceStrings
import app.model.SearchEngine
import app.search.FontConfig
import app.search.LanguageConfig
import font.FontSpan
import java.net.NetworkInterface
import java.net.URLEncoder
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Locale
import org.elmeno.elmeno.MyApp
import org.elmeno.elmeno.R

////////////////////////////////////// Fonts //////////////////////////////////////////////////

// 通用 fontName:FontType+StringRes 版本
fun Context?.createFontSpannableRes(
    fontName: FontConfig.FontType,
    @StringRes id: Int
): SpannableString {
    // A null receiver gives an empty SpannableString instead of throwing, so a caller holding a
    // possibly missing Context gets blank text; each font builder below follows this rule.
    val context = this ?: return SpannableString("")
    val spannable = SpannableString(context.getString(id))
    // The span covers the whole text with SPAN_INCLUSIVE_INCLUSIVE, so text later inserted at
    // either end of it, such as a suffix appended through SpannableStringBuilder, also falls
    // inside the font span.
    spannable.setSpan(
        FontSpan(FontConfig.getFontPath(fontName), context),
        0,
        spannable.length,
        Spanned.SPAN_INCLUSIVE_INCLUSIVE
    )
    return spannable
}

// 通用 fontName:FontType+StringRes+格式化参数 版本
fun Context?.createFontFormattedSpannable(
    fontName: FontConfig.FontType,
    @StringRes id: Int,
    formatArgs: Array<String>
): SpannableString {
    val context = this ?: return SpannableString("")
    // The spread operator passes the array as varargs to getString, so placeholders in the
    // resource are filled in order; an array with fewer entries than the placeholders makes the
    // formatter throw.
    val spannable = SpannableString(context.getString(id, *formatArgs))
    spannable.setSpan(
        FontSpan(FontConfig.getFontPath(fontName), context),
        0,
        spannable.length,
        Spanned.SPAN_INCLUSIVE_INCLUSIVE
    )
    return spannable
}

// 通用 fontName:FontType+Spanned 版本
fun Context?.applyFontSpan(
    fontName: FontConfig.FontType,
    spanned: Spanned
): SpannableString {
    val context = this ?: return SpannableString("")
    // Copying the Spanned keeps its existing spans, such as bold or links produced by the HTML
    // parser, and the font span is laid over all of them.
    val spannable = SpannableString(spanned)
    spannable.setSpan(
        FontSpan(FontConfig.getFontPath(fontName), context),
        0,
        spannable.length,
        Spanned.SPAN_INCLUSIVE_INCLUSIVE
    )
    return spannable
}

// 通用 fontName:FontType+CharSequence 版本
fun Context?.createFontCharSequenceSpannable(
    fontName: FontConfig.FontType,
    string: CharSequence,
): SpannableString {
    val context = this ?: return SpannableString("")
    // Same as the String variant, but any spans already on the CharSequence are kept.
    val spannable = SpannableString(string)
    spannable.setSpan(
        FontSpan(FontConfig.getFontPath(fontName), context),
        0,
        spannable.length,
        Spanned.SPAN_INCLUSIVE_INCLUSIVE
    )
    return spannable
}

// 通用 fontName:FontType+String 版本
fun Context?.createFontStringSpannable(
    fontName: FontConfig.FontType,
    string: String,
): SpannableString {
    val context = this ?: return SpannableString("")
    val spannable = SpannableString(string)
    spannable.setSpan(
        FontSpan(FontConfig.getFontPath(fontName), context),
        0,
        spannable.length,
        Spanned.SPAN_INCLUSIVE_INCLUSIVE
    )
    return spannable
}

// 本地化 fontName:FontType+StringRes 版本
fun Context?.createLocalizedFontSpannable(
    language: SearchEngine,
    fontName: FontConfig.FontType,
    @StringRes id: Int,
): SpannableString {
    val context = this ?: return SpannableString("")
    // The text comes from ResourceStrings keyed by language.name rather than from the Context's
    // resources, so the shown language can differ from the system locale.
    val spannable = SpannableString(ResourceStrings.getString(context, language.name, id))
    spannable.setSpan(
        FontSpan(FontConfig.getFontPath(fontName), context),
        0,
        spannable.length,
        Spanned.SPAN_INCLUSIVE_INCLUSIVE
    )
    return spannable
}

// 本地化 fontName:FontType+StringRes+格式化参数 版本
fun Context?.createLocalizedFormattedFontSpannable(
    language: SearchEngine,
    fontName: FontConfig.FontType,
    @StringRes id: Int,
    formatArgs: Array<String>
): SpannableString {
    val context = this ?: return SpannableString("")
    val spannable = SpannableString(ResourceStrings.getFormattedString(context, language.name, id, formatArgs))
    spannable.setSpan(
        FontSpan(FontConfig.getFontPath(fontName), context),
        0,
        spannable.length,
        Spanned.SPAN_INCLUSIVE_INCLUSIVE
    )
    return spannable
}

// 应用默认 fontName 版本：Spanned
fun Context?.applyDefaultFontSpan(
    spanned: Spanned,
): SpannableString {
    // Uses whichever font FontConfig reports as current at call time, so a font change applies
    // only to text built after it.
    return applyFontSpan(FontConfig.getCurrentFont(), spanned)
}

// 应用默认 fontName 版本：CharSequence
fun Context?.createDefaultFontSpannable(
    string: CharSequence,
): SpannableString {
    return createFontCharSequenceSpannable(FontConfig.getCurrentFont(), string)
}

// 应用默认 fontName 版本：String
fun Context?.createDefaultFontSpannableString(
    string: String,
): SpannableString {
    return createFontStringSpannable(FontConfig.getCurrentFont(), string)
}

// 有语言时取本地化字符串，否则取资源字符串，均用默认字体
fun Context?.getLocalizedSpannable(
    language: SearchEngine?,
    @StringRes resId: Int
): SpannableString {
    // createLocalizedFontSpannable never returns null, so the resource fallback below is taken
    // only when language is null; a null Context gives empty text on either branch.
    val spannable = if (language == null) null
    else createLocalizedFontSpannable(language, FontConfig.getCurrentFont(), resId)
    return spannable ?: createFontSpannableRes(FontConfig.getCurrentFont(), resId)
}

// 同上，带格式化参数
fun Context?.getLocalizedFormattedSpannable(
    language: SearchEngine?,
    @StringRes resId: Int,
    formatArgs: Array<String>
): SpannableString {
    // Same branching: with a language the localized template is formatted, without one the
    // Context's own string resource is.
    val spannable = if (language == null) null
    else createLocalizedFormattedFontSpannable(language, FontConfig.getCurrentFont(), resId, formatArgs)
    return spannable ?: createFontFormattedSpannable(FontConfig.getCurrentFont(), resId, formatArgs)
}

// 获取本地化字符串
fun Int.getLocalizedString(
    context: Context,
    language: SearchEngine,
): String = ResourceStrings.getString(context, language.name, this)

// 获取本地化格式化字符串
fun Int.getLocalizedFormattedString(
    context: Context,
    language: SearchEngine,
    formatArgs: Array<String>
): String = ResourceStrings.getFormattedString(context, language.name, this, formatArgs)

// HTML 字符串 -> 默认字体 SpannableString
fun Context?.getHtmlLocalized(
    language: SearchEngine?,
    @StringRes resId: Int,
    htmlMode: Int = HtmlCompat.FROM_HTML_MODE_COMPACT
): SpannableString {
    var htmlMessage: SpannableString? = null
    if (this != null) {
        if (language != null) {
            // HTML is parsed before the font span is added, so tags such as <b> keep their styling
            // under the chosen font.
            val spanned = HtmlCompat.fromHtml(resId.getLocalizedString(this, language), htmlMode)
            htmlMessage = applyDefaultFontSpan(spanned)
        }
        // applyDefaultFontSpan always returns a value, so this branch runs only when language is
        // null.
        if (htmlMessage == null) {
            val spanned = HtmlCompat.fromHtml(this.getString(resId), htmlMode)
            htmlMessage = applyDefaultFontSpan(spanned)
        }
    }
    // Empty text only when the receiver Context is null.
    return htmlMessage ?: SpannableString("")
}

// HTML 格式化字符串 -> 默认字体 SpannableString
fun Context?.getHtmlLocalizedFormatted(
    language: SearchEngine?,
    @StringRes resId: Int,
    formatArgs: Array<String>,
    htmlMode: Int = HtmlCompat.FROM_HTML_MODE_COMPACT
): SpannableString {
    var htmlMessage: SpannableString? = null
    if (this != null) {
        if (language != null) {
            // Format arguments are substituted before HTML parsing, so any markup inside an
            // argument is parsed as HTML too.
            val spanned = HtmlCompat.fromHtml(resId.getLocalizedFormattedString(this, language, formatArgs), htmlMode)
            htmlMessage = applyDefaultFontSpan(spanned)
        }
        if (htmlMessage == null) {
            // Fallback for a null language, formatting the Context's own resource with the same
            // arguments.
            val spanned = HtmlCompat.fromHtml(this.getString(resId, *formatArgs), htmlMode)
            htmlMessage = applyDefaultFontSpan(spanned)
        }
    }
    return htmlMessage ?: SpannableString("")
}

// 当前语言，取不到时用默认站点
fun Context?.getContextLanguage(): SearchEngine =
    this?.let { LanguageConfig.getSiteFromPreference(it) } ?: LanguageConfig.defaultSite

////////////////////////////////////// Toast //////////////////////////////////////////////////

// 默认字体：CharSequence -> Toast
fun Context?.showToast(
    message: CharSequence,
    isLong: Boolean = true
): Toast? {
    // The toast is built on the application context rather than the receiver; isLong defaults to
    // true here, unlike the other toast helpers, and the Toast is returned so a caller can cancel
    // it early.
    val context = this ?: return null
    val toast = Toast.makeText(
        context.applicationContext,
        context.createDefaultFontSpannable(message),
        if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
    )
    toast.show()
    return toast
}

// 本地化字符串 + 后缀 -> Toast
fun Context?.showLocalizedToast(
    language: SearchEngine,
    @StringRes id: Int,
    isLong: Boolean = false,
    suffix: String = ""
): Toast? {
    val context = this ?: return null
    // The suffix is appended after the localized text and, because the font span is inclusive at
    // its end, takes the same font; e.g. a localized "Saved" with suffix ": 3" shows as one run in
    // the current font.
    val toast = Toast.makeText(
        context.applicationContext,
        SpannableStringBuilder(context.getLocalizedSpannable(language, id)).append(suffix),
        if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
    )
    toast.show()
    return toast
}

// 本地化格式化字符串 -> Toast
fun Context?.showFormattedLocalizedToast(
    language: SearchEngine,
    @StringRes resId: Int,
    formatArgs: Array<String>,
    isLong: Boolean = false,
): Toast? {
    val context = this ?: return null
    val toast = Toast.makeText(
        context.applicationContext,
        context.getLocalizedFormattedSpannable(language, resId, formatArgs),
        if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
    )
    toast.show()
    return toast
}

// HTML 字符串 -> Toast
fun Context?.showHtmlToast(
    html: String,
    htmlMode: Int = HtmlCompat.FROM_HTML_MODE_COMPACT,
    isLong: Boolean = false
): Toast? {
    val context = this ?: return null
    // HTML styling is kept but no FontSpan is added, unlike the other toast helpers.
    val toast = Toast.makeText(
        context.applicationContext,
        HtmlCompat.fromHtml(html, htmlMode),
        if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
    )
    toast.show()
    return toast
}

////////////////////////////////////// Formatting /////////////////////////////////////////////

// 非 http 开头的非空文本前加上 sign 和空格
fun String?.addSignUnlessUrl(sign: String): String =
    if (this != null && this.isNotEmpty() && !this.startsWith("http")) "$sign $this" else this ?: ""

// 非 http 开头的非空地址前加上 root
fun String?.toFullUrl(root: String): String =
    if (this != null && this.isNotEmpty() && !this.startsWith("http")) root + this else this ?: ""

////////////////////////////////////// Views //////////////////////////////////////////////////

fun Button.setButtonFontText(fontName: FontConfig.FontType, @StringRes id: Int) {
    // The FontSpan is built against the Button's own Context.
    text = context.createFontSpannableRes(fontName, id)
}

fun Button.setButtonFontString(fontName: FontConfig.FontType, string: String) {
    text = context.createFontStringSpannable(fontName, string)
}

fun Button.setButtonLocalizedFontText(language: SearchEngine, fontName: FontConfig.FontType, @StringRes id: Int) {
    text = context.createLocalizedFontSpannable(language, fontName, id)
}

/**
 * Current font with the Context's own string resource, with no language lookup.
 */
fun Button.setButtonLoaded(@StringRes id: Int) {
    setButtonFontText(FontConfig.getCurrentFont(), id)
}

fun Button.setButtonString(string: String) {
    setButtonFontString(FontConfig.getCurrentFont(), string)
}

fun Button.setButtonLocalizedLoaded(language: SearchEngine, @StringRes id: Int) {
    setButtonLocalizedFontText(language, FontConfig.getCurrentFont(), id)
}

// 仅本地化文本，不设置字体
fun Button.setButtonLocalizedText(language: SearchEngine, @StringRes id: Int) {
    // Assigns a plain String, which replaces any earlier FontSpan on the button text.
    text = ResourceStrings.getString(context, language.name, id)
}

fun EditText.setEditFontString(fontName: FontConfig.FontType, string: String) {
    // The SpannableString is wrapped in an Editable so the field starts with the font span already
    // inside editable text.
    setText(Editable.Factory().newEditable(context.createFontStringSpannable(fontName, string)))
}

fun EditText.setEditString(string: String) {
    setEditFontString(FontConfig.getCurrentFont(), string)
}

fun EditText.setEditFontHint(fontName: FontConfig.FontType, @StringRes id: Int) {
    hint = Editable.Factory().newEditable(context.createFontSpannableRes(fontName, id))
}

fun EditText.setEditLocalizedFontHint(language: SearchEngine, fontName: FontConfig.FontType, @StringRes id: Int) {
    hint = Editable.Factory().newEditable(context.createLocalizedFontSpannable(language, fontName, id))
}

fun EditText.setEditHint(@StringRes id: Int) {
    setEditFontHint(FontConfig.getCurrentFont(), id)
}

/**
 * Localized text through ResourceStrings combined with the current font.
 */
fun EditText.setEditHintLoaded(language: SearchEngine, @StringRes id: Int) {
    setEditLocalizedFontHint(language, FontConfig.getCurrentFont(), id)
}

fun TextView.setTextViewFontText(fontName: FontConfig.FontType, @StringRes id: Int) {
    text = context.createFontSpannableRes(fontName, id)
}

fun TextView.setTextViewFontString(fontName: FontConfig.FontType, string: String) {
    text = context.createFontStringSpannable(fontName, string)
}

fun TextView.setTextViewLocalizedFontText(language: SearchEngine, fontName: FontConfig.FontType, @StringRes id: Int) {
    text = context.createLocalizedFontSpannable(language, fontName, id)
}

fun TextView.setTextLoaded(@StringRes id: Int) {
    setTextViewFontText(FontConfig.getCurrentFont(), id)
}

fun TextView.setTextViewString(string: String) {
    setTextViewFontString(FontConfig.getCurrentFont(), string)
}

fun TextView.setTextViewLoaded(language: SearchEngine, @StringRes id: Int) {
    setTextViewLocalizedFontText(language, FontConfig.getCurrentFont(), id)
}

// 仅本地化文本，不设置字体
fun TextView.setTextViewLocalizedText(language: SearchEngine, @StringRes id: Int) {
    text = ResourceStrings.getString(context, language.name, id)
}

/**
 * HTML styling and links are kept as spans, but no FontSpan is added.
 */
fun TextView.setHtmlText(value: String) {
    text = HtmlCompat.fromHtml(value, HtmlCompat.FROM_HTML_MODE_COMPACT)
}

// 去掉 HTML 标记后以默认字体显示纯文本
fun TextView.setHtmlTextCompact(value: String) {
    // toString() drops every span the HTML parser produced, so only the text survives; e.g.
    // "<b>Hi</b>&amp;you" becomes "Hi&you" in the default font, without bold.
    val spannable = HtmlCompat.fromHtml(value, HtmlCompat.FROM_HTML_MODE_COMPACT)
    setTextViewString(spannable.toString())
}

fun ActionBar.setTitleFontString(fontName: FontConfig.FontType, string: String) {
    // themedContext is the ActionBar's themed Context, used here to build the FontSpan.
    title = themedContext.createFontStringSpannable(fontName, string)
}

fun ActionBar.setTitleLoaded(title: String) {
    setTitleFontString(FontConfig.getCurrentFont(), title)
}

fun ProgressBar.setProgressColor(color: Int) {
    // Only the indeterminate drawable is tinted, so a determinate bar keeps its colours; SRC_ATOP
    // paints the colour over the drawable's non-transparent pixels only.
    indeterminateDrawable.setColorFilter(
        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP)
    )
}

/**
 * Uses the view's window token, which is null while the view is detached; a missing
 * InputMethodManager is skipped through the safe cast.
 */
fun View.hideSoftKeyboard() {
    (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
        ?.hideSoftInputFromWindow(windowToken, 0)
}

fun View.toggleVisibility() {
    // Only GONE counts as hidden: GONE becomes VISIBLE, while VISIBLE and INVISIBLE both become
    // GONE.
    visibility = if (visibility == View.GONE) View.VISIBLE else View.GONE
}

////////////////////////////////////// Dialogs //////////////////////////////////////////////////

fun Activity.getDialogTheme(): Int {
    // Reads the same "theme_changed" int as applyNightMode; 1 selects the night dialog style, and
    // any other value, including the default 0, selects the day style.
    return if (getPrefInt("theme_changed", 0) == 1) R.style.Dialog_Night else R.style.Dialog_Day
}

fun Activity.isActivityAlive(): Boolean {
    // isDestroyed exists only from API 17, so older systems check isFinishing alone.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) !isDestroyed && !isFinishing else !isFinishing
}

fun Fragment.isFragmentAlive(): Boolean {
    // A fragment not attached to an activity counts as not alive.
    val activity = activity ?: return false
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) !activity.isDestroyed && !activity.isFinishing else !activity.isFinishing
}

/**
 * The title is a plain String, so only the message and button carry whatever font spans the caller
 * built.
 */
fun Activity.showLocalizedSimpleDialog(
    title: String,
    message: SpannableString,
    povButtonName: SpannableString,
    povAction: () -> Unit = {},
    cancelable: Boolean = false
) {
    // A finishing or destroyed activity has no usable window for a dialog, so the helper returns
    // without showing anything.
    if (!isActivityAlive()) return

    // setCanceledOnTouchOutside is applied to the AlertDialog that show() returns, so it takes
    // effect once the dialog is on screen; it affects only touches outside the dialog, not the
    // back button.
    AlertDialog.Builder(this, getDialogTheme())
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(povButtonName) { _, _ -> povAction() }
        .show()
        .setCanceledOnTouchOutside(cancelable)
}

// 纯文本消息 -> 提示对话框（当前语言的标题和按钮）
fun Activity.showMessageDialog(message: CharSequence) = showLocalizedSimpleDialog(
    R.string.dialog_tip.getLocalizedString(this, getContextLanguage()),
    createDefaultFontSpannable(message),
    getLocalizedSpannable(getContextLanguage(), R.string.dialog_result_ok)
)

/**
 * The language default is read from preferences when the call is made, and a null language makes
 * every text fall back to the Context's own resources; only the message is parsed as HTML.
 */
fun Activity.showLocalizedPositiveDialog(
    language: SearchEngine? = LanguageConfig.getSiteFromPreference(this),
    @StringRes titleId: Int = R.string.dialog_tip,
    @StringRes messageId: Int,
    @StringRes positiveButtonId: Int = R.string.dialog_result_ok,
    povAction: () -> Unit = {},
    cancelable: Boolean = false
) {
    if (!isActivityAlive()) return

    AlertDialog.Builder(this, getDialogTheme())
        .setTitle(getLocalizedSpannable(language, titleId))
        .setMessage(getHtmlLocalized(language, messageId))
        .setPositiveButton(getLocalizedSpannable(language, positiveButtonId)) { _, _ -> povAction() }
        .show()
        .setCanceledOnTouchOutside(cancelable)
}

/**
 * Like showLocalizedPositiveDialog, but the message template is formatted with formatArgs before
 * HTML parsing, and povAction has no default.
 */
fun Activity.showLocalizedFormattedPositiveDialog(
    language: SearchEngine? = LanguageConfig.getSiteFromPreference(this),
    @StringRes titleId: Int = R.string.dialog_tip,
    @StringRes messageId: Int,
    formatArgs: Array<String>,
    @StringRes positiveButtonId: Int = R.string.dialog_result_ok,
    povAction: () -> Unit,
    cancelable: Boolean = false
) {
    if (!isActivityAlive()) return

    AlertDialog.Builder(this, getDialogTheme())
        .setTitle(getLocalizedSpannable(language, titleId))
        .setMessage(getHtmlLocalizedFormatted(language, messageId, formatArgs))
        .setPositiveButton(getLocalizedSpannable(language, positiveButtonId)) { _, _ -> povAction() }
        .show()
        .setCanceledOnTouchOutside(cancelable)
}

/**
 * Two-button variant: the negative button runs negAction, which defaults to doing nothing, and
 * AlertDialog dismisses itself after either button.
 */
fun Activity.showLocalizedConfirmDialog(
    language: SearchEngine? = LanguageConfig.getSiteFromPreference(this),
    @StringRes titleId: Int = R.string.dialog_tip,
    @StringRes messageId: Int,
    @StringRes positiveButtonId: Int = R.string.dialog_result_ok,
    povAction: () -> Unit,
    @StringRes negativeButtonId: Int = R.string.dialog_result_cancel,
    negAction: () -> Unit = {},
    cancelable: Boolean = false
) {
    if (!isActivityAlive()) return

    AlertDialog.Builder(this, getDialogTheme())
        .setTitle(getLocalizedSpannable(language, titleId))
        .setMessage(getHtmlLocalized(language, messageId))
        .setPositiveButton(getLocalizedSpannable(language, positiveButtonId)) { _, _ -> povAction() }
        .setNegativeButton(getLocalizedSpannable(language, negativeButtonId)) { _, _ -> negAction() }
        .show()
        .setCanceledOnTouchOutside(cancelable)
}

/**
 * Confirm dialog whose HTML message is formatted with formatArgs first.
 */
fun Activity.showLocalizedFormattedConfirmDialog(
    language: SearchEngine? = LanguageConfig.getSiteFromPreference(this),
    @StringRes titleId: Int = R.string.dialog_tip,
    @StringRes messageId: Int,
    formatArgs: Array<String>,
    @StringRes positiveButtonId: Int = R.string.dialog_result_ok,
    povAction: () -> Unit,
    @StringRes negativeButtonId: Int = R.string.dialog_result_cancel,
    negAction: () -> Unit = {},
    cancelable: Boolean = false
) {
    if (!isActivityAlive()) return

    AlertDialog.Builder(this, getDialogTheme())
        .setTitle(getLocalizedSpannable(language, titleId))
        .setMessage(getHtmlLocalizedFormatted(language, messageId, formatArgs))
        .setPositiveButton(getLocalizedSpannable(language, positiveButtonId)) { _, _ -> povAction() }
        .setNegativeButton(getLocalizedSpannable(language, negativeButtonId)) { _, _ -> negAction() }
        .show()
        .setCanceledOnTouchOutside(cancelable)
}

/**
 * Adds a neutral button beside the positive and negative ones; its text and action have no
 * defaults, so every caller must supply them.
 */
fun Activity.showLocalizedThreeButtonDialog(
    language: SearchEngine? = LanguageConfig.getSiteFromPreference(this),
    @StringRes titleId: Int = R.string.dialog_tip,
    @StringRes messageId: Int,
    @StringRes positiveButtonId: Int = R.string.dialog_result_ok,
    povAction: () -> Unit,
    @StringRes neutralButtonId: Int,
    neuAction: () -> Unit,
    @StringRes negativeButtonId: Int = R.string.dialog_result_cancel,
    negAction: () -> Unit = {},
    cancelable: Boolean = false
) {
    if (!isActivityAlive()) return

    AlertDialog.Builder(this, getDialogTheme())
        .setTitle(getLocalizedSpannable(language, titleId))
        .setMessage(getHtmlLocalized(language, messageId))
        .setPositiveButton(getLocalizedSpannable(language, positiveButtonId)) { _, _ -> povAction() }
        .setNeutralButton(getLocalizedSpannable(language, neutralButtonId)) { _, _ -> neuAction() }
        .setNegativeButton(getLocalizedSpannable(language, negativeButtonId)) { _, _ -> negAction() }
        .show()
        .setCanceledOnTouchOutside(cancelable)
}

/**
 * Items are shown as passed, with no localization or font applied here; the negative button only
 * closes the dialog.
 */
fun Activity.showLocalizedListDialog(
    language: SearchEngine?,
    @StringRes titleId: Int,
    items: Array<CharSequence>,
    selectAction: (Int) -> Unit,
    @StringRes negativeButtonId: Int,
    cancelable: Boolean
) {
    if (!isActivityAlive()) return

    val theme = getDialogTheme()
    val alert = AlertDialog.Builder(this, theme)
        .setTitle(getLocalizedSpannable(language, titleId))
        .setItems(items) { _, position -> selectAction(position) }
        // 仅关闭对话框
        .setNegativeButton(getLocalizedSpannable(language, negativeButtonId)) { _, _ -> }
        .show()

    // The list view exists only after show() has built the dialog, so its adapter is replaced
    // afterwards, and outside-touch cancelling is set last.
    alert.listView.adapter = ChoiceListAdapter(alert.context, items.asList())
    alert.setCanceledOnTouchOutside(cancelable)
}

/** Opens a date picker on [day]; [picked] gets the day chosen. */
fun Context.pickDate(day: Date, picked: (Date) -> Unit) {
    // Seeds the picker from day; Calendar months are 0-based, and DatePickerDialog uses the same
    // numbering, so month passes through unchanged.
    val calendar = Calendar.getInstance().apply { time = day }
    // The result comes from a fresh Calendar with only year, month and day set, so the picked Date
    // carries the current time of day, not the time held in day.
    DatePickerDialog(this, { _, year, month, dayOfMonth ->
        picked(Calendar.getInstance().apply { set(year, month, dayOfMonth) }.time)
    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
}

////////////////////////////////////// Utils //////////////////////////////////////////////////

// The address without its query and fragment, lower-cased, for checks on its ending.
fun String.normalizeUrl(): String = substringBefore('#').substringBefore('?').lowercase(Locale.US)

/**
 * URLEncoder does form encoding, so a space becomes "+" rather than "%20"; e.g. "a b&c" gives
 * "a+b%26c".
 */
fun String.urlEncode(): String = URLEncoder.encode(this, Charsets.UTF_8.name())

fun String.unescapeHtml(): String {
    // Entries are used as regex patterns. None contain regex metacharacters, so each matches
    // literally, and replacements run in array order over the result of the previous step, so
    // "&amp;" goes last and "&amp;lt;" gives "&lt;".
    val html = arrayOf("&quot;", "&apos;", "&lt;", "&gt;", "&nbsp;", "&#039;", "&amp;")
    // Index-aligned with html: "&nbsp;" turns into an ordinary space, and both "&apos;" and
    // "&#039;" turn into an apostrophe.
    val chars = arrayOf("\"", "'", "<", ">", " ", "'", "&")
    var retVal = this
    for (i in html.indices)
        retVal = retVal.replace(html[i].toRegex(), chars[i])
    return retVal
}

fun Boolean.toInt(): Int {
    return if (this) 1 else 0
}

// 返回 sign 首次出现位置之后一个字符起的子串，找不到时原样返回
fun String.substringAfterSign(sign: String): String {
    // Skips exactly one character past the start of the first match, whatever the length of sign;
    // e.g. "key=value" with "=" gives "value", and a string without sign comes back whole.
    val index = this.indexOf(sign)
    return if (index != -1) this.substring(index + 1) else this
}

/**
 * Lowercases by the device's default locale, unlike normalizeUrl, which uses Locale.US, so results
 * can differ for letters such as the Turkish dotted I.
 */
fun String.toLowerCaseLocale() = this.lowercase(Locale.getDefault())

fun AppCompatActivity.applyNightMode() {
    // setDefaultNightMode applies to the whole process, so this switches every activity, not only
    // the receiver; a "theme_changed" value of 1 means night and any other value means day.
    if (getPrefInt("theme_changed", 0) == 1) AppCompatDelegate.setDefaultNightMode(
        AppCompatDelegate.MODE_NIGHT_YES
    )
    else AppCompatDelegate.setDefaultNightMode(
        AppCompatDelegate.MODE_NIGHT_NO
    )
}

fun dpToPx(dp: Int): Int {
    // Adding 0.5 before truncating rounds to the nearest pixel for positive input; e.g. 10 dp at
    // density 2.75 gives 27.5 + 0.5 = 28.
    val density = MyApp.appContext.resources.displayMetrics.density
    return (dp * density + 0.5f).toInt()
}

/**
 * The receiver is a colour resource id, resolved against theme so that theme attributes inside the
 * colour take that theme's values.
 */
fun Int.getThemeColor(context: Context, theme: Resources.Theme): Int =
    ResourcesCompat.getColor(context.resources, this, theme)

fun Int.getThemeDrawable(context: Context, theme: Resources.Theme): Drawable? =
    ResourcesCompat.getDrawable(context.resources, this, theme)

/**
 * All preference helpers use the application context's default SharedPreferences, so any Context
 * reaches the same store.
 */
fun Context.getPrefString(key: String, defaultValue: String): String? {
    return PreferenceManager.getDefaultSharedPreferences(this.applicationContext).getString(key, defaultValue)
}

fun Context.getPrefInt(key: String, defValue: Int): Int {
    return PreferenceManager.getDefaultSharedPreferences(this.applicationContext).getInt(key, defValue)
}

fun Context.putPrefString(key: String, value: String) {
    val editor = PreferenceManager.getDefaultSharedPreferences(this.applicationContext).edit()
    editor.putString(key, value)
    // apply() updates the in-memory values at once and writes to disk in the background, so a read
    // right after sees the new value.
    editor.apply()
}

fun Context.putPrefInt(key: String, value: Int) {
    val editor = PreferenceManager.getDefaultSharedPreferences(this.applicationContext).edit()
    editor.putInt(key, value)
    editor.apply()
}

fun String.parseDateToMillis(sdf: SimpleDateFormat): Long {
    val date = DateUtils.parseDate(this, sdf)
    // When DateUtils.parseDate returns null, the result is 0L.
    return date?.time ?: 0L
}

fun Context.isVPNConnected(): Boolean {
    // Three cases by API level: from 21, each network's capabilities are checked for a VPN
    // transport; on 19 and 20, interface names are matched; below 19 the answer is false.
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        for (network in connectivityManager.allNetworks) {
            val capabilities = connectivityManager.getNetworkCapabilities(network)
            if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                return true
            }
        }
        return false
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        // 旧系统按网络接口名判断
        try {
            for (ni in Collections.list(NetworkInterface.getNetworkInterfaces()))
                // Matches any interface that is up and whose name contains tun, ppp or pptp
                // followed by a digit, e.g. "tun0" or "ppp1".
                if (ni.isUp && "(tun\\d)|(ppp\\d)|(pptp\\d)".toRegex()
                        .containsMatchIn(ni.name)
                )
                    return true
            return false
        } catch (e: Exception) {
            // Any exception while listing interfaces is logged and reported as no VPN.
            AppLogger.log("UtilEx: NetWork", "isVPNConnected Network List exception = ${e.message}")
            return false
        }
    }
    return false
}

fun Long.formatFileSize(): String {
    val df1 : DecimalFormat = DecimalFormat("0.00")
    val df2 : DecimalFormat = DecimalFormat("0")
    val kb = (toDouble() / 1024)
    val mb = (kb / 1024)
    val gb = (mb / 1024)
    val tb = (gb / 1024)
    // A unit is chosen only when its value is strictly above 1, so exact boundaries fall to the
    // smaller unit: 1024 prints "1024B" and 1048576 prints "1024KB"; KB uses no decimals, larger
    // units two.
    return if (tb > 1) df1.format(tb) + "TB"
    else if (gb > 1) df1.format(gb) + "GB"
    else if (mb > 1) df1.format(mb) + "MB"
    else if (kb > 1) df2.format(kb) + "KB"
    else "" + this + "B"
}

/**
 * Widens to Long first, so the Int path shares the same thresholds and suffixes.
 */
fun Int.formatSpeedInt(): String = this.toLong().formatSpeedBytes()

fun Long.formatSpeedBytes(): String {
    val df1 : DecimalFormat = DecimalFormat("0.00")
    val df2 : DecimalFormat = DecimalFormat("0")
    val kb = (toDouble() / 1024)
    val mb = (kb / 1024)
    val gb = (mb / 1024)
    val tb = (gb / 1024)
    // There is no byte branch, so rates under 1 KB still print in KB; e.g. 300 gives about 0.29 KB
    // and prints "0KB/S".
    return if (tb > 1) df1.format(tb) + "TB/S"
    else if (gb > 1) df1.format(gb) + "GB/S"
    else if (mb > 1) df1.format(mb) + "MB/S"
    else df2.format(kb) + "KB/S"
}
