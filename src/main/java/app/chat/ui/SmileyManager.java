/*
 * Turns smiley texts in chat strings into inline images or Unicode emoji. A lazily created shared
 * instance loads the smiley texts from resources, pairs them by position with the drawable IDs,
 * and compiles one alternation pattern. toSpannable and addImageSpans use that pattern and the map
 * to attach image spans, while the static replaceSmileysWithEmoji swaps texts for code points by
 * index. The resource array, smileyResourceIds and smileyCodePoints must stay aligned.
 */
package app.chat.ui;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import live.aha.ui.R;

public final class SmileyManager {
	// Drawables for the texts in R.array.default_smiley_texts, in the same order.
	// In the smiley pattern an earlier text wins over a later one at the same position.
	public final static int smileyResourceIds [] = { R.drawable.yemo01_kiss, R.drawable.yemo02_contempt, R.drawable.yemo03_proud, R.drawable.yemo04_angry, R.drawable.yemo05_laugh, R.drawable.yemo06_surprise, R.drawable.yemo07_dizzy, R.drawable.yemo08_happy,
	R.drawable.yemo09_sweat, R.drawable.yemo10_what, R.drawable.yemo11_cry, R.drawable.yemo12_smile, R.drawable.yemo13_shutup, R.drawable.yemo14_depressed, R.drawable.yemo15_ruffle, R.drawable.yemo16_sleep, R.drawable.yemo17_money, R.drawable.yemo18_love, R.drawable.yemo19_heart, R.drawable.yemo20_heartbreak,
	R.drawable.yemo21_darkclouds, R.drawable.yemo22_rose, R.drawable.yemo23_star, R.drawable.yemo24_watermelon, R.drawable.yemo25_bubble, R.drawable.yemo26_crown, R.drawable.yemo27_stool, R.drawable.yemo28_knife, R.drawable.yemo29_ghost, R.drawable.yemo30_bomb, R.drawable.yemo31_skull,
	R.drawable.yemo32_snowflake, R.drawable.yemo33_sun, R.drawable.yemo34_rainbow, R.drawable.yemo35_night, R.drawable.yemo36_cloud, R.drawable.yemo37, R.drawable.yemo38, R.drawable.yemo39, R.drawable.yemo40, R.drawable.yemo41, R.drawable.yemo42, R.drawable.yemo43, R.drawable.yemo44, R.drawable.yemo45,
	R.drawable.yemo46, R.drawable.yemo47, R.drawable.yemo48, R.drawable.yemo49, R.drawable.yemo50, R.drawable.yemo51, R.drawable.yemo52, R.drawable.yemo53, R.drawable.yemo54, R.drawable.yemo55, R.drawable.yemo56, R.drawable.yemo57, R.drawable.yemo58, R.drawable.yemo59, R.drawable.yemo60, R.drawable.yemo61, R.drawable.yemo62,
	R.drawable.yemo63, R.drawable.yemo64, R.drawable.yemo65, R.drawable.yemo66, R.drawable.yemo67, R.drawable.yemo68, R.drawable.yemo69, R.drawable.yemo70, R.drawable.yemo71, R.drawable.yemo72, R.drawable.yemo73, R.drawable.yemo74, R.drawable.yemo75, R.drawable.yemo76, R.drawable.yemo77, R.drawable.yemo78,
	R.drawable.yemo79, R.drawable.yemo80, R.drawable.yemo81, R.drawable.yemo82, R.drawable.yemo83, R.drawable.yemo84, R.drawable.yemo85, R.drawable.yemo86, R.drawable.yemo87, R.drawable.yemo88, R.drawable.yemo89, R.drawable.yemo90, R.drawable.yemo91, R.drawable.yemo92, R.drawable.yemo93, R.drawable.yemo94,
	R.drawable.yemo95, R.drawable.yemo96, R.drawable.yemo97, R.drawable.yemo98, R.drawable.yemo99, R.drawable.yemo100, R.drawable.yemo101, R.drawable.yemo102, R.drawable.yemo103, R.drawable.yemo104, R.drawable.yemo105, R.drawable.yemo106, R.drawable.yemo107, R.drawable.yemo108 };
	
	/**
	 * Read in pairs: the first pair, 1 with 0x1F61A, replaces smileyTexts[0] with that code point,
	 * and pair i covers entries 2i and 2i+1.
	 */
	private final static int [] smileyCodePoints = {
		// the format is: smiley_index (1-based), Unicode code point
	1, 0x1F61A, 2, 0x1F612, 3, 0x1F60E, 4, 0x1F620, 5, 0x1F606, 6, 0x1F62F, 7, 0x1F635, 8, 0x1F603,
		9, 0x1F613, 10, 0x1F615, 11, 0x1F622, 12, 0x1F642, 13, 0x1F637, 14, 0x1F61F, 15, 0x1F621, 16, 0x1F62A,
		17, 0x1F911, 18, 0x1F60D, 19, 0x2764, 20, 0x1F494, 21, 0x26C5, 22, 0x1F33A, 23, 0x2728, 24, 0x1F349,
		25, 0x1F4A7, 26, 0x1F451, 27, 0x1F4A9, 28, 0x1F52A, 29, 0x1F47B, 30, 0x1F4A3, 31, 0x1F480, 32, 0x2744,
		33, 0x2600, 34, 0x1F308, 35, 0x1F303, 36, 0x2601, 37, 0x1F632, 38, 0x1F606, 39, 0x1F631, 40, 0x1F60F,
		41, 0x1F60C, 42, 0x1F60B, 43, 0x1F609, 44, 0x1F614, 45, 0x1F389, 46, 0x1F604, 47, 0x1F625, 48, 0x1F61C,
		49, 0x1F915, 50, 0x1F917, 51, 0x1F914, 52, 0x270C, 53, 0x1F44C, 54, 0x1F44D, 55, 0x1F44E, 56, 0x1F44B,
		57, 0x1F44A, 58, 0x270A, 59, 0x1F449, 60, 0x1F4AA, 61, 0x1F64C, 62, 0x1F918, 63, 0x2615, 64, 0x1F36D,
		65, 0x1F36C, 66, 0x1F36E, 67, 0x1F36A, 68, 0x1F369, 69, 0x1F370, 70, 0x1F368, 71, 0x1F377, 72, 0x1F379,
		73, 0x1F376, 74, 0x1F37B, 75, 0x1F37A, 76, 0x1F357, 77, 0x1F381, 78, 0x1F382, 79, 0x1F339, 80, 0x1F490,
		81, 0x1F33C, 82, 0x1F337, 83, 0x1F48E, 84, 0x1F48D, 85, 0x1F49F, 86, 0x1F49D, 87, 0x1F493, 88, 0x1F380,
		89, 0x1F45B, 90, 0x1F6CD, 91, 0x1F48C, 92, 0x2603, 93, 0x1F497, 94, 0x1F431, 95, 0x1F430, 96, 0x1F476,
		97, 0x1F638, 98, 0x1F63A, 99, 0x1F423, 100, 0x1F43B, 101, 0x1F438, 102, 0x1F419, 103, 0x26C4, 104, 0x1F390,
		105, 0x1F56F, 106, 0x1F37C, 107, 0x1F37E, 108, 0x1F4BF
		};
	
