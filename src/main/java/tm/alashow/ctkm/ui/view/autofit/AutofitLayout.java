/*
 * Applies an AutofitHelper to every child added to the layout, using the sizeToFit, minTextSize
 * and precision values read from the layout's own XML attributes. These values are read once in
 * the constructor and copied onto each child's helper as the child is added.
 */
package tm.alashow.ctkm.ui.view.autofit;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.WeakHashMap;

import tm.alashow.ctkm.R;

public class AutofitLayout extends FrameLayout {
	private WeakHashMap<View, AutofitHelper> helpers = new WeakHashMap<>();

	private float minTextSize, precision;
	private boolean autofitEnabled;

	public AutofitLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AutofitLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		readAttributes(context, attrs, defStyle);
	}

	private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
		boolean isEnabled = true;
		// -1 marks a value as unset, so addView keeps the helper's own default for it.
		int minTextSize = -1;
		float precision = -1;
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AutofitTextView, defStyle, 0);
			isEnabled = ta.getBoolean(R.styleable.AutofitTextView_sizeToFit, true);
			minTextSize = ta.getDimensionPixelSize(R.styleable.AutofitTextView_minTextSize, minTextSize);
			precision = ta.getFloat(R.styleable.AutofitTextView_precision, precision);
			ta.recycle();
		}

		this.autofitEnabled = isEnabled;
		this.minTextSize = minTextSize;
		this.precision = precision;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		// Each child must be a TextView; any other view makes this cast throw ClassCastException.
		TextView tv = (TextView) child;

		// create without attributes enables fitting, so setEnabled here changes something only
		// when the layout's attribute turned fitting off.
		AutofitHelper helper = AutofitHelper.create(tv).setEnabled(autofitEnabled);
		if (precision > 0) {
			helper.setPrecision(precision);
		}
		if (minTextSize > 0) {
			helper.setMinTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);
		}
		// Keeps the helper for each child TextView in the map.
		helpers.put(tv, helper);
	}

}
