package app.service;

import android.os.Bundle;

final class BundleRequest extends IpcRequest {
    BundleRequest(int i, int i2, Bundle bundle) {
        super(i, i2, bundle);
    }

    @Override
    final void handleResponse(Bundle bundle) {
        // A reply without a "data" bundle completes with Bundle.EMPTY rather than null.
        Bundle bundle2 = bundle.getBundle("data");
        if (bundle2 == null) {
            bundle2 = Bundle.EMPTY;
        }
        complete(bundle2);
    }

    @Override
    final boolean isOneWay() {
        return false;
    }
}
