/*
 * Applies a successful payment upload response. Each returned payment is written through the DAO
 * of the PaymentCallback that issued the request, and listeners are told that payments changed.
 * The response extras then update the balance and provider version, a state check is queued and
 * payment notifications are shown.
 */
package tm.alashow.ctkm.service;

import android.content.Context;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

import tm.alashow.ctkm.data.Notifications;
import tm.alashow.ctkm.model.Payment;
import tm.alashow.ctkm.model.PaymentEvent;
import tm.alashow.ctkm.model.Result;
import tm.alashow.ctkm.rest.ResponseHandler;
import tm.alashow.ctkm.rest.Summon;

class PaymentResultHandler extends ResponseHandler {
    /**
     * Reads the DAO, the accepted-time flag and the since value from the callback that issued the
     * payment request (the summon, which ResponseHandler keeps before it calls onSuccess).
     */
    PaymentResultHandler(PaymentCallback callback, Context context, Summon summon, Call<Result> call,
                         Response<Result> response) {
        super(context, summon, call, response);
    }

    @Override
    public void onSuccess(Result result) {
        PaymentCallback callback = (PaymentCallback) this.callback;
        ArrayList<Payment> payments = result.getData().getPayments();
        callback.dao.open();
        for (Payment payment : payments) {
            // With accepted time on, every returned payment takes the since value. That value is
            // the server time, scaled to milliseconds by SyncService before the payments were
            // sent.
            if (callback.acceptedTime) payment.setTimestamp(callback.since);
            payment.handleError();
            callback.dao.updatePaymentFields(payment, callback.acceptedTime);
        }
        callback.dao.close();
        callback.service.eventBus.post(new PaymentEvent(PaymentEvent.Type.PAYMENTS_UPDATED));
        callback.service.handleExtras(result);
        // Queued rather than run, so it starts on the next runPendingTasks call, such as the one
        // in PaymentCallback.onFinish, after PAYMENTS has left runningTasks.
        callback.service.pendingTasks.add(SyncService.SyncTask.STATES);
        Notifications.showPaymentNotifications(callback.service);
    }
}
