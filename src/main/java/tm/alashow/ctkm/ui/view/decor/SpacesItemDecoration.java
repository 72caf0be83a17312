/*
 * Gives every RecyclerView item the same top and bottom offsets, so two neighbouring items end up
 * top plus bottom pixels apart.
 */
package tm.alashow.ctkm.ui.view.decor;

import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
	/**
	 * The left and right offsets are always 0.
	 */
	private int left = 0;
	private int right = 0;
	private int top = 0;
	private int bottom = 0;

	public SpacesItemDecoration(int top, int bottom) {
		this.top = top;
		this.bottom = bottom;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view,
							   RecyclerView parent, RecyclerView.State state) {

		outRect.left = this.left;
		outRect.right = this.right;
		outRect.bottom = this.bottom;
		outRect.top = this.top;
	}
}
