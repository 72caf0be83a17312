/*
 * Drives the new-payment and payments-list screens under Robolectric, with a locally stored
 * provider and a registered, logged-in seller. Helpers save a provider through ProviderDao and
 * read it back. They open NewPaymentActivity with that provider as an extra after the balance is
 * set, and they read payments straight from PaymentDao, so assertions check what the screens
 * stored. Amounts move in hundredths: an entered 60 is stored as 6000, and a balance of 10000 is
 * 100. The list test seeds two payments itself, then checks state colours, search, both swipe
 * directions with undo, and the long-press details dialog.
 */
package tm.alashow.ctkm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.mikepenz.fastadapter.FastAdapter;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import app.db.PaymentDao;
import app.db.ProviderDao;
import tm.alashow.ctkm.data.Hoard;
import tm.alashow.ctkm.model.Payment;
import tm.alashow.ctkm.model.PaymentEvent;
import tm.alashow.ctkm.model.Provider;
import tm.alashow.ctkm.model.User;
import tm.alashow.ctkm.saztoleg.R;
import tm.alashow.ctkm.ui.activity.MainActivity;
import tm.alashow.ctkm.ui.activity.NewPaymentActivity;
import tm.alashow.ctkm.ui.activity.PaymentsActivity;

/** Jobs 7 and 9: a new payment and the payments list, with the new-payment screen's account and amount checks. */
@RunWith(RobolectricTestRunner.class)
public class PaymentScreensTest extends TestSupport {

    /**
     * Saves a provider with the given limits, account regex, mask and comma-separated preset
     * amounts, then reads it back by global id, so the caller gets the stored row rather than the
     * object it built.
     */
    private static Provider saveProvider(long globalId, long min, long max, String regex, String mask, String amounts) {
        ProviderDao dao = new ProviderDao(RuntimeEnvironment.getApplication(), true);
        dao.save(new Provider(0, globalId, "Provider " + globalId, min, max, "logos/" + globalId + ".png",
                new Provider.Format("", "", regex, mask, amounts), false));
        Provider provider = dao.findByGlobalId(globalId);
        dao.close();
        return provider;
    }

