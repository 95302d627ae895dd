/*
 * Draws share data into a transparent ARGB bitmap shaped as a rounded card. The thumbnail sits at
 * the top left with a bold label and an info line beside it, and a wrapped title and an info
 * subtitle sit below. render first measures the title and subtitle with StaticLayout so the bitmap
 * height fits them. It then paints the card, thumbnail and texts in that order, moving one RectF
 * through each region. The textPaint, thumbnailPaint and thumbMatrix fields are reused and reset
 * on every call, so render calls must not overlap.
 */
package com.pritelor.share.feature.render

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import androidx.annotation.ColorInt
import androidx.core.graphics.withClip
import androidx.core.graphics.withTranslation
import com.pritelor.share.feature.data.ShareData
import com.pritelor.share.feature.semantics.ShareSemantics
import kotlin.math.abs

/** Render class implementation that draws the share data as a card with a thumbnail picture */
internal class CardShareRenderer(
    @ColorInt private val cardColor: Int,
    @ColorInt private val borderColor: Int,
    @ColorInt private val thumbnailColor: Int,
    @ColorInt private val titleColor: Int,
    @ColorInt private val subtitleColor: Int,
    @ColorInt private val infoColor: Int,
    @ColorInt private val shadowColor: Int,
    private val semantics: ShareSemantics,
) : ShareRenderer {
    /**
     * Sizes are in bitmap pixels. The card is 1080 wide with an 8 pixel margin on each side, so
     * the bitmap is 1096 wide.
     */
    companion object {
        private const val CARD_SIZE = 1080f
        private const val MARGIN_OUTER = 8f
        private const val PADDING_OUTER = 64f
        private const val PADDING_INNER = PADDING_OUTER / 2
        private const val THUMBNAIL_SIZE = 208f
        private const val TITLE_SIZE = 60f
        private const val SUBTITLE_SIZE = 48f
        private const val EVENT_APP_INFO_SIZE = 44f

        private const val CARD_CORNER_RADIUS = 17f
        private const val THUMBNAIL_CORNER_RADIUS = 24f
    }

    /** The matrix to render thumbnail */
    private val thumbMatrix = Matrix()

    /** Font face - regular */
    private val typeFaceNormal = Typeface.DEFAULT

    /** Font face - bold */
    private val typeFaceBold = Typeface.DEFAULT_BOLD

    /** The paint object for card box */
    private val cardPaint = Paint().apply {
        isAntiAlias = true
        color = cardColor
        style = Paint.Style.FILL
    }

    /** The paint object for card border */
    private val borderPaint = Paint().apply {
        isAntiAlias = true
        color = borderColor
        style = Paint.Style.STROKE
        strokeWidth = 3f
    }

    /** The paint object for thumbnail */
    private val thumbnailPaint = Paint().apply {
        isAntiAlias = true
        color = thumbnailColor
        style = Paint.Style.FILL
    }

    /** The paint object for text */
    private val textPaint = TextPaint().apply {
        isAntiAlias = true
        isSubpixelText = true
        typeface = typeFaceNormal
    }

    /**
     * Returns the card as a Bitmap and never null. A StaticLayout keeps a reference to textPaint
     * and draws with its current settings. That is why the paint is set again before each layout
     * is drawn, not only before it is built.
     */
    override fun render(data: ShareData): Any {
        textPaint.apply {
            textSize = TITLE_SIZE
            typeface = typeFaceBold
            color = titleColor
        }
        // The title wraps at 1080 - 2*64 = 952 pixels, up to three lines, ending in an ellipsis
        // when cut.
        val titleBuilder = StaticLayout.Builder.obtain(
            data.title,
            0,
            data.title.length,
            textPaint,
            (CARD_SIZE - PADDING_OUTER * 2).toInt(),
        )
            .setMaxLines(3)
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setEllipsize(TextUtils.TruncateAt.END)
        val title = titleBuilder.build()
        // The subtitle text comes from semantics, given the app name, which may be null.
        val subtitleText = semantics.shareSubtitle(data.appName?.text)
        textPaint.apply {
            textSize = EVENT_APP_INFO_SIZE
            typeface = typeFaceNormal
            color = infoColor
        }
        // Laid out at the card width minus padding, like the title.
        val subtitleBuilder = StaticLayout.Builder.obtain(
            subtitleText,
            0,
            subtitleText.length,
            textPaint,
            (CARD_SIZE - PADDING_OUTER * 2).toInt(),
        )
            .setMaxLines(3)
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setEllipsize(TextUtils.TruncateAt.END)
        val subtitle = subtitleBuilder.build()
        // This is the y of the card's bottom edge: the title, the thumbnail band (64 + 208 + 32 =
        // 304), the subtitle, the bottom padding and the top margin. With a 150 title and a 55
        // subtitle this is 150 + 304 + 55 + 64 + 8 = 581.
        val renderHeight = title.height + (PADDING_OUTER + THUMBNAIL_SIZE + PADDING_INNER) + subtitle.height + PADDING_OUTER + MARGIN_OUTER

        // One more margin is added below, so the example bitmap is 1096 by 589. This leaves an 8
        // pixel transparent band on every side of the card.
        val cardBitmap = Bitmap.createBitmap(
            (CARD_SIZE + MARGIN_OUTER * 2).toInt(),
            (renderHeight + MARGIN_OUTER).toInt(),
            Bitmap.Config.ARGB_8888,
        )
        val canvas = Canvas(cardBitmap)
        canvas.drawColor(Color.TRANSPARENT)

        val rectSize = RectF().apply {
            left = MARGIN_OUTER
            top = MARGIN_OUTER
            right = CARD_SIZE + MARGIN_OUTER
            bottom = renderHeight
        }

        // Draw the card background and border
        val cardPath = Path().apply {
            // The same path is filled and then stroked, so the border follows the rounded corners.
            addRoundRect(
                rectSize,
                CARD_CORNER_RADIUS,
                CARD_CORNER_RADIUS,
                Path.Direction.CW,
            )
        }
        canvas.drawPath(cardPath, cardPaint)
        canvas.drawPath(cardPath, borderPaint)

        // Draw thumbnail
        rectSize.left += PADDING_OUTER
        // The thumbnail box is a 208 pixel square from (72, 72) to (280, 280).
        rectSize.top += PADDING_OUTER
        rectSize.right = rectSize.left + THUMBNAIL_SIZE
        rectSize.bottom = rectSize.top + THUMBNAIL_SIZE
        // The shadow applies to the backdrop shape that drawThumbnail fills with this paint. It
        // does not apply to the bitmap, which is drawn afterwards with a null paint.
        thumbnailPaint.setShadowLayer(16f, 0f, 4f, shadowColor)
        drawThumbnail(
            canvas,
            data.thumbnail,
            thumbnailPaint,
            rectSize,
            THUMBNAIL_SIZE,
        )

        // Draw first subtitle label
        rectSize.left += THUMBNAIL_SIZE + PADDING_INNER
        // The label area starts right of the thumbnail at 72 + 208 + 32 = 312 and runs to the card
        // edge at 1088, so the text wraps at 776 pixels.
        rectSize.right = CARD_SIZE + MARGIN_OUTER
        rectSize.top += 12f
        // With top at 84, a bottom of 72 lies above top, so drawText skips vertical centering and
        // draws from top. The label may take two lines.
        rectSize.bottom = 72f
        textPaint.apply {
            textSize = SUBTITLE_SIZE
            color = subtitleColor
            typeface = typeFaceBold
        }
        // Reads the first subtitle entry; an empty subtitle list draws an empty label.
        val subtitleHeight = drawText(canvas, rectSize, textPaint, data.subtitles.firstOrNull()?.text.orEmpty(), 2)

        // Draw event name
        rectSize.top += subtitleHeight + 12f
        // Equal top and bottom also skip centering. The event name sits 12 pixels below the
        // label's real height, on one line, and is empty when null.
        rectSize.bottom = rectSize.top
        textPaint.apply {
            textSize = EVENT_APP_INFO_SIZE
            typeface = typeFaceNormal
            color = infoColor
        }
        drawText(canvas, rectSize, textPaint, data.eventName?.text.orEmpty())

        // Draw title
        rectSize.left = PADDING_OUTER + MARGIN_OUTER
        // The title and subtitle span x from 72 to 1088. The title starts at y = 64 + 208 + 32 + 8
        // = 312, below the thumbnail band.
        rectSize.right = CARD_SIZE + MARGIN_OUTER
        rectSize.top = PADDING_OUTER + THUMBNAIL_SIZE + PADDING_INNER + MARGIN_OUTER
        rectSize.bottom = rectSize.top + title.height
        // Restores the style the title was measured with. Without this, the title would draw in
        // the info style left over from the last drawText.
        textPaint.apply {
            textSize = TITLE_SIZE
            typeface = typeFaceBold
            color = titleColor
        }
        canvas.withTranslation(rectSize.left, rectSize.top) { title.draw(this) }

        // Draw subtitle
        rectSize.top = title.height + (PADDING_OUTER + THUMBNAIL_SIZE + PADDING_INNER + MARGIN_OUTER)
        // The subtitle starts where the title's measured height ends. bottom is not read by the
        // translated draw.
        rectSize.bottom = rectSize.top
        textPaint.apply {
            textSize = EVENT_APP_INFO_SIZE
            typeface = typeFaceNormal
            color = infoColor
        }
        canvas.withTranslation(rectSize.left, rectSize.top) { subtitle.draw(this) }

        // The caller receives this as Any; the preview shows it only because it is a Bitmap.
        return cardBitmap
    }

    /**
     * Fills the box with paint as a rounded backdrop. Then it draws the bitmap scaled to cover the
     * box, centred, and clipped to the rounded corners.
     */
    private fun drawThumbnail(
        canvas: Canvas,
        thumbnail: Bitmap,
        paint: Paint,
        rectSize: RectF,
        thumbSize: Float,
    ) {
        val xScale: Float
        val yScale: Float
        var xOffset = 0f
        var yOffset = 0f
        // Both sides are multiplied by thumbSize, so for a positive size this just compares width
        // with height.
        if (thumbnail.width * thumbSize > thumbnail.height * thumbSize) {
            xScale = thumbSize / thumbnail.height
            // A wider image scales to the box height and shifts left by half the overflow. For
            // example, 416x208 gives scale 1 and xOffset (208 - 416) / 2 = -104.
            xOffset = (thumbSize - (thumbnail.width * xScale)) * 0.5f
            yScale = xScale
        } else {
            xScale = thumbSize / thumbnail.width
            yScale = xScale
            // A square or taller image scales to the box width. For example, 100x200 gives scale
            // 2.08 and yOffset (208 - 416) / 2 = -104.
            yOffset = (thumbSize - thumbnail.height * yScale) * 0.5f
        }
        // setScale replaces the whole matrix, so state from an earlier call does not carry over.
        // The translation then moves the scaled image into the box.
        thumbMatrix.setScale(xScale, yScale)
        thumbMatrix.postTranslate(xOffset + rectSize.left, yOffset + rectSize.top)

        val radius = THUMBNAIL_CORNER_RADIUS
        val thumbnailPath = Path().apply {
            addRoundRect(rectSize, radius, radius, Path.Direction.CW)
        }
        canvas.drawPath(thumbnailPath, paint)
        // The clip crops the overflow from the cover scaling along with the corners.
        canvas.withClip(thumbnailPath) { drawBitmap(thumbnail, thumbMatrix, null) }
    }

    /**
     * Draw text on the canvas
     *
     * @param canvas The canvas for drawing
     * @param rectSize The rectangle information of the space canvas can use
     * @param textPaint The paint object used for drawing text
     * @param text The text
     * @param textLines The maximum available number of lines for the text
     */
    private fun drawText(canvas: Canvas, rectSize: RectF, textPaint: TextPaint, text: String, textLines: Int = 1): Int {
        // The width is the rectangle's width whatever the side order. Lines are capped at
        // textLines and the text is ellipsized at the end.
        val builder = StaticLayout.Builder.obtain(
            text,
            0,
            text.length,
            textPaint,
            abs(rectSize.right - rectSize.left).toInt(),
        )
            .setMaxLines(textLines)
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setEllipsize(TextUtils.TruncateAt.END)
        val layout = builder.build()
        val left = rectSize.left
        val top =
            rectSize.top + when {
                // Centers vertically only when bottom is below top. For example, top 0, bottom 100
                // and a layout height of 60 give an offset of 20.
                rectSize.top < rectSize.bottom ->
                    (rectSize.bottom - rectSize.top - layout.height) / 2
                else -> 0f
            }
        // Returns the laid-out height in pixels so the caller can place the next line below it.
        canvas.withTranslation(left, top) { layout.draw(this) }
        return layout.height
    }
}
