/*
 * Applies one cached font to the paint both when text is measured and when it is drawn, so the
 * measured widths match the drawn glyphs.
 */
package com.cysavio.android;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws a span of text in a font from assets/fonts, e.g. in the action bar's title.
 */
public class TypefaceSpan extends MetricAffectingSpan {

	private final Typeface mTypeface;

	public TypefaceSpan(Context context, String fontFileName) {
		// The font is looked up under fonts/ in the assets. For example, "BebasNeue Regular.otf"
		// loads fonts/BebasNeue Regular.otf once for all spans.
		mTypeface = TypefaceCache.get(context.getApplicationContext().getAssets(), "fonts/" + fontFileName);
	}

	@Override
	public void updateMeasureState(TextPaint p) {
		p.setTypeface(mTypeface);
		// Subpixel positioning is OR-ed into the paint's flags, so any flags the paint already had
		// are kept.
		p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}

	@Override
	public void updateDrawState(TextPaint tp) {
		tp.setTypeface(mTypeface);
		tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}
}
