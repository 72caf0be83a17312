package tm.alashow.ctkm.ui.view.autofit;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView whose text size is fitted by an AutofitHelper, set up from the AutofitTextView
 * attributes (sizeToFit, minTextSize, precision). The helper is made after the TextView has read
 * its own attributes, so it starts from the XML text size and line limit.
 */
public class AutofitTextView extends AppCompatTextView {

	private AutofitHelper helper;

	public AutofitTextView(Context context) {
		super(context);
		init(null, 0);
	}

	public AutofitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public AutofitTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	private void init(AttributeSet attrs, int defStyle) {
		helper = AutofitHelper.create(this, attrs, defStyle);
	}

	/**
	 * Also tells the helper, which keeps it as the size to restore when fitting is turned off.
	 * The helper ignores the calls its own refits make. The TextView constructor can call this
	 * before the helper exists.
	 */
	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		if (helper != null) {
			helper.setDefaultTextSize(unit, size);
		}
	}
}
