/*
 * Delivers an EditText's text to a callback only after typing pauses for a set delay. Each edit
 * cancels the pending delivery and posts a new one on the main thread, so only the last text of a
 * quick burst arrives. The view is held weakly, and detach removes the watcher and any pending
 * delivery.
 */
package tm.alashow.ctkm.util;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.lang.ref.WeakReference;

public final class EditTextDebounce {
	public static EditTextDebounce attach(EditText editText) {
		return new EditTextDebounce(editText);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final WeakReference<EditText> textRef;
	private DebounceCallback callback;
	/**
	 * Before the first edit, a no-op runnable stands in as the pending delivery, so the first
	 * removeCallbacks has a runnable to remove.
	 */
	private Runnable pendingRunnable = new DebounceRunnable("", null);
	/**
	 * The default pause is 300 ms; setCallback replaces it.
	 */
	private int delayMillis = 300;

	private final TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Example with 300 ms: typing a, then b 100 ms later, cancels the delivery of a and
			// posts ab, which arrives 300 ms after b if nothing else is typed.
			handler.removeCallbacks(pendingRunnable);
			// The text and the callback are captured now, so a later setCallback does not change a
			// delivery that is already posted.
			pendingRunnable = new DebounceRunnable(s.toString(), callback);
			handler.postDelayed(pendingRunnable, delayMillis);
		}
	};

	private EditTextDebounce(EditText editText) {
		textRef = new WeakReference<>(editText);
		EditText et = textRef.get();
		if (et != null) {
			et.addTextChangedListener(textWatcher);
		}
	}

	public void setCallback(DebounceCallback callback, int delayMillis) {
		this.callback = callback;
		this.delayMillis = delayMillis;
	}

	/**
	 * The watcher and the pending delivery are removed only while the EditText is still reachable;
	 * once it has been collected, this does nothing.
	 */
	public void detach() {
		if (textRef != null) {
			EditText et = textRef.get();
			if (et != null) {
				et.removeTextChangedListener(textWatcher);
				textRef.clear();
				handler.removeCallbacks(pendingRunnable);
			}
		}
	}

	public interface DebounceCallback {
		void onDebounced(String query);
	}

	private static class DebounceRunnable implements Runnable {

		private final String text;
		private final DebounceCallback callback;

		DebounceRunnable(String text, DebounceCallback callback) {
			this.text = text;
			this.callback = callback;
		}

		@Override
		public void run() {
			if (callback != null) {
				callback.onDebounced(text);
			}
		}
	}
}
