/*
 * Fetches conditional user properties from the measurement service and publishes the list through
 * a shared AtomicReference that also serves as the lock a caller waits on. The run method holds
 * that reference's monitor, picks the per-app or request-based service call, and stores the
 * result. The finally block notifies a waiter on every exit path. A missing service or a
 * RemoteException stores an empty list instead of leaving the holder unset.
 */
package app.measurement.internal;

import android.os.RemoteException;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

final class ConditionalPropertyQueryTask implements Runnable {
	private AtomicReference resultHolder;

	private String appId;

	private String origin;

	private String name;

	private ServiceRequest requestParams;

	private ServiceBridge measurement;

	ConditionalPropertyQueryTask(ServiceBridge client, AtomicReference resultHolder, String appId, String origin, String name, ServiceRequest requestParams) {
		this.measurement = client;
		this.resultHolder = resultHolder;
		this.appId = appId;
		this.origin = origin;
		this.name = name;
		this.requestParams = requestParams;
	}

	@Override
	public final void run(){
		// Holding the monitor is required for the notify call in the finally block.
		synchronized (this.resultHolder) {
			try {
				MeasurementServiceApi service = this.measurement.service;
				if (service == null) {
					this.measurement.getLogger().getErrorLogger().logFormatted3("Failed to get conditional properties", AppLogger.loggableId(this.appId), this.origin, this.name);
					this.resultHolder.set(Collections.emptyList());
					return;
				}
				// A null or empty appId selects the request-scoped lookup; otherwise the per-app
				// lookup is used and requestParams is not consulted.
				if (TextUtils.isEmpty(this.appId)) {
					this.resultHolder.set(service.getConditionalUserProperties(this.origin, this.name, this.requestParams));
				} else {
					this.resultHolder.set(service.getConditionalUserPropertiesForApp(this.appId, this.origin, this.name));
				}
				// Reached only after the service answered without throwing.
				this.measurement.onServiceCallComplete();
			} catch (RemoteException remoteException) {
				this.measurement.getLogger().getErrorLogger().logFormatted3("Failed to get conditional properties", AppLogger.loggableId(this.appId), this.origin, remoteException);
				this.resultHolder.set(Collections.emptyList());
			} finally {
				// Wakes one thread waiting on resultHolder, including after the early return when
				// no service is connected.
				this.resultHolder.notify();
			}
			return;
		}
	}
}
