/*
 * Holds one conditional user property and, when run, passes it to the host's
 * clearConditionalProperty, so the clear can be queued and carried out later on whatever thread
 * executes the task.
 */
package app.measurement.internal;

import com.google.android.gms.measurement.AppMeasurement;

final class ConditionalPropertyClearTask implements Runnable {
	private ConditionalPropertyHost measurement;
	private AppMeasurement.ConditionalUserProperty property;

	ConditionalPropertyClearTask(ConditionalPropertyHost measurement, AppMeasurement.ConditionalUserProperty conditionalUserProperty) {
	  this.measurement = measurement;
	  this.property = conditionalUserProperty;
	}

	@Override
	public final void run(){
	  this.measurement.clearConditionalProperty(this.property);
	}
}
