/*
 * Immutable wrapper around one string value, set at construction.
 */
package app.measurement.internal;

final class StringHolder {
	final String value;

	public StringHolder(String value) {
	  this.value = value;
	}
}
