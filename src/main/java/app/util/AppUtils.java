/*
 * Static helpers for an Android app: text and collection checks, MD5 hashing, timestamp
 * formatting, view visibility and a shake animation, keyboard control, toasts, snackbars, dialogs
 * and fragment swaps. Many build on one another: every snackbar maker funnels into showSnackbar,
 * the toast helpers into showToast, and the equality checks into equalsOrBothEmpty and isBlank.
 * Most view and dialog helpers do nothing when handed null.
 */
package app.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crash.FirebaseCrash;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Locale;
import java.util.UUID;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import tm.alashow.ctkm.App;
import tm.alashow.ctkm.saztoleg.R;

public abstract class AppUtils {
    /**
     * Locale.US keeps the digits ASCII whatever the device locale; the pattern uses 24-hour HH and
     * the device's default time zone.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * Null entries in the varargs are skipped; each other view is cleared with setText(null).
     */
    public static void clearTexts(TextView... textViews) {
        for (TextView textView : textViews) {
            if (textView != null) {
                textView.setText(null);
            }
        }
    }

    /**
     * Null and "" count as equal to each other, so (null, "") gives true; otherwise plain equals,
     * so ("a", null) gives false.
     */
    public static boolean equalsOrBothEmpty(String string1, String string2) {
        if (isEmpty(string1)) {
            return isEmpty(string2);
        }
        return string1.equals(string2);
    }

