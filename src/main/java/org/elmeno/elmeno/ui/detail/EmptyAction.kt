/*
 * Does nothing when invoked; usable wherever a no-argument callback is required.
 */
package org.elmeno.elmeno.ui.detail


internal object EmptyAction : Function0<Unit> {
    override fun invoke() {}
}
