/*
 * Shrinks a TextView's text size so the text fits the view's inner width within its line limit,
 * and fits again on every text or layout change while enabled. The static factory builds a helper
 * with defaults taken from the view, overrides them from optional XML attributes, then enables it,
 * which attaches the two listeners and fits once. Each fit goes through refitText, which sets the
 * refitting flag, calls the static refit and tells registered listeners when the view's size
 * changed. refit keeps the upper bound when the text already fits, and otherwise binary-searches
 * between the lower and upper bounds with findTextSize.
 */
package tm.alashow.ctkm.ui.view.autofit;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import tm.alashow.ctkm.R;

public class AutofitHelper {

	private TextView textView;
	/**
	 * Scratch paint reused by every fit, so measuring never changes the view's own paint.
	 */
	private TextPaint paint;

	/**
	 * All sizes are in pixels; maxTextSize starts as the view's size at creation, and
	 * defaultTextSize is what the view gets back when fitting is disabled.
	 */
	private float minTextSize, maxTextSize, precision, defaultTextSize;
	/**
	 * refitting is true only while a refit call is running.
	 */
	private boolean enabled, refitting;
	/**
	 * 1 means a single line; -1 or Integer.MAX_VALUE makes refit skip fitting.
	 */
	private int maxLines;

	private ArrayList<OnTextSizeChangeListener> textSizeListeners;

	/**
	 * Both listeners are created once, so setEnabled removes exactly the instances it added.
	 */
	private TextWatcher textWatcher = new AutofitTextWatcher();
	private View.OnLayoutChangeListener layoutChangeListener = new AutofitOnLayoutChangeListener();

	/**
	 * Create a new AutoFitHelper instance from a TextView.
	 *
	 * @param view The TextView we're wrapping
	 */
	public static AutofitHelper create(TextView view) {
		return create(view, null, 0);
	}

