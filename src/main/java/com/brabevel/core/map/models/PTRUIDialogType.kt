/*
 * Selects a plain dialog, or a stepped one listing instruction string ids.
 */
package com.brabevel.core.map.models

internal sealed class PTRUIDialogType {
    object Classic : PTRUIDialogType()
    class Step(val steps: List<Int>) : PTRUIDialogType()
}
