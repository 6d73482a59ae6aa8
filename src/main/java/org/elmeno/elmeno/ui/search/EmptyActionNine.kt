/*
 * A shared no-op action: invoke has an empty body.
 */
package org.elmeno.elmeno.ui.search

@Suppress("EmptyMethod")
object EmptyActionNine : () -> Unit {
    override fun invoke() {
    }
}
