/*
 * Wraps the payment upload request for SyncService. Construction records the call as the running
 * PAYMENTS task. A successful response goes to PaymentResultHandler, which reads this object's
 * dao, acceptedTime and since fields. onFinish clears the running mark and lets parked tasks
 * start.
 */
package tm.alashow.ctkm.service;

import app.db.PaymentDao;

import retrofit2.Call;
import retrofit2.Response;

import tm.alashow.ctkm.rest.Summon;

class PaymentCallback extends Summon {

    final SyncService service;
    final Call call;
    final long since;
    final boolean acceptedTime;
    final PaymentDao dao;

    PaymentCallback(SyncService service, Call call, PaymentDao dao,
                    boolean acceptedTime, long since) {
        this.service = service;
        this.call = call;
        this.dao = dao;
        this.acceptedTime = acceptedTime;
        this.since = since;
        // Summon's constructor runs before these fields are set, so the running mark is put here.
        service.runningTasks.put(SyncService.SyncTask.PAYMENTS, call);
    }

    @Override
    public void onFinish() {
        service.runningTasks.remove(SyncService.SyncTask.PAYMENTS);
        service.runPendingTasks();
    }

    @Override
    public void onSuccess(Call call, Response response) {
        new PaymentResultHandler(this, service, this, call, response);
    }
}
