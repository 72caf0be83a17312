/*
 * Declares an empty abstract base class that adds no state or behavior.
 */
package app.measurement.internal;

public abstract class AbstractInternalBase {
	
}
