/*
 * Abstract base for protobuf messages that fixes the parse, write and size contract and caches the
 * computed serialized size.
 */
package app.measurement.internal;

public abstract class ProtoMessage  {
	protected volatile int cachedSize = -1;

	public abstract ProtoMessage mergeFrom (ProtoInputStream inputStream) throws ProtoParseException;

	public abstract void writeTo(ProtoOutputStream output) throws ProtoWriteException;
	public ProtoMessage copy() throws CloneNotSupportedException {
		return (ProtoMessage) super.clone();
	}

	@Override
	public abstract Object clone() throws CloneNotSupportedException;

	public final int getCachedSize() {
		// A negative value, -1 by default, means not yet computed. Later field changes do not
		// reset the cache, so computeSize must be called after mutating a message.
		if (this.cachedSize < 0) {
			computeSize();
		}
		return this.cachedSize;
	}

	public final int computeSize() {
		this.cachedSize = computeSizeInternal();
		return this.cachedSize;

	}
	protected abstract int computeSizeInternal();

	@Override
	public String toString(){
		return ProtoPrinter.print(this);
	}
}
