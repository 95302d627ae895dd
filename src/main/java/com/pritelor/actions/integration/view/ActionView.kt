/*
 * Renders a tree of action elements as Android views inside a FrameLayout. Construction reads
 * styled attributes into a Styleable of pixel sizes, colours and typeface styles. It also parses
 * three button layouts into attribute sets that every MaterialButton it builds reuses.
 * setViewDefinition clears the view and passes the root to createElementView, which picks a
 * createView overload by element type; container overloads call back through createElementView for
 * their children and then rewrap their layout params with margins, gravity or weight. Clicks on
 * clickable elements and buttons go to actionOnClickListener with the element's ActionModel, and
 * isEmpty records whether the last definition produced a view.
 */
package com.pritelor.actions.integration.view

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Typeface
import android.graphics.drawable.Icon
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import android.util.SizeF
import android.util.TypedValue
import android.util.Xml
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.LayoutRes
import androidx.appcompat.view.ContextThemeWrapper

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.view.ActionElementViewDefinition
import com.pritelor.actions.api.view.element.ActionElement
import com.pritelor.actions.api.view.element.ActionElementRowLayout
import com.pritelor.actions.api.view.element.ButtonActionElement
import com.pritelor.actions.api.view.element.ClickableActionElement
import com.pritelor.actions.api.view.element.ImageActionElement
import com.pritelor.actions.api.view.element.PlaceHolderActionElement
import com.pritelor.actions.api.view.element.ProgressActionElement
import com.pritelor.actions.api.view.element.TextActionElement
import com.pritelor.actions.runtime.R
import com.google.android.material.button.MaterialButton
import com.selbero.azimov.util.CustomFont
import com.selbero.azimov.view.AzimovTextView

import java.lang.ref.WeakReference

import org.xmlpull.v1.XmlPullParser

/**
 * The action view supports displaying an [ActionElementViewDefinition]
 * element. Use [setViewDefinition] to show an element.
 */
class ActionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /** Style able data class. */
    var styleable: Styleable

    /** OnClickListener */
    var actionOnClickListener: (ActionModel) -> Unit = {}

    /** is empty */
    var isEmpty: Boolean = true
        /**
         * Only setViewDefinition changes this: it is true while no root view is attached, and
         * becomes false once createElementView returns a view for the definition.
         */
        private set

    /** density */
    private val density: Float = resources.displayMetrics.density

    /** Material context. */
    private val materialContext = ContextThemeWrapper(
        context,
        com.google.android.material.R.style.Theme_MaterialComponents_Light,
    )

    /** Button contained */
    private val buttonContained: AttributeSet

    /** Button outlined */
    private val buttonOutlined: AttributeSet

    /** Button text */
    private val buttonText: AttributeSet

    /** Image style */
    data class ImageStyle(
        val icon: SizeF,
        val small: SizeF,
        val large: SizeF,
    )

    /** Progress style */
    data class ProgressStyle(
        val icon: SizeF,
        val small: SizeF,
        val large: SizeF,
    )


    /** Text style */
    data class TextStyle(
        val size: Float,
        val color: Int,
        val typeface: Int,
        val uppercase: Boolean,
    )

    /** Placeholder style */
    data class PlaceholderStyle(
        @ColorInt val color: Int,
    )

    /** Styleable data */
    data class Styleable(
        val imageStyle: ImageStyle,
        val progressStyle: ProgressStyle,
        val titleTextStyle: TextStyle,
        val subtitleTextStyle: TextStyle,
        val textTextStyle: TextStyle,
        val placeholderStyle: PlaceholderStyle,
    )

    /**
     * Both styleable and the three button attribute sets are vals without initialisers, so each
     * must be assigned on every path through this block before construction ends.
     */
    init {
        // Shared between the primary and plain text colours, so an unresolved
        // text colour falls back to the primary one.
        val textColorValue = TypedValue()
        /**
         * Resolves a theme attribute into the given TypedValue, following references, and returns
         * the resulting resource id, which the callers pass to getColor as a colour resource.
         */
        fun resolveResourceId(value: TypedValue, attr: Int): Int {
            context.theme.resolveAttribute(attr, value, true)
            return value.resourceId
        }
        /**
         * The default style attribute and style resource are both 0, so values come only from the
         * XML attributes and the current theme; each getter below falls back to a library
         * dimension, a theme colour or a fixed value.
         */
        styleable = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.ActionView,
            0,
            0,
        ).run {
            try {
                // getDimension returns pixels, already scaled by density, so every size in the
                // Styleable is in px and is later used with COMPLEX_UNIT_PX or as a layout size in
                // pixels.
                val imageStyle = ImageStyle(
                    SizeF(
                        getDimension(
                            R.styleable.ActionView_actionImageIconWidth,
                            resources.getDimension(R.dimen.action_image_icon_width),
                        ),
                        getDimension(
                            R.styleable.ActionView_actionImageIconHeight,
                            resources.getDimension(R.dimen.action_image_icon_height),
                        ),
                    ),
                    run {
                        // Small and large images take a single attribute and are square; only the
                        // icon size has separate width and height attributes.
                        val size = getDimension(
                            R.styleable.ActionView_actionImageSmallSize,
                            resources.getDimension(R.dimen.action_image_small_size),
                        )
                        SizeF(size, size)
                    },
                    run {
                        val size = getDimension(
                            R.styleable.ActionView_actionImageLargeSize,
                            resources.getDimension(R.dimen.action_image_large_size),
                        )
                        SizeF(size, size)
                    },
                )
                // Every progress size is square. Bar types do not use these sizes; they fall back
                // to their layout dimension in the progress createView.
                val progressStyle = ProgressStyle(
                    run {
                        val size = getDimension(
                            R.styleable.ActionView_actionProgressIconSize,
                            resources.getDimension(R.dimen.action_progress_icon_size),
                        )
                        SizeF(size, size)
                    },
                    run {
                        val size = getDimension(
                            R.styleable.ActionView_actionProgressSmallSize,
                            resources.getDimension(R.dimen.action_progress_small_size),
                        )
                        SizeF(size, size)
                    },
                    run {
                        val size = getDimension(
                            R.styleable.ActionView_actionProgressLargeSize,
                            resources.getDimension(R.dimen.action_progress_large_size),
                        )
                        SizeF(size, size)
                    },
                )
                // Titles default to the theme's primary text colour and bold. The primary colour
                // is resolved into textColorValue, which the plain text style reuses below.
                val titleTextStyle = TextStyle(
                    getDimension(
                        R.styleable.ActionView_actionTextTitleSize,
                        resources.getDimension(R.dimen.action_text_title_size),
                    ),
                    getColor(
                        R.styleable.ActionView_actionTextTitleColor,
                        context.getColor(resolveResourceId(textColorValue, android.R.attr.textColorPrimary)),
                    ),
                    getInteger(
                        R.styleable.ActionView_actionTextTitleTypeface,
                        Typeface.BOLD,
                    ),
                    getBoolean(
                        R.styleable.ActionView_actionTextTitleUppercase,
                        false,
                    ),
                )
                // Subtitles resolve their default colour into a fresh TypedValue, so they never
                // inherit a value left over from the title's lookup.
                val subtitleTextStyle = TextStyle(
                    getDimension(
                        R.styleable.ActionView_actionTextSubtitleSize,
                        resources.getDimension(R.dimen.action_text_subtitle_size),
                    ),
                    getColor(
                        R.styleable.ActionView_actionTextSubtitleColor,
                        context.getColor(resolveResourceId(TypedValue(), android.R.attr.textColorSecondary)),
                    ),
                    getInteger(
                        R.styleable.ActionView_actionTextSubtitleTypeface,
                        Typeface.NORMAL,
                    ),
                    getBoolean(
                        R.styleable.ActionView_actionTextSubtitleUppercase,
                        false,
                    ),
                )
                // The default typeface value is a Typeface style constant such as NORMAL or BOLD,
                // later passed to setTypeface together with a null family.
                val textTextStyle = TextStyle(
                    getDimension(
                        R.styleable.ActionView_actionTextSize,
                        resources.getDimension(R.dimen.action_text_size),
                    ),
                    getColor(
                        R.styleable.ActionView_actionTextColor,
                        context.getColor(resolveResourceId(textColorValue, android.R.attr.textColor)),
                    ),
                    getInteger(
                        R.styleable.ActionView_actionTextTypeface,
                        Typeface.NORMAL,
                    ),
                    getBoolean(
                        R.styleable.ActionView_actionTextUppercase,
                        false,
                    ),
                )
                // The placeholder colour is painted as the background of every placeholder view,
                // and the animation runs over it.
                val placeholderStyle = PlaceholderStyle(
                    getColor(
                        R.styleable.ActionView_actionPlaceholderColor,
                        context.getColor(R.color.action_placeholder_color),
                    ),
                )
                Styleable(
                    imageStyle,
                    progressStyle,
                    titleTextStyle,
                    subtitleTextStyle,
                    textTextStyle,
                    placeholderStyle,
                )
            } finally {
                // The finally block recycles the TypedArray even when building a style throws, and
                // recycling happens only after every value has been read.
                recycle()
            }
        }
        /**
         * Advances the parser past the document start to the first start tag, so the returned
         * AttributeSet exposes the root element's attributes. If the layout has no start tag, the
         * loop stops at END_DOCUMENT instead.
         */
        fun layoutAttributeSet(resources: Resources, @LayoutRes id: Int): AttributeSet {
            val parser = resources.getLayout(id)
            var next: Int
            do {
                next = parser.next()
            } while (next != XmlPullParser.START_TAG && next != XmlPullParser.END_DOCUMENT)
            return Xml.asAttributeSet(parser)
        }
        /**
         * The button layouts are read with the Material-themed context's resources, matching the
         * context the MaterialButtons are later built with.
         */
        val materialResources = materialContext.resources
        buttonContained = layoutAttributeSet(materialResources, R.layout.action_button_contained_icon)
        buttonOutlined = layoutAttributeSet(materialResources, R.layout.action_button_outlined_icon)
        buttonText = layoutAttributeSet(materialResources, R.layout.action_button_text_icon)
    }


    /**
     * Display [viewDefinition]. The view will destroy any previous config
     */
    fun setViewDefinition(viewDefinition: ActionElementViewDefinition) {
        // Copies the configuration's layout direction when none has been resolved yet, because
        // rows copy this view's layoutDirection onto their children before the view is attached.
        if (!isLayoutDirectionResolved) {
            layoutDirection = resources.configuration.layoutDirection
        }
        // Any earlier tree is dropped before the new one is built, so calling this again replaces
        // the content instead of adding to it.
        removeAllViews()
        // The outer definition's padding goes on this view itself; the nested element's padding is
        // applied to its own view in the definition createView.
        setPaddingDp(this, viewDefinition.padding)
        // Reset first so that a definition whose element cannot be rendered leaves isEmpty true
        // and the view empty.
        isEmpty = true
        createElementView(viewDefinition)?.also {
            isEmpty = false
            addView(it)
        }
    }

    /**
     * create element view.
     */
    private fun createElementView(actionElement: ActionElement): View? {
        // Branches are tried in order and the first type match wins. Unknown element types return
        // null, and each caller then drops that element, so an unsupported child silently
        // disappears from its parent.
        return when (actionElement) {
            is ActionElementViewDefinition -> {
                createView(actionElement)
            }

            is ClickableActionElement -> {
                createView(actionElement)
            }

            is ActionElementRowLayout -> {
                createView(actionElement)
            }

            is TextActionElement -> {
                createView(actionElement)
            }

            is ImageActionElement -> {
                createView(actionElement)
            }

            is ProgressActionElement -> {
                createView(actionElement)
            }

            is PlaceHolderActionElement -> {
                createView(actionElement)
            }

            is ButtonActionElement -> {
                createView(actionElement)
            }

            else -> null
        }
    }

    /**
     * Create fixed layout view.
     */
    private fun createView(definition: ActionElementViewDefinition): View? {
        // Recurses into the wrapped element; if nothing can be rendered, the whole definition
        // yields null.
        val definitionView = createElementView(definition.element) ?: return null
        setPaddingDp(definitionView, definition.element.padding)
        // The layout params have the static type ViewGroup.LayoutParams, so the FrameLayout copy
        // keeps only width and height. Margins and gravity are then set from the element, and any
        // margin set earlier is replaced.
        val layoutParams = definitionView.layoutParams ?: FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
        )
        definitionView.layoutParams = FrameLayout.LayoutParams(layoutParams).apply {
            setMarginsDp(this, definition.element.margin)
            gravity = definition.element.layout.gravity.asPlatform()
        }
        return definitionView
    }

    /**
     * Create clickable layout view.
     */
    private fun createView(clickable: ClickableActionElement): View? {
        val view = createElementView(clickable.element) ?: return null

        // A background id of 0 clears the view's background, so tappingEnabled only controls the
        // selectable ripple. The click listener below is attached either way.
        val resourceBackgroundId = if (clickable.tappingEnabled.not()) {
            0
        } else {
            val resolvedAttribute = TypedValue()
            context.theme.resolveAttribute(
                android.R.attr.selectableItemBackground,
                resolvedAttribute,
                true,
            )
            resolvedAttribute.resourceId
        }

        // This replaces any listener the inner view already set, such as the empty listener on
        // text views.
        view.setOnClickListener {
            actionOnClickListener(clickable.action)
        }
        // The resolved ripple resource or 0 replaces whatever background the inner view had,
        // including a placeholder colour.
        view.setBackgroundResource(resourceBackgroundId)

        return view
    }

    /**
     * create row view
     */
    private fun createView(row: ActionElementRowLayout): View? {
        // Children whose createElementView returns null are skipped, so the row may hold fewer
        // views than row.children.
        val children = mutableListOf<View>().apply {
            row.children.forEach { childElement ->
                createElementView(childElement)?.also { childView ->
                    val existingLayoutParams = childView.layoutParams ?: FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                    )
                    // Only width and height carry over from the child's own params; gravity,
                    // weight and margins come from the child element.
                    childView.layoutParams = LinearLayout.LayoutParams(existingLayoutParams).apply {
                        gravity = childElement.layout.gravity.asPlatform()
                        // LinearLayout splits leftover space in proportion to weight. Required
                        // children get 0 and keep only their measured size. For example, with 90
                        // px left, one High and one Low child receive 30 px and 60 px extra.
                        weight = when (childElement.layout.priority) {
                            ActionElement.Priority.Required -> 0f
                            ActionElement.Priority.High -> 1f
                            ActionElement.Priority.Low -> 2f
                        }
                        setMarginsDp(this, childElement.margin)
                    }
                    // Children are given this view's direction so that relative padding and
                    // START/END gravity resolve consistently inside the row.
                    childView.layoutDirection = layoutDirection
                    add(childView)
                }
            }
        }

        // The row's own size comes from its layout dimensions; the parent's createView may rewrap
        // these params with margins and gravity.
        return LinearLayout(context).apply {
            this.layoutDirection = this@ActionView.layoutDirection
            layoutParams = ViewGroup.LayoutParams(
                row.layout.width.asPlatform(),
                row.layout.height.asPlatform(),
            )
            this.orientation = when (row.orientation) {
                ActionElementRowLayout.Orientation.Horizontal -> LinearLayout.HORIZONTAL
                ActionElementRowLayout.Orientation.Vertical -> LinearLayout.VERTICAL
            }
            children.forEach {
                addView(it)
            }
        }
    }

    /**
     * Create text view.
     */
    private fun createTextView(textStyle: TextStyle): TextView {
        // Text size is set in px because the Styleable holds pixel dimensions from getDimension.
        // setTypeface with a null family applies only the style constant.
        return AzimovTextView(context).apply {
            this.isAllCaps = textStyle.uppercase
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textStyle.size)
            setTypeface(null, textStyle.typeface)
            // Alignment follows the gravity set later by the caller, and text direction follows
            // the locale instead of the first strong character.
            textAlignment = TEXT_ALIGNMENT_GRAVITY
            textDirection = TEXT_DIRECTION_LOCALE
        }
    }

    /**
     * Create text type view. Either a header, subheader, or paragraph.
     */
    private fun createView(element: TextActionElement): View? {
        val style = when (element.type) {
            TextActionElement.Type.Title -> styleable.titleTextStyle
            TextActionElement.Type.Subtitle -> styleable.subtitleTextStyle
            TextActionElement.Type.Text -> styleable.textTextStyle
        }
        return createTextView(style).apply {
            text = element.text
            // A per-element tint overrides the style colour; without one, the theme-derived colour
            // from the Styleable is used.
            setTextColor(element.tint ?: style.color)
            // The empty listener makes the text view clickable. If a clickable element wraps this
            // text, its listener replaces this one.
            setOnClickListener {}
            gravity = element.textGravity.asPlatform()
            // These are plain ViewGroup.LayoutParams; a parent definition or row copies their
            // width and height into its own params type.
            layoutParams = ViewGroup.LayoutParams(
                element.layout.width.asPlatform(),
                element.layout.height.asPlatform(),
            )
            setPaddingDp(this, element.padding)
        }
    }

    /**
     * Add image view.
     */
    private fun createView(element: ImageActionElement): View? {
        // The chosen size applies only to axes declared WrapContent; MatchParent axes fill the
        // parent instead.
        val imageSize = when (element.imageType) {
            ImageActionElement.Type.Icon -> styleable.imageStyle.icon
            ImageActionElement.Type.Small -> styleable.imageStyle.small
            ImageActionElement.Type.Large -> styleable.imageStyle.large
        }

        val width = imageSize.width.toInt()
        val drawableWidth = when (element.layout.width) {
            ActionElement.Dimension.MatchParent -> {
                ViewGroup.LayoutParams.MATCH_PARENT
            }
            ActionElement.Dimension.WrapContent -> {
                width
            }
        }
        val height = imageSize.height.toInt()
        val drawableHeight = when (element.layout.height) {
            ActionElement.Dimension.MatchParent -> {
                ViewGroup.LayoutParams.MATCH_PARENT
            }
            ActionElement.Dimension.WrapContent -> {
                height
            }
        }
        return ImageView(context).apply {
            contentDescription = element.altText
            setPaddingDp(this, element.padding)
            layoutParams = ViewGroup.LayoutParams(
                drawableWidth,
                drawableHeight,
            )
            // Enum comparison uses declaration order, so every image type declared after Icon
            // loads asynchronously. Only the Icon type loads synchronously, gets centred with a
            // minimum size, and is tinted.
            if (element.imageType > ImageActionElement.Type.Icon) {
                loadDrawableAsync(this, element.image)
            } else {
                minimumWidth = resources.getDimension(R.dimen.action_icon_minimum_width).toInt()
                minimumHeight = resources.getDimension(R.dimen.action_icon_minimum_height).toInt()
                scaleType = ImageView.ScaleType.CENTER

                context?.also { ctx ->
                    val drawable = element.image.loadDrawable(ctx)
                    // The tint is applied only when both a tint and a drawable exist;
                    // asynchronously loaded images are never tinted.
                    element.tint?.also { drawable?.setTint(it) }
                    this.setImageDrawable(drawable)
                }
            }
        }
    }

    /**
     * create progress view
     */
    private fun createView(element: ProgressActionElement): View {
        val layoutId = when (element.type) {
            ProgressActionElement.Type.SpinnerIcon,
            ProgressActionElement.Type.SpinnerSmall,
            ProgressActionElement.Type.SpinnerLarge,
            -> R.layout.action_progress_spinner

            ProgressActionElement.Type.BarIndeterminate,
            ProgressActionElement.Type.BarDeterminate,
            -> R.layout.action_progress_bar
        }

        // Inflating with this as the parent and attachToRoot false lets the layout's root
        // attributes resolve without attaching the view. The params produced here are replaced at
        // the end of the block.
        return (
            LayoutInflater.from(context)
                .inflate(
                    layoutId,
                    this,
                    false,
                ) as ProgressBar
            ).apply {

            // Only spinners have preset sizes. Bars get null here, so their size comes straight
            // from the element's layout dimensions.
            val progressSize = when (element.type) {
                ProgressActionElement.Type.SpinnerIcon -> styleable.progressStyle.icon
                ProgressActionElement.Type.SpinnerSmall -> styleable.progressStyle.small
                ProgressActionElement.Type.SpinnerLarge -> styleable.progressStyle.large
                ProgressActionElement.Type.BarIndeterminate,
                ProgressActionElement.Type.BarDeterminate,
                -> null
            }
            // For example, a SpinnerSmall with WrapContent width takes the small progress width in
            // px, while a bar with WrapContent gets WRAP_CONTENT.
            val initialWidth = progressSize?.width?.toInt() ?: element.layout.width.asPlatform()
            val initialHeight = progressSize?.height?.toInt() ?: element.layout.height.asPlatform()

            val finalWidth = when (element.layout.width) {
                ActionElement.Dimension.MatchParent -> {
                    ViewGroup.LayoutParams.MATCH_PARENT
                }
                ActionElement.Dimension.WrapContent -> {
                    initialWidth
                }
            }
            val finalHeight = when (element.layout.height) {
                ActionElement.Dimension.MatchParent -> {
                    ViewGroup.LayoutParams.MATCH_PARENT
                }
                ActionElement.Dimension.WrapContent -> {
                    initialHeight
                }
            }

            // A progress value is written only when one is provided; it has a visible effect only
            // on the determinate bar.
            element.progress?.also { progress = it }
            isIndeterminate = when (element.type) {
                ProgressActionElement.Type.SpinnerIcon,
                ProgressActionElement.Type.SpinnerSmall,
                ProgressActionElement.Type.SpinnerLarge,
                ProgressActionElement.Type.BarIndeterminate,
                -> true

                ProgressActionElement.Type.BarDeterminate -> false
            }

            // This runs after isIndeterminate is assigned, so the tint lands on the indeterminate
            // drawable for spinners and the indeterminate bar, and on the progress drawable for
            // the determinate bar.
            element.tint?.also {
                if (this.isIndeterminate) {
                    this.indeterminateTintList = ColorStateList.valueOf(it)
                } else {
                    this.progressTintList = ColorStateList.valueOf(it)
                }
            }

            contentDescription = element.altText
            setPaddingDp(this, element.padding)
            layoutParams = ViewGroup.LayoutParams(
                finalWidth,
                finalHeight,
            )
        }
    }

    /**
     * Create place holder view
     */
    private fun createView(element: PlaceHolderActionElement): View? {
        // One localised string serves as both the visible text of text placeholders and the
        // content description of every placeholder.
        val placeholderText = context.getString(R.string.action_placeholder_text)
        val initialSize = when (element.type) {
            PlaceHolderActionElement.Type.Icon -> styleable.imageStyle.icon
            PlaceHolderActionElement.Type.ImageSmall -> styleable.imageStyle.small
            PlaceHolderActionElement.Type.ImageLarge -> styleable.imageStyle.large
            // Text and button placeholders carry WRAP_CONTENT (-2) as a float; the toInt below
            // turns it back into -2, so the WrapContent branch yields WRAP_CONTENT for them.
            PlaceHolderActionElement.Type.Text,
            PlaceHolderActionElement.Type.TextTitle,
            PlaceHolderActionElement.Type.TextSubtitle,
            PlaceHolderActionElement.Type.Button,
            -> SizeF(ViewGroup.LayoutParams.WRAP_CONTENT.toFloat(), ViewGroup.LayoutParams.WRAP_CONTENT.toFloat())
        }
        val initialWidth = initialSize.width.toInt()
        // Icon placeholders always use their own fixed dimensions and ignore the element's layout;
        // other types honour MatchParent and otherwise use the sizes chosen above.
        val width = when (element.type) {
            PlaceHolderActionElement.Type.Icon -> {
                resources.getDimension(R.dimen.placeholder_action_icon_width).toInt()
            }
            else -> {
                when (element.layout.width) {
                    ActionElement.Dimension.MatchParent -> {
                        ViewGroup.LayoutParams.MATCH_PARENT
                    }
                    ActionElement.Dimension.WrapContent -> {
                        initialWidth
                    }
                }
            }
        }
        val initialHeight = initialSize.height.toInt()
        val height = when (element.type) {
            PlaceHolderActionElement.Type.Icon -> {
                resources.getDimension(R.dimen.placeholder_action_icon_height).toInt()
            }
            else -> {
                when (element.layout.height) {
                    ActionElement.Dimension.MatchParent -> {
                        ViewGroup.LayoutParams.MATCH_PARENT
                    }
                    ActionElement.Dimension.WrapContent -> {
                        initialHeight
                    }
                }
            }
        }
        // Text types get a styled text view, Button gets a contained MaterialButton, and the image
        // types get a bare View that shows only the background colour.
        return when (element.type) {
            PlaceHolderActionElement.Type.Text,
            PlaceHolderActionElement.Type.TextTitle,
            PlaceHolderActionElement.Type.TextSubtitle,
            -> createPlaceholderTextView(element.type)

            PlaceHolderActionElement.Type.Button -> createButton(buttonContained)
            else -> View(context)
        }.apply {
            // Only text placeholders show the placeholder string, in a dedicated text colour drawn
            // over the placeholder background.
            if (this is TextView) {
                text = placeholderText
                setTextColor(this@ActionView.context.getColor(R.color.action_placeholder_text_color))
            }

            // createPlaceholderTextView has a nullable return type, so this check keeps the
            // styling off a null result; the text types passed in always map to a style.
            if (this != null) {
                setPaddingDp(this, element.padding)
                contentDescription = placeholderText
                // For the Button placeholder, this background colour is set after the Material
                // attributes are applied.
                setBackgroundColor(styleable.placeholderStyle.color)
                layoutParams = ViewGroup.LayoutParams(
                    width,
                    height,
                )

                // The animation starts as soon as the view is created, before it is attached;
                // every placeholder gets the same animation.
                startAnimation(
                    AnimationUtils.loadAnimation(
                        context,
                        R.anim.action_placeholder,
                    ),
                )
            }
        }
    }

    /**
     * Create placeholder text view.
     */
    private fun createPlaceholderTextView(placeholderType: PlaceHolderActionElement.Type): TextView? {
        // Only the three text placeholder types map to a style; any other type returns null.
        val style = when (placeholderType) {
            PlaceHolderActionElement.Type.Text -> styleable.textTextStyle
            PlaceHolderActionElement.Type.TextTitle -> styleable.titleTextStyle
            PlaceHolderActionElement.Type.TextSubtitle -> styleable.subtitleTextStyle
            else -> null
        }
        return style?.let {
            createTextView(it)
        }
    }

    /**
     * Create a button view.
     */
    private fun createButton(attrs: AttributeSet): MaterialButton {
        // Building with the Material-themed context and the attribute set of a parsed layout root
        // gives each button that layout's style, without inflating the layout.
        return MaterialButton(materialContext, attrs).apply {
            this.ellipsize = TextUtils.TruncateAt.END
            this.maxLines = 1
            this.setSingleLine()
            // Buttons always use the plain text style's size, typeface style and caps setting,
            // whatever the button type.
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, styleable.textTextStyle.size)
            this.setTypeface(null, styleable.textTextStyle.typeface)
            // The custom font is applied after setTypeface, and caps are set after that.
            CustomFont.getInstance(this@ActionView.context).applyFont(this)
            this.isAllCaps = styleable.textTextStyle.uppercase
            this.iconGravity = MaterialButton.ICON_GRAVITY_TEXT_START
        }
    }

    /**
     * Add button element.
     */
    private fun createView(element: ButtonActionElement): View {
        // The type selects which parsed layout's attributes style the button; colours from the
        // element are applied over them below.
        val buttonAttrs = when (element.type) {
            ButtonActionElement.Type.Contained -> buttonContained
            ButtonActionElement.Type.Outlined -> buttonOutlined
            ButtonActionElement.Type.Text -> buttonText
        }
        return createButton(buttonAttrs).apply {
            text = element.text
            icon = element.icon?.loadDrawable(this@ActionView.context)
            when (element.type) {
                ButtonActionElement.Type.Contained -> {
                    val buttonColor = element.color
                    val textColor = element.onColor
                    // Contained buttons are recoloured only when both colours are present. onColor
                    // then tints the text, icon, stroke and ripple, and color fills the
                    // background; if either is missing, the layout's styling stays.
                    if (buttonColor != null && textColor != null) {
                        setBackgroundColor(buttonColor)
                        setTextColor(textColor)
                        iconTint = ColorStateList.valueOf(textColor)
                        strokeColor = ColorStateList.valueOf(textColor)
                        rippleColor = ColorStateList.valueOf(textColor)
                    }
                }
                ButtonActionElement.Type.Outlined,
                ButtonActionElement.Type.Text,
                -> {
                    // Outlined and text buttons use a single colour for text, icon, stroke and
                    // ripple, and never get a background colour.
                    element.color?.also { color ->
                        rippleColor = ColorStateList.valueOf(color)
                        strokeColor = ColorStateList.valueOf(color)
                        iconTint = ColorStateList.valueOf(color)
                        setTextColor(color)
                    }
                }
            }

            // A button without an action is disabled instead of getting a listener, so it shows in
            // the disabled state and ignores taps.
            element.action?.also { action ->
                setOnClickListener {
                    actionOnClickListener(action)
                }
            } ?: run {
                isEnabled = false
            }

            gravity = element.layout.gravity.asPlatform()
            iconGravity = MaterialButton.ICON_GRAVITY_TEXT_START
            layoutParams = ViewGroup.LayoutParams(
                element.layout.width.asPlatform(),
                element.layout.height.asPlatform(),
            )
            // The minimum height depends on the height dimension: MatchParent uses the icon
            // minimum height and WrapContent uses the small minimum height.
            minimumHeight =
                resources.getDimension(
                    when (element.layout.height.asPlatform()) {
                        ViewGroup.LayoutParams.MATCH_PARENT -> R.dimen.action_icon_minimum_height
                        else -> R.dimen.action_small_minimum_height
                    },
                ).toInt()
            // Padding is set last, after the Material attributes have been applied when the button
            // was built.
            setPaddingDp(this, element.padding)
        }
    }

    /**
     * As platform type.
     */
    private fun ActionElement.Gravity.asPlatform(): Int {
        // Each element gravity maps to exactly one platform constant; None maps to NO_GRAVITY.
        return when (this) {
            ActionElement.Gravity.Start ->
                Gravity.START
            ActionElement.Gravity.End ->
                Gravity.END
            ActionElement.Gravity.Top ->
                Gravity.TOP
            ActionElement.Gravity.Bottom ->
                Gravity.BOTTOM
            ActionElement.Gravity.Center ->
                Gravity.CENTER
            ActionElement.Gravity.CenterVertical ->
                Gravity.CENTER_VERTICAL
            ActionElement.Gravity.CenterHorizontal ->
                Gravity.CENTER_HORIZONTAL
            ActionElement.Gravity.None ->
                Gravity.NO_GRAVITY
        }
    }

    /**
     * Import layout definition into platform.
     */
    private fun ActionElement.Dimension.asPlatform(): Int {
        // Both values are the platform's negative sentinel constants, MATCH_PARENT (-1) and
        // WRAP_CONTENT (-2), not pixel sizes.
        return when (this) {
            ActionElement.Dimension.MatchParent -> {
                ViewGroup.LayoutParams.MATCH_PARENT
            }
            ActionElement.Dimension.WrapContent -> {
                ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }
    }

    /**
     * Set padding DP.
     */
    private fun setPaddingDp(view: View, padding: ActionElement.Padding) {
        // Each dp value is multiplied by the display density and truncated. For example, 8 dp at
        // density 2.75 becomes 22 px, and 0.5 dp at density 3 becomes 1 px. The relative setter
        // maps start and end according to layout direction.
        return view.setPaddingRelative(
            (padding.start * density).toInt(),
            (padding.top * density).toInt(),
            (padding.end * density).toInt(),
            (padding.bottom * density).toInt(),
        )
    }

    /**
     * Set margins.
     */
    private fun setMarginsDp(params: ViewGroup.MarginLayoutParams, margin: ActionElement.Margin) {
        // setMargins takes left, top, right and bottom, so the start value lands on the left
        // margin and the end value on the right margin whatever the layout direction. Values are
        // scaled and truncated the same way as padding.
        return params.setMargins(
            (margin.start * density).toInt(),
            (margin.top * density).toInt(),
            (margin.end * density).toInt(),
            (margin.bottom * density).toInt(),
        )
    }

    /**
     * Load the drawable from the icon.
     */
    private fun loadDrawableAsync(view: ImageView, icon: Icon) {
        // The pending load holds the view only weakly, so a view dropped by removeAllViews can be
        // collected before the drawable arrives; the drawable is then discarded.
        val weakReference = WeakReference(view)

        // The application context is used for loading, and the main-looper handler delivers the
        // callback on the UI thread, where setImageDrawable may be called.
        icon.loadDrawableAsync(
            view.context.applicationContext,
            { drawable ->
                val imageView = weakReference.get()
                if (imageView != null) {
                    imageView.setImageDrawable(drawable)
                }
            },
            Handler(Looper.getMainLooper()),
        )
    }
}