	private SmileyManager(final Context context) {
		this.context = context;
		smileyTexts = context.getResources().getStringArray(R.array.default_smiley_texts);

		// The check fails fast because both the map and the image lookups rely on positional
		// pairing.
		if (smileyResourceIds.length != smileyTexts.length)
			throw new IllegalStateException("Smiley resource ID/text mismatch");

		int smileyCount = smileyTexts.length;
		textToResourceId = new HashMap<String, Integer>(smileyCount);
		
		// A text listed twice keeps the drawable of its last position.
		for (int i = 0; i < smileyCount; ++i)
			textToResourceId.put(smileyTexts[i], smileyResourceIds[i]);
		
		// Build smiley pattern
		StringBuilder patternString = new StringBuilder(smileyTexts.length * 3);	// average length of smiley
		patternString.append('(');
		// Each text is quoted so regex characters in smileys match literally. The loop leaves a
		// trailing '|', which the next step turns into the closing parenthesis; for example, texts
		// :) and :( give (\Q:)\E|\Q:(\E).
		for (String s: smileyTexts) {
			patternString.append(Pattern.quote(s));
			patternString.append('|');
		}
		patternString.replace(patternString.length() - 1, patternString.length(), ")");
		pattern = Pattern.compile(patternString.toString());
	}
	
	private static SmileyManager instance = null;	// singleton

	/**
	 * Returns the cached instance, so the context is used only on the first call and the instance
	 * keeps the first caller's context.
	 */
	public static SmileyManager getInstance(final Context context) {
		if (null != SmileyManager.instance) return SmileyManager.instance;
		if (null == SmileyManager.instance) SmileyManager.instance = new SmileyManager(context);
		return SmileyManager.instance;
	}
	
	/**
	 * Replaces every occurrence of each of the 108 table texts with its emoji, in table order, and
	 * on any exception returns the original text unchanged.
	 */
	public static String replaceSmileysWithEmoji(final Context context, final String chatText) {
		try {
			final StringBuilder chatString = new StringBuilder(chatText);
			if (null == SmileyManager.instance) SmileyManager.instance = new SmileyManager(context);
			final String [] smileyTexts = SmileyManager.instance.smileyTexts;
			for (int i = 0; i < 108; ++i) {
				// The table index is 1-based, hence the minus one.
				final String smileyString = smileyTexts[smileyCodePoints[i * 2] - 1];
				final String replacement = new String(Character.toChars(smileyCodePoints[i * 2 + 1]));
				// Each match is replaced in place, and the search resumes just past the inserted
				// emoji rather than past the old text length.
				for (int index = chatString.indexOf(smileyString); index != - 1; index = chatString.indexOf(smileyString, index + replacement.length())) chatString.replace(index, index + smileyString.length(), replacement);
			}
			return chatString.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return chatText;
	}
	
	private final Context context;
	/**
	 * Matches any smiley text; it is built once in the constructor.
	 */
	private final Pattern pattern;
	private final String [] smileyTexts;
	private final HashMap<String, Integer> textToResourceId;

	/**
	 * Copies the text and sets an image span over each pattern match. A match's text is always a
	 * map key because the pattern and the map come from the same array. An
	 * IndexOutOfBoundsException stops further spans but still returns the builder with the spans
	 * set so far.
	 */
	public final SpannableStringBuilder toSpannable(final CharSequence text) {
		final SpannableStringBuilder builder = new SpannableStringBuilder(text);
		final Matcher matcher = pattern.matcher(text);
		
		try {
			while (matcher.find()) {
				final int resourceId = textToResourceId.get(matcher.group());
				builder.setSpan(new ImageSpan(context, resourceId), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		
		return builder;
	}

	/**
	 * Works like toSpannable but adds the spans to the given spannable in place and lets
	 * exceptions propagate.
	 */
	public final void addImageSpans(final Spannable spannable) {
		final Matcher matcher = pattern.matcher(spannable);
		
		while (matcher.find()) {
			final int resourceId = textToResourceId.get(matcher.group());
			spannable.setSpan(new ImageSpan(context, resourceId), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * smileyIndex is 0-based, unlike the indices in smileyCodePoints.
	 */
	public final String getSmileyText(final int smileyIndex) {
		return smileyTexts[smileyIndex];
	}
}