    /**
     * A null activity counts as destroyed; isDestroyed exists only from API 17, so older devices
     * fall back to isFinishing.
     */
    public static boolean isActivityDestroyed(Activity activity) {
        return activity == null || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? activity.isDestroyed() : activity.isFinishing());
    }

    /**
     * Blank means empty after trimNewlines, whose whitespace-only case returns "", so "  \n" is
     * blank.
     */
    public static boolean isBlank(String str) {
        return TextUtils.isEmpty(trimNewlines(str));
    }

    public static boolean isCollectionEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    public static boolean isSdkAtLeast(int sdkInt) {
        return Build.VERSION.SDK_INT >= sdkInt;
    }

    /**
     * Null input gives null; otherwise hashes the bytes of str in the platform default charset and
     * returns 32 lowercase hex digits.
     */
    public static String md5(String str) {
        if (str == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(str.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // OR-ing 256 into the unsigned byte forces toHexString to give three digits, and
                // substring(1, 3) drops the leading 1; byte 0x0A becomes "10a" then "0a".
                sb.append(Integer.toHexString((b & 255) | 256).substring(1, 3));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Null on either side gives false; otherwise the current texts go through areTextsEqual, so
     * two empty fields count as unequal.
     */
    public static boolean areEditTextsEqual(EditText editText, EditText otherEditText) {
        if (otherEditText == null || editText == null) {
            return false;
        }
        return areTextsEqual(getTextOrEmpty(editText), getTextOrEmpty(otherEditText));
    }

    /**
     * str must be non-blank before equalsOrBothEmpty, which then reduces to equals: ("a", "a")
     * gives true, ("", "") gives false.
     */
    public static boolean areTextsEqual(String str, String otherStr) {
        return isNotBlank(str) && equalsOrBothEmpty(str, otherStr);
    }

    /**
     * With a listener the dialog is cancelable and gets a Cancel button wired to it; without one
     * it is built non-cancelable.
     */
    public static MaterialDialog createLoadingDialog(Context context, final DialogInterface.OnClickListener onClickListener) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        if (onClickListener != null) {
            builder.cancelable(true);
            builder.negativeText(context.getString(R.string.cancel));
            builder.onNegative((dialog, dialogAction) -> AppUtils.dispatchDialogClick(onClickListener, dialog, dialogAction));
        } else {
            builder.cancelable(false);
        }
        builder.content(context.getString(R.string.loading));
        // true makes the progress indeterminate, so the max of 0 is unused.
        builder.progress(true, 0);
        return builder.build();
    }

    /**
     * A null or hidden dialog is left alone, and any exception from dismiss is printed and
     * swallowed.
     */
    public static void dismissDialog(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener always receives which = 0; the pressed DialogAction is not passed on.
     */
    private static void dispatchDialogClick(DialogInterface.OnClickListener onClickListener, MaterialDialog dialog, DialogAction dialogAction) {
        onClickListener.onClick(dialog, 0);
    }

    /**
     * java.sql.Date extends java.util.Date, so the shared format accepts it; in a UTC time zone, 0
     * gives "1970-01-01 00:00:00".
     */
    public static String formatTimestamp(long millis) {
        return dateFormat.format(new Date(millis));
    }

    public static String getTextOrEmpty(TextView textView) {
        return textView != null ? textView.getText().toString() : "";
    }

    public static boolean isCollectionNotEmpty(Collection<?> collection) {
        return !isCollectionEmpty(collection);
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    // Strips leading and trailing newlines; a blank input comes back trimmed.
    public static String trimNewlines(String str) {
        String trimmed = str.trim();
        // Only whitespace-only input comes back fully trimmed; other input keeps its spaces and
        // loses only \n runs at each end, so "\n a \n" gives " a ".
        if (trimmed.length() == 0) {
            return trimmed;
        }
        while (str.startsWith("\n")) {
            str = str.substring(1);
        }
        while (str.endsWith("\n")) {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }

    /**
     * Strips the given prefixes from the start of str as long as one of them is found there, so
     * ("007", {"0"}) gives "7".
     */
    public static String trimLeading(String str, String[] prefixes) {
        boolean trimmed = true;
        // Each pass tries every prefix in order and the loop repeats until a pass removes nothing,
        // so ("cabx", {"ab", "c"}) gives "x".
        while (trimmed) {
            trimmed = false;
            for (String prefix : prefixes) {
                // An empty prefix would always match and set trimmed on every pass, so skipping it
                // is what lets the loop end.
                if (!prefix.isEmpty() && str.startsWith(prefix)) {
                    str = str.substring(prefix.length());
                    trimmed = true;
                }
            }
        }
        return str;
    }

    /**
     * With hash true the result is md5's lowercase hex digest, or null for null input; otherwise
     * str is returned unchanged.
     */
    public static String md5IfNeeded(String str, boolean hash) {
        if (hash) {
            return md5(str);
        }
        return str;
    }

    /**
     * Null views are ignored; the keyboard is hidden through the view's window token, and only
     * when isActive returns true.
     */
    public static void hideKeyboard(View view) {
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
    }

    // gone == true hides with GONE, otherwise with INVISIBLE
    public static void hideView(View view, boolean gone) {
        int visibility = View.INVISIBLE;
        if (gone) {
            visibility = View.GONE;
        }
        // Null views are ignored, and visibility is set only when it changes.
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public static void hideViewGone(View view) {
        hideView(view, true);
    }

    public static void setRefreshColors(SwipeRefreshLayout swipeRefreshLayout) {
        swipeRefreshLayout.setColorSchemeResources(R.color.blue, R.color.red, R.color.yellow, R.color.primary);
    }

    public static void shakeView(View view) {
        if (view == null) {
            return;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        // Ten translationX keyframes in pixels swing ±25, then ±15 and ±6, and settle at 0; over
        // 600 ms the nine gaps are about 67 ms each.
        animatorSet.playTogether(ObjectAnimator.ofFloat(view, "translationX", new float[]{0.0f, 25.0f, -25.0f, 25.0f, -25.0f, 15.0f, -15.0f, 6.0f, -6.0f, 0.0f}));
        animatorSet.setDuration(600);
        animatorSet.start();
    }

    public static void shakeViews(View... views) {
        for (View view : views)
            shakeView(view);
    }

    public static void showAppToastResource(int resId) {
        // Shows the resolved string through the App.getAppContext() context rather than a
        // caller's.
        showToastResource(App.getAppContext(), resId);
    }

    public static void showToastResource(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, String str) {
        if (context != null) {
            // Null or empty text shows the literal "null".
            Toast toast = Toast.makeText(context, str == null || str.equals("") ? "null" : str, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    public static void showAppToast(String str) {
        showToast(App.getAppContext(), str);
    }

    /**
     * If show throws, the exception goes to FirebaseCrash.report and an R.string.error toast
     * appears instead; a null dialog does nothing.
     */
    public static void showDialogSafely(Dialog dialog) {
        if (dialog != null) {
            try {
                dialog.show();
            } catch (Exception e) {
                FirebaseCrash.report(e);
                showAppToastResource(R.string.error);
            }
        }
    }

    public static void showKeyboard(View view) {
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                // SHOW_IMPLICIT marks the request as not directly asked for by the user, so the
                // input method may decline to show the keyboard.
                inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    public static void showView(View view) {
        if (view != null && view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The other view is hidden with INVISIBLE, so it keeps its layout space.
     */
    public static void showViewHideOther(View view, View otherView) {
        showView(view);
        hideView(otherView, false);
    }

    public static Snackbar makeErrorSnackbar(View view, int res) {
        return makeSnackbarWithStyle(view, res, null, 2);
    }

    public static Snackbar makeSnackbarWithStyle(View view, int res, String str, int style) {
        // Fixes the duration at LENGTH_LONG for all the make helpers, which route through here.
        return showSnackbar(view, res, str, style, Snackbar.LENGTH_LONG);
    }

    public static Snackbar makeSnackbar(View view, int res, int style) {
        return makeSnackbarWithStyle(view, res, null, style);
    }

    // style: 1 colors the text green, 2 red; falls back to a toast if the snackbar fails
    public static Snackbar showSnackbar(View view, int res, String str, int style, int duration) {
        // res <= 0 means no resource text, so with a null str as well, or a null view, nothing is
        // shown and null comes back.
        if (view == null || (str == null && res <= 0)) {
            return null;
        }
        try {
            Snackbar snackbar;
            // A positive res wins when both res and str are given.
            if (res > 0) {
                snackbar = Snackbar.make(view, res, duration);
            } else if (str != null) {
                snackbar = Snackbar.make(view, str, duration);
            } else {
                snackbar = null;
            }
            if (snackbar != null) {
                // Styles other than 1 and 2, including any style <= 0, keep the default text
                // color.
                if (style > 0) {
                    TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);

                    if (style == 1) {
                        textView.setTextColor(view.getContext().getResources().getColor(R.color.green));
                    }
                    if (style == 2) {
                        textView.setTextColor(view.getContext().getResources().getColor(R.color.red));
                    }
                }
                snackbar.show();
            }
            return snackbar;
        } catch (Exception e) {
            if (!(str == null && res <= 0)) {
                if (res > 0) {
                    AppUtils.showAppToastResource(res);
                } else {
                    if (str != null) {
                        AppUtils.showAppToast(str);
                    }
                }
            }
            return null;
        }
    }

    public static Snackbar makeErrorSnackbarText(View view, String str) {
        // -1 marks no resource, so showSnackbar uses str.
        return makeSnackbarWithStyle(view, -1, str, 2);
    }

    public static Snackbar makeSuccessSnackbar(View view, int res) {
        return makeSnackbarWithStyle(view, res, null, 1);
    }

    public static Snackbar makeDefaultErrorSnackbar(View view) {
        return makeSnackbar(view, R.string.error, 2);
    }

    public static void replaceFragment(AppCompatActivity activity, Fragment fragment) {
        replaceFragmentInContainer(activity, fragment, R.id.container);
    }

    /**
     * Nothing happens if containerId isn't in the activity's current layout; commit() schedules
     * the transaction to run later on the main thread.
     */
    public static void replaceFragmentInContainer(AppCompatActivity activity, Fragment fragment, int containerId) {
        if (activity.findViewById(containerId) != null) {
            activity.getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commit();
        }
    }

    public static String[] intArrayToStrings(int[] values) {
        // Arrays.toString gives "[1, 2]". Splitting on the brackets leaves "1, 2" at index 1,
        // which splits into {"1", "2"}. "[]" leaves nothing to split.
        if (values.length == 0) return new String[0];
        // Negative numbers keep their sign, so {-3, 4} gives {"-3", "4"}.
        return (Arrays.toString(values)).split("[\\[\\]]")[1].split(", ");
    }

    public static String currentTimestamp() {
        return formatTimestamp(Calendar.getInstance().getTimeInMillis());
    }
}
