package tm.alashow.ctkm.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.db.PaymentDao;
import tm.alashow.ctkm.TestSupport;
import tm.alashow.ctkm.data.Hoard;

/** The payment id counter the new-payment screen and the sync rest on. */
@RunWith(RobolectricTestRunner.class)
public class PaymentRulesTest extends TestSupport {

    @Test
    public void newPaymentIdsRunAboveTheCounterAndTheLastRow() {
        PaymentDao dao = new PaymentDao(RuntimeEnvironment.getApplication(), true);
        Hoard.setLocalId(41);
        assertEquals(42, dao.createPayment(1, 1, "61234567", 100).getId());
        assertEquals(42, Hoard.getLocalId());
        // a counter behind the stored rows still gives a fresh id
        Hoard.setLocalId(10);
        assertEquals(43, dao.createPayment(1, 1, "61234567", 100).getId());
        assertEquals(43, Hoard.getLocalId());
        dao.close();
    }
}
