/*
 * Holds one text element and its builder, whose type, tint and gravity default to plain text, no
 * colour override and no gravity, while text has no default.
 */
package com.pritelor.actions.api.view.element

/**
 * An [ActionElement] showing [text] as a title, subtitle or plain text; [tint] overrides the
 * style's colour.
 */
data class TextActionElement(
    val type: Type,
    val text: String,
    val tint: Int? = null,
    val textGravity: ActionElement.Gravity = ActionElement.Gravity.None,
    override val layout: ActionElement.Layout,
    override val padding: ActionElement.Padding,
    override val margin: ActionElement.Margin,
) : ActionElement {

    enum class Type {
        Title, Subtitle, Text
    }

    class Builder : ActionElement.Builder<TextActionElement>() {
        var type: Type = Type.Text
        lateinit var text: String
        var tint: Int? = null
        var textGravity: ActionElement.Gravity = ActionElement.Gravity.None

        override fun build(): TextActionElement {
            // Fails with IllegalArgumentException when text was never set; layout, padding and
            // margin come from the base builder.
            require(this::text.isInitialized) { "No text has been set" }
            return TextActionElement(type, text, tint, textGravity, layout, padding, margin)
        }
    }
}
