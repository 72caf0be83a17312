/*
 * Delivers conditional user property data to the measurement service on the thread that runs the
 * task. It reads the bridge's current service handle and drops the data with an error log if none
 * is connected. Otherwise it either routes through the bridge's sendToService or calls the service
 * directly. The bridge is told a service call completed after either route, including when a
 * RemoteException was logged.
 */
package app.measurement.internal;

import android.os.RemoteException;
import android.text.TextUtils;

final class ConditionalPropertySendTask implements Runnable {
	private ServiceBridge measurement;

	private ConditionalUserPropertyData data;

	private ServiceRequest request;

	private ConditionalUserPropertyData parsedPacket;

	private boolean parsePackets;

	private boolean useMainService;

	ConditionalPropertySendTask(ServiceBridge measurement, boolean useMainService, boolean parsePackets, ConditionalUserPropertyData conditionalUserPropertyData, ServiceRequest request, ConditionalUserPropertyData parsedPacket) {
		this.measurement = measurement;
		this.useMainService = useMainService;
		this.parsePackets = parsePackets;
		this.data = conditionalUserPropertyData;
		this.request = request;
		this.parsedPacket = parsedPacket;
	}

	@Override
	public final void run(){
		MeasurementServiceApi service = this.measurement.service;
		if (service == null) {
			this.measurement.getLogger().getErrorLogger().logMessage("Discarding data. Failed to send conditional user property to service");
			return;
		}
		if (this.useMainService) {
			// When parsePackets is set, null is passed in place of the data.
			this.measurement.sendToService(service, this.parsePackets ? null : this.data, this.request);
		} else {
			try {
				// The app id is read from parsedPacket while data is what gets sent; an empty id
				// sends with the request, and any other id uses the per-app call.
				if (TextUtils.isEmpty(this.parsedPacket.appId)) {
					service.sendConditionalUserProperty(this.data, this.request);
				} else {
					service.sendConditionalUserPropertyForApp(this.data);
				}
			} catch (RemoteException remoteException) {
				this.measurement.getLogger().getErrorLogger().logFormatted1("Failed to send conditional user property to the service", remoteException);
			}
		}
		this.measurement.onServiceCallComplete();
	}

}
