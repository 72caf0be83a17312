/*
 * Holds one conditional user property and, when run, hands it to the host's
 * removeConditionalProperty, so the removal can be scheduled on another thread or executor.
 */
package app.measurement.internal;

import com.google.android.gms.measurement.AppMeasurement;

final class ConditionalPropertyRemoveTask implements Runnable {
	private ConditionalPropertyHost client;
	private AppMeasurement.ConditionalUserProperty property;

	ConditionalPropertyRemoveTask(ConditionalPropertyHost client, AppMeasurement.ConditionalUserProperty property) {
		this.client = client;
		this.property = property;
	}

	@Override
	public final void run(){
		this.client.removeConditionalProperty(this.property);
	}
}
