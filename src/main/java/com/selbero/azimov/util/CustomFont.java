package com.selbero.azimov.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.view.AzimovTypeFaceSpan;

import java.io.File;

/**
 * Use custom fonts that will be applied to views. This class includes
 * a helper method to set the custom font and possibly other
 * custom attributes you can apply to Views.
 */
public class CustomFont {
    public Typeface CUSTOM_FONT;
    public Typeface CUSTOM_FONT_BOLD;
    public Typeface CUSTOM_FONT_ITALIC;
    public Typeface CUSTOM_FONT_BOLD_ITALIC;

    private static final String CUSTOM_FONT_APPLIED = "CUSTOM_FONT_APPLIED";

    private static final String FONTS = "fonts";
    private static final String NORMAL_TTF = "normal.ttf";
    private static final String BOLD_TTF = "bold.ttf";
    private static final String ITALIC_TTF = "italic.ttf";
    private static final String BOLD_ITALIC_TTF = "bolditalic.ttf";
    
    private final static String TAG = "CustomFont";

    private final float mTextSpacing;
    
    /**
     * The singleton instance.
     */
    private static CustomFont sFont;
    
    /**
     * Get the singleton instance of the CustomFont
     */
    public synchronized static CustomFont getInstance(Context context) {
    	if(sFont == null) {
    		// The application context is used so that the singleton does not hold on to an
    		// Activity.
    		sFont = new CustomFont(context.getApplicationContext());
    	}
    	return sFont;
    }

    private CustomFont(Context context) {
        // The spacing is read once, because this object is created once for the whole process
        // through getInstance.
        mTextSpacing = Theme.GetDimension.with(context).res(R.dimen.line_space_extra).getDimensionFloat();

        try {
            AssetManager am = context.getAssets();
            if (am != null) {
                // Only files that are present are loaded. Any missing style leaves its field null,
                // and applyFont then returns false for that style.
                String[] fileList = am.list(FONTS);
                if (fileList != null) {
                    for (String filename : fileList) {
                        switch (filename) {
                            case NORMAL_TTF:
                                Typeface normalfont = Typeface.createFromAsset(am, FONTS + File.separator + NORMAL_TTF);
                                CUSTOM_FONT = normalfont;
                                break;
                            case BOLD_ITALIC_TTF:
                                Typeface bolditalic = Typeface.createFromAsset(am, FONTS + File.separator + BOLD_ITALIC_TTF);
                                CUSTOM_FONT_BOLD_ITALIC = bolditalic;
                                break;
                            case BOLD_TTF:
                                Typeface bold = Typeface.createFromAsset(am, FONTS + File.separator + BOLD_TTF);
                                CUSTOM_FONT_BOLD = bold;
                                break;
                            case ITALIC_TTF:
                                Typeface italic = Typeface.createFromAsset(am, FONTS + File.separator + ITALIC_TTF);
                                CUSTOM_FONT_ITALIC = italic;
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "CustomFont", e);
        }
        return;


    }

    /**
     * Apply the custom font matching the TextView's current style, plus line spacing.
     *
     * @param textView the View instance
     */
    public void applyFont(TextView textView) {
        // The tag is compared by reference to the interned constant. A view that already has the
        // font is skipped, so its line spacing and paint flags are not set again.
        if (textView != null && !textView.isInEditMode() && textView.getTag(R.id.tag_custom_font_applied) != CUSTOM_FONT_APPLIED) {
            Typeface textViewTypeface = textView.getTypeface();

            // A view with no typeface is treated as NORMAL, so the regular custom font is picked.
            applyFont(textView, textViewTypeface != null ? textViewTypeface.getStyle() : Typeface.NORMAL);
            // Line spacing is applied even when no matching custom font was loaded.
            textView.setLineSpacing(mTextSpacing, 1);

            textView.setPaintFlags(textView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }

    /**
     * Apply the correct font style based to the TextView passed in.
     *
     * @param textView  the View instance
     * @param styleCode the Font style code
     * @return a flag indicating if the style was applied or not
     */
    public boolean applyFont(TextView textView, int styleCode) {
        return applyFont(textView, styleCode, false);
    }

    /**
     * Apply the correct font style based to the TextView passed in.
     *
     * @param textView  the View instance
     * @param styleCode the Font style code
     * @param force     apply even if the font was already applied
     * @return a flag indicating if the style was applied or not
     */
    public boolean applyFont(TextView textView, int styleCode, boolean force) {
        boolean result = true;
        // force skips the already-applied check. Without it, a view keeps its first custom font
        // even when a later call asks for another style.
        if (textView != null && (force || textView.getTag(R.id.tag_custom_font_applied) != CUSTOM_FONT_APPLIED)) {
            // set typeface
            switch (styleCode) {
                case Typeface.BOLD:
                    if (CUSTOM_FONT_BOLD != null) {
                        textView.setTypeface(CUSTOM_FONT_BOLD);
                    } else {
                        result = false;
                    }
                    break;

                case Typeface.ITALIC:
                    if (CUSTOM_FONT_ITALIC != null) {
                        textView.setTypeface(CUSTOM_FONT_ITALIC);
                    } else {
                        result = false;
                    }
                    break;

                case Typeface.BOLD_ITALIC:
                    if (CUSTOM_FONT_BOLD_ITALIC != null) {
                        textView.setTypeface(CUSTOM_FONT_BOLD_ITALIC);
                    } else {
                        result = false;
                    }
                    break;

                default:
                    if (CUSTOM_FONT != null) {
                        textView.setTypeface(CUSTOM_FONT);
                    } else {
                        result = false;
                    }
                    break;
            }

            // set tag to indicate the font has been applied
            if (result) {
                textView.setTag(R.id.tag_custom_font_applied, CUSTOM_FONT_APPLIED);
                // subpixel text rendering
                textView.setPaintFlags(textView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            }
        }
        return result;
    }

    /**
     * Apply the font to the char sequence
     *
     * @param text the char sequence
     * @return a styled char sequence
     */
    public SpannableStringBuilder applyFont(CharSequence text, int typeface) {
        SpannableStringBuilder stylizedText = new SpannableStringBuilder(text);

        Typeface tf = getTypeface(typeface);
        if (tf != null) {
            // SPAN_EXCLUSIVE_INCLUSIVE spreads the typeface to text appended at the end. A null
            // text throws here, or already in the builder constructor.
            stylizedText.setSpan(new AzimovTypeFaceSpan("", tf), 0, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        return stylizedText;
    }

    /**
     * Get the correct typeface to be used.
     *
     * @param typefaceCode the type face code.
     * @return the correct type face based on style.
     */
    public Typeface getTypeface(int typefaceCode) {

        // Unknown codes fall back to the regular font, as NORMAL does.
        switch (typefaceCode) {
            case Typeface.BOLD:
                return CUSTOM_FONT_BOLD;
            case Typeface.BOLD_ITALIC:
                return CUSTOM_FONT_BOLD_ITALIC;
            case Typeface.ITALIC:
                return CUSTOM_FONT_ITALIC;
            default:
                return CUSTOM_FONT;
        }
    }
}