	/**
	 * Create a new AutoFitHelper instance from a TextView and attributes.
	 *
	 * @param view  The TextView we're wrapping
	 * @param attrs The attributes to pull values from
	 */
	public static AutofitHelper create(TextView view, AttributeSet attrs, int defStyle) {
		AutofitHelper helper = new AutofitHelper(view);
		boolean isEnabled = true;

		if (attrs != null) {
			final Context context = view.getContext();
			// The current lower bound, truncated to whole pixels, is the fallback when the
			// attribute is absent; the current precision is the fallback for its attribute.
			final int minTextSize = (int) helper.getMinTextSize();
			final float precision = helper.getPrecision();

			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AutofitTextView, defStyle, 0);

			isEnabled = ta.getBoolean(R.styleable.AutofitTextView_sizeToFit, true);
			final int minTextSizeAttr = ta.getDimensionPixelSize(R.styleable.AutofitTextView_minTextSize, minTextSize);
			final float precisionAttr = ta.getFloat(R.styleable.AutofitTextView_precision, precision);

			ta.recycle();

			helper.setMinTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSizeAttr)
				.setPrecision(precisionAttr);
		}

		// A new helper starts disabled, so passing true here attaches the listeners and fits once;
		// passing false changes nothing and leaves the listeners off.
		helper.setEnabled(isEnabled);

		return helper;
	}

	private AutofitHelper(TextView textView) {
		final DisplayMetrics dm = textView.getContext().getResources().getDisplayMetrics();

		this.textView = textView;
		this.paint = new TextPaint();

		this.applyDefaultTextSize(textView.getTextSize());
		this.maxLines = readMaxLines(textView);
		// The lower bound is 8 scaled pixels, e.g. 16 px when scaledDensity is 2.0, so it follows
		// the user's font scale.
		this.minTextSize = 8 * dm.scaledDensity;
		this.maxTextSize = defaultTextSize;
		this.precision = 0.5f;
	}

	private void notifyTextSizeChanged(float textSize, float oldTextSize) {
		if (textSizeListeners != null) {
			for (OnTextSizeChangeListener listener : textSizeListeners) {
				listener.onTextSizeChange(textSize, oldTextSize);
			}
		}
	}

	/* Static Helpers */

	private static void refit(TextView textView, TextPaint paint, float minTextSize, float maxTextSize, int maxLines, float precision) {
		// A limit of 0 or below also skips fitting, which covers the -1 that readMaxLines returns
		// when it cannot read a limit.
		if (maxLines <= 0 || maxLines == Integer.MAX_VALUE) {
			// Don't auto-size since there's no limit on lines.
			return;
		}

		// Before the first layout the width is 0 and nothing happens; the layout-change listener
		// starts the fit later.
		final int targetWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
		if (targetWidth > 0) {
			CharSequence text = textView.getText();
			final TransformationMethod method = textView.getTransformationMethod();
			if (method != null) {
				// Measuring the transformed text keeps the measurement in step with what the view
				// draws.
				text = method.getTransformation(text, textView);
			}
			final Context context = textView.getContext();
			final Resources r = context == null ? Resources.getSystem() : context.getResources();
			final DisplayMetrics displayMetrics = r.getDisplayMetrics();

			// Copying the view's paint picks up its typeface and other settings; its size is then
			// replaced by the upper bound.
			paint.set(textView.getPaint());
			paint.setTextSize(maxTextSize);

			// A single-line view is checked by the full width of its text, others by how many
			// lines a wrapped layout at the upper bound takes; the search runs only when one of
			// these overflows.
			if ((maxLines == 1 && paint.measureText(text, 0, text.length()) > targetWidth)
				|| countLines(text, paint, maxTextSize, targetWidth, displayMetrics) > maxLines) {
				maxTextSize = findTextSize(text, paint, targetWidth, maxLines, minTextSize, maxTextSize, precision, displayMetrics);
			}

			// When the text already fits, the upper bound is applied unchanged; a search result
			// below the lower bound is raised to it.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(maxTextSize < minTextSize) ? minTextSize : maxTextSize);
		}
	}

	private static float findTextSize(CharSequence text, TextPaint paint, float targetWidth,
									  int maxLines, float low, float high, float precision, DisplayMetrics displayMetrics) {
		// Each call tries the midpoint of the range and recurses into the lower or upper half.
		// Example: low 16, high 48, precision 0.5: mid 32 wraps to too many lines, so the next
		// range is 16 to 32 with mid 24, and so on until the range is narrower than 0.5.
		final float mid = (low + high) / 2.0f;
		int lineCount = 1;
		StaticLayout layout = null;

		// With the pixel unit, applyDimension returns mid unchanged.
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, mid, displayMetrics));
		// A single-line fit needs no layout; lineCount stays 1 and only the width decides.
		if (maxLines != 1) {
			layout = new StaticLayout(text, paint, (int) targetWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
			lineCount = layout.getLineCount();
		}

		// Too many lines sends the search into the smaller half, unless the range is already
		// narrower than precision, in which case the lower bound is returned.
		if (lineCount > maxLines) {
			// too high
			if ((high - low) < precision) {
				return low;
			}
			return findTextSize(text, paint, targetWidth, maxLines, low, mid, precision, displayMetrics);

		} else if (lineCount < maxLines) {
			// Fewer lines than allowed means a larger size may still fit, so the upper half is
			// searched.
			return findTextSize(text, paint, targetWidth, maxLines, mid, high, precision, displayMetrics);

		} else {
			// With exactly maxLines lines, the widest line decides the direction: wider than the
			// target means smaller, narrower means larger.
			float maxLineWidth = 0;

			if (maxLines == 1) {
				maxLineWidth = paint.measureText(text, 0, text.length());
			} else {
				for (int i = 0; i < lineCount; i++) {
					if (layout.getLineWidth(i) > maxLineWidth) {
						maxLineWidth = layout.getLineWidth(i);
					}
				}
			}

			// Once the range is narrower than precision the lower bound is returned, which ends
			// the recursion.
			if ((high - low) < precision) {
				return low;
			} else if (maxLineWidth > targetWidth) {
				return findTextSize(text, paint, targetWidth, maxLines, low, mid, precision, displayMetrics);
			} else if (maxLineWidth < targetWidth) {
				return findTextSize(text, paint, targetWidth, maxLines, mid, high, precision, displayMetrics);
			} else {
				// A widest line exactly as wide as the target accepts the midpoint.
				return mid;
			}
		}
	}

	/**
	 * Builds a wrapped layout at the given size on the shared paint; the paint keeps that size
	 * afterwards.
	 */
	private static int countLines(CharSequence text, TextPaint paint, float size, float width, DisplayMetrics displayMetrics) {
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, size, displayMetrics));
		StaticLayout layout = new StaticLayout(text, paint, (int) width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
		return layout.getLineCount();
	}

	/**
	 * SingleLineTransformationMethod means one line; otherwise the view's limit is read on API 16
	 * and above, and older versions get -1, which disables fitting.
	 */
	private static int readMaxLines(TextView textView) {
		int maxLines = -1;
		final TransformationMethod method = textView.getTransformationMethod();
		if (method != null && method instanceof SingleLineTransformationMethod) {
			maxLines = 1;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			maxLines = textView.getMaxLines();
		}
		return maxLines;
	}

	/* Setters */

	public AutofitHelper addOnTextSizeChangeListener(OnTextSizeChangeListener listener) {
		// The list is created on first use; a listener added twice is notified twice.
		if (textSizeListeners == null) {
			textSizeListeners = new ArrayList<>();
		}
		textSizeListeners.add(listener);
		return this;
	}

	public float getPrecision() {
		return this.precision;
	}

	public AutofitHelper setPrecision(float precision) {
		// Setters refit only when the value actually changes, and each returns this for chaining.
		if (this.precision != precision) {
			this.precision = precision;
			refitText();
		}
		return this;
	}

	public float getMinTextSize() {
		return this.minTextSize;
	}

	public AutofitHelper setMinTextSize(int unit, float size) {
		final Context context = textView.getContext();
		final Resources r = context == null ? Resources.getSystem() : context.getResources();
		// Converts the given unit to pixels with the view's display metrics, or the system's when
		// the view has no context.
		applyMinTextSize(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
		return this;
	}

	private void applyMinTextSize(float size) {
		if (size != this.minTextSize) {
			this.minTextSize = size;
			refitText();
		}
	}

	public float getMaxTextSize() {
		return this.maxTextSize;
	}

	/**
	 * The plain setter takes scaled pixels.
	 */
	public AutofitHelper setMaxTextSize(float size) {
		return setMaxTextSizeDimension(TypedValue.COMPLEX_UNIT_SP, size);
	}

	public AutofitHelper setMaxTextSizeDimension(int unit, float size) {
		final Context context = textView.getContext();
		final Resources r = context == null ? Resources.getSystem() : context.getResources();
		applyMaxTextSize(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
		return this;
	}

	private void applyMaxTextSize(float size) {
		if (size != this.maxTextSize) {
			this.maxTextSize = size;
			refitText();
		}
	}

	public AutofitHelper setMaxLines(int maxLines) {
		if (this.maxLines != maxLines) {
			this.maxLines = maxLines;
			refitText();
		}
		return this;
	}

	public AutofitHelper setEnabled(boolean enabled) {
		if (this.enabled != enabled) {
			this.enabled = enabled;
			// Enabling attaches both listeners and fits at once; disabling detaches them and
			// restores the stored default size.
			if (enabled) {
				textView.addTextChangedListener(textWatcher);
				textView.addOnLayoutChangeListener(layoutChangeListener);
				refitText();
			} else {
				textView.removeTextChangedListener(textWatcher);
				textView.removeOnLayoutChangeListener(layoutChangeListener);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
			}
		}
		return this;
	}

	public void setDefaultTextSize(int unit, float size) {
		// Calls that arrive while a refit is setting the view's size are ignored, so the fitted
		// size never replaces the stored default.
		if (!refitting) {
			final Context context = textView.getContext();
			final Resources r = context == null ? Resources.getSystem() : context.getResources();
			applyDefaultTextSize(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
		}
	}

	private void applyDefaultTextSize(float size) {
		if (defaultTextSize != size) {
			defaultTextSize = size;
		}
	}

	/**
	 * Listeners get the new size and the old size, and only when the view's size after the fit
	 * differs from the size before it.
	 */
	private void refitText() {
		final float startSize = textView.getTextSize();
		refitting = true;
		refit(textView, paint, minTextSize, maxTextSize, maxLines, precision);
		refitting = false;
		final float finalSize = textView.getTextSize();
		if (finalSize != startSize) {
			notifyTextSizeChanged(finalSize, startSize);
		}
	}

	/* Inner Classes */

	private class AutofitTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Do nothing.
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Every text change refits, so each keystroke in an editable view runs a fit.
			refitText();
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Do nothing.
		}
	}

	private class AutofitOnLayoutChangeListener implements View.OnLayoutChangeListener {
		@Override
		public void onLayoutChange(View view, int left, int top, int right, int bottom,
								   int oldLeft, int oldTop, int oldRight, int oldBottom) {
			// Re-fit text whenever the layout changes.
			refitText();
		}
	}

	/* Interface Definitions */

	public interface OnTextSizeChangeListener {
		/**
		 * Both values are in pixels, as reported by TextView.getTextSize.
		 */
		void onTextSizeChange(float textSize, float oldTextSize);
	}
}
