/*
 * A no-argument function object; invoking it has no effect whatsoever.
 */
package org.elmeno.elmeno.ui.news

internal object EmptyActionQ : () -> Unit {
    override operator fun invoke() {}
}