    /**
     * Registration and a seller login come before the balance is set and the screen starts, so
     * every new-payment test begins as a logged-in seller holding the given balance.
     */
    private NewPaymentActivity openNewPayment(Provider provider, long balance) throws Exception {
        registerPoint();
        loginUser("seller", true, false);
        Hoard.setBalance(balance);
        return start(NewPaymentActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewPaymentActivity.class)
                .putExtra(Config.providerExtra, provider));
    }

    /**
     * Each success or confirm step shows a MaterialDialog; this returns the one Robolectric saw
     * most recently.
     */
    private static MaterialDialog latestDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void newPaymentQueuesThePaymentReducesBalanceAndGoesHome() throws Exception {
        // The provider allows 50 to 20000 and eight-digit accounts, and the mask groups eight
        // digits as two, then three pairs joined by dashes.
        NewPaymentActivity activity = openNewPayment(saveProvider(3, 50, 20000, "[0-9]{8}", "## ##-##-##", ""), 10000);
        EditText account = activity.findViewById(R.id.toAccount);
        Button next = activity.findViewById(R.id.next);
        // Four digits fail the eight-digit regex, so the Next button must stay disabled.
        account.setText("1234");
        assertFalse(next.isEnabled());
        account.setText("12345678");
        assertEquals("12 34-56-78", account.getText().toString());
        assertTrue(next.isEnabled());
        click(activity, R.id.next);
        // Next moves the screen to its second step instead of paying.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.second_screen).getVisibility());

        EditText amount = activity.findViewById(R.id.amount);
        amount.setText("150"); // above the balance of 100: the field takes no such amount
        assertEquals("", amount.getText().toString());
        amount.setText("0"); // within the field's range: the minimum is below one manat
        assertEquals("0", amount.getText().toString());
        amount.setText("60");
        // Polled rather than asserted at once, because the button's state follows the amount
        // field.
        assertTrue(waitFor(next::isEnabled));
        click(activity, R.id.next);
        MaterialDialog confirm = latestDialog();
        assertEquals(activity.getString(R.string.warning), confirm.getTitleView().getText().toString());
        // Confirming the warning dialog is what queues the payment.
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        idle();

        // The entered 60 is 6000 in hundredths, so 10000 - 6000 leaves 4000.
        assertTrue(waitFor(() -> Hoard.getBalance() == 4000));
        PaymentDao dao = new PaymentDao(activity, true);
        Payment payment = (Payment) dao.getPayments().get(0);
        dao.close();
        assertEquals("12345678", payment.getToAccount());
        assertEquals(3, payment.getProviderId());
        assertEquals(6000, payment.getAmount());
        // State 0 is the queued state that this test expects of a new payment.
        assertEquals(0, payment.getState());
        assertEquals(Hoard.getCurrentUserId(), payment.getUserId());

        MaterialDialog success = latestDialog();
        assertEquals(activity.getString(R.string.newPayment_success), success.getContentView().getText().toString());
        success.dismiss();
        idle();
        // Dismissing the success dialog returns the seller to MainActivity.
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void accountStepAcceptsOnlyWhatTheRegexMatches() throws Exception {
        // The regex needs a leading 6, then a digit from 1 to 5, then six more digits.
        NewPaymentActivity activity = openNewPayment(saveProvider(1, 100, 50000, "6[1-5][0-9]{6}", "", ""), 10000);
        EditText account = activity.findViewById(R.id.toAccount);
        TextInputLayout layout = activity.findViewById(R.id.toAccountLayout);
        Button next = activity.findViewById(R.id.next);
        String invalid = activity.getString(R.string.newPayment_toAccount_invalid);

        // The leading 7 fails the regex, so the layout shows the invalid-account error.
        account.setText("71234567");
        assertTrue(waitFor(() -> layout.getError() != null));
        assertEquals(invalid, layout.getError().toString());
        assertFalse(next.isEnabled());
        // Clicking a disabled Next must not open the amount step.
        next.performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.second_screen).getVisibility());

        // An empty field clears the error but still leaves Next disabled.
        account.setText("");
        assertTrue(waitFor(() -> layout.getError() == null));
        assertFalse(next.isEnabled());

        account.setText("61234567");
        assertTrue(waitFor(next::isEnabled));
        assertNull(layout.getError());

        // an update that drops the provider's mask takes the mask's focus handling with it
        saveProvider(1, 100, 50000, "6[1-5][0-9]{6}", "## ## ## ##", "");
        EventBus.getDefault().post(new PaymentEvent(PaymentEvent.Type.PROVIDERS_UPDATED));
        saveProvider(1, 100, 50000, "6[1-5][0-9]{6}", "", "");
        EventBus.getDefault().post(new PaymentEvent(PaymentEvent.Type.PROVIDERS_UPDATED));
        account.requestFocus();
        account.clearFocus();
        // The screen must survive focus changes after the mask is added and then removed.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void presetAmountsAreCheckedAgainstBalanceMaxAndMin() throws Exception {
        // Presets in hundredths show as 1, 600, 200 and 5 against a minimum of 500, a maximum of
        // 10000 and a balance of 50000.
        NewPaymentActivity activity = openNewPayment(saveProvider(2, 500, 10000, "[0-9]{5,10}", "", "100,60000,20000,550"), 50000);
        ((EditText) activity.findViewById(R.id.toAccount)).setText("12345");
        Button next = activity.findViewById(R.id.next);
        assertTrue(waitFor(next::isEnabled));
        click(activity, R.id.next);

        // With presets the free amount field is hidden, and the four presets fill two rows of two
        // buttons.
        assertEquals(View.GONE, activity.findViewById(R.id.amountLayout).getVisibility());
        LinearLayout rows = activity.findViewById(R.id.allowedAmountsContainer);
        assertEquals(2, rows.getChildCount());
        // No preset is chosen yet, so Next starts disabled.
        assertFalse(next.isEnabled());
        TextInputLayout layout = activity.findViewById(R.id.amountLayout);
        // Each row gives the row index, the button, its label and the expected error, where 0
        // means none. 100 is below the 500 minimum. 60000 is above both the maximum and the
        // balance, and the balance error is expected. 20000 is above the 10000 maximum, and 550
        // passes every check.
        Object[][] cases = {
                {0, R.id.amount_option_left, "1", R.string.newPayment_error_min},
                {0, R.id.amount_option_right, "600", R.string.newPayment_error_balance},
                {1, R.id.amount_option_left, "200", R.string.newPayment_error_max},
                {1, R.id.amount_option_right, "5", 0},
        };
        for (Object[] c : cases) {
            Button button = rows.getChildAt((Integer) c[0]).findViewById((Integer) c[1]);
            assertEquals(c[2], button.getText().toString());
            button.performClick();
            int error = (Integer) c[3];
            // The error is read from the hidden amount layout, which still carries the preset's
            // error text.
            assertEquals(error == 0 ? null : activity.getString(error), layout.getError() == null ? null : layout.getError().toString());
            assertEquals(error == 0, next.isEnabled());
            // The clicked button stays selected even when its amount is refused.
            assertTrue(button.isSelected());
        }
        // the last preset is paid as 5.50, not as the 5 that its button shows
        click(activity, R.id.next);
        // 50000 - 550 = 49450, so the full hundredths value is charged.
        assertTrue(waitFor(() -> Hoard.getBalance() == 50000 - 550));
    }

    /**
     * ItemTouchHelper attaches itself to the list as an item decoration, so the list's decorations
     * are searched for it and its private callback is read by reflection, letting the test call
     * the swipe logic directly.
     */
    private static ItemTouchHelper.SimpleCallback swipeCallback(RecyclerView list) throws Exception {
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                return (ItemTouchHelper.SimpleCallback) callback.get(list.getItemDecorationAt(i));
            }
        }
        throw new AssertionError("no swipe helper on the list");
    }

    /**
     * Opens and closes its own DAO, so each call reads the payment's current stored state.
     */
    private static Payment stored(long id) {
        PaymentDao dao = new PaymentDao(RuntimeEnvironment.getApplication(), true);
        Payment payment = dao.getPaymentById(id);
        dao.close();
        return payment;
    }

    /**
     * The holder at the position must already be laid out, because
     * findViewHolderForAdapterPosition returns null otherwise; callers wait for it first.
     */
    private static int stateColor(RecyclerView list, int position) {
        return ((ColorDrawable) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.state).getBackground()).getColor();
    }

    @Test
    public void paymentsListFiltersSwipesAndShowsDetails() throws Exception {
        registerPoint();
        User seller = loginUser("seller", true, false);
        saveProvider(1, 100, 50000, "6[1-5][0-9]{6}", "", "");
        PaymentDao dao = new PaymentDao(RuntimeEnvironment.getApplication(), true);
        // This payment is delayed ten minutes ahead (600000 ms), and the second is set to state 2.
        Payment delayed = dao.createPayment(1, seller.getId(), "61234567", 1500);
        dao.updatePayment(delayed.setDelayedUntil(System.currentTimeMillis() + 600000));
        Payment done = dao.createPayment(1, seller.getId(), "62999999", 2500);
        dao.updatePayment(done.setState((short) 2));
        dao.close();

        PaymentsActivity activity = start(PaymentsActivity.class);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Waiting for the second row's holder ensures both rows are bound before their colours are
        // read.
        assertTrue(waitFor(() -> list.findViewHolderForAdapterPosition(1) != null));
        assertEquals(2, list.getAdapter().getItemCount());
        // Position 0 holds the state-2 payment in green, and position 1 holds the delayed one in
        // dark yellow.
        assertEquals(ContextCompat.getColor(activity, R.color.green), stateColor(list, 0));
        assertEquals(ContextCompat.getColor(activity, R.color.dark_yellow), stateColor(list, 1));

        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
        // Only the account 62999999 contains 6299, so one row is left.
        search.setQuery("6299", false);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 1));
        assertEquals(done.getId(), ((Payment) ((FastAdapter) list.getAdapter()).getItem(0)).getId());
        search.setQuery("", false);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null));

        // only a delayed queued payment can be swiped; right dismisses it, undo brings it back
        ItemTouchHelper.SimpleCallback swipe = swipeCallback(list);
        // The state-2 payment allows no swipe direction.
        assertEquals(0, swipe.getSwipeDirs(list, list.findViewHolderForAdapterPosition(0)));
        swipe.onSwiped(list.findViewHolderForAdapterPosition(1), ItemTouchHelper.RIGHT);
        // A right swipe dismisses the delayed payment: state 5, with the seller recorded as the
        // one who dismissed it.
        assertEquals(5, stored(delayed.getId()).getState());
        assertEquals(seller.getId(), stored(delayed.getId()).getDismissedBy());
        assertTrue(waitFor(() -> activity.getWindow().getDecorView().findViewById(R.id.snackbar_action) != null));
        // The snackbar's undo puts back state 0, clears the dismisser to 0, and keeps the delay.
        activity.getWindow().getDecorView().findViewById(R.id.snackbar_action).performClick();
        idle();
        assertEquals(0, stored(delayed.getId()).getState());
        assertEquals(0, stored(delayed.getId()).getDismissedBy());
        assertTrue(stored(delayed.getId()).isDelayed());
        // left resets the delay
        assertTrue(waitFor(() -> list.findViewHolderForAdapterPosition(1) != null));
        swipe.onSwiped(list.findViewHolderForAdapterPosition(1), ItemTouchHelper.LEFT);
        assertFalse(stored(delayed.getId()).isDelayed());

        // Long-pressing the first row opens a details dialog titled with its account and listing
        // the provider's name.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        idle();
        MaterialDialog details = latestDialog();
        assertEquals("62999999", details.getTitleView().getText().toString());
        assertTrue(details.getItems().toString().contains("Provider 1"));
    }
}
