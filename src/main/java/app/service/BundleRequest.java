/*
 * Two-way IpcRequest whose response handler takes the nested "data" bundle from the reply and
 * completes with it, or with Bundle.EMPTY when none is present.
 */
package app.service;

import android.os.Bundle;

final class BundleRequest extends IpcRequest {
    BundleRequest(int requestId, int what, Bundle data) {
        super(requestId, what, data);
    }

    @Override
    final void handleResponse(Bundle bundle) {
        Bundle data = bundle.getBundle("data");
        if (data == null) {
            data = Bundle.EMPTY;
        }
        complete(data);
    }

    @Override
    final boolean isOneWay() {
        return false;
    }
}
