package app.model

/** The values of the error page (assets/html_error.html); colours are hex digits, sizes pixels. */
data class ErrorHtml(
    val buttonBorderColor: String,
    val buttonColor: String,
    val buttonTextSize: String,
    val buttonHeight: String,
    val textFontSize: String,
    val message: String,
    val buttonText: String,
    val fontCss: String,
    val textColor: String
) {
    companion object {
        /** The template with each {{name}} replaced by the value of that name. */
        fun fill(template: String, v: ErrorHtml): String = mapOf(
            "buttonBorderColor" to v.buttonBorderColor, "buttonColor" to v.buttonColor,
            "buttonTextSize" to v.buttonTextSize, "buttonHeight" to v.buttonHeight,
            "textFontSize" to v.textFontSize, "message" to v.message, "buttonText" to v.buttonText,
            "fontCss" to v.fontCss, "textColor" to v.textColor
        ).entries.fold(template) { html, (name, value) -> html.replace("{{$name}}", value) }
    }
}
