/*
 * Protobuf message for a user property with six optional fields: timestamp (1), name (2), origin
 * (3), count (4), ratio (5, float) and value (6, double). A null field means absent, so writeTo
 * and computeSizeInternal skip it. mergeFrom overwrites any field whose tag appears, so a later
 * occurrence in the same input wins. equals and hashCode treat a null and an empty unknown-field
 * set alike.
 */
package app.measurement.internal;

public final class UserPropertyMessage extends ExtendableProtoMessage {

	public Long timestamp;
	public String name;
	public String origin;
	public Long count;

	private Float ratio;
	public Double value;


	/**
	 * Lazily creates one shared zero-length array with double-checked locking on a common lock;
	 * the volatile field makes the published array visible to other threads.
	 */
	public static UserPropertyMessage[] emptyArray(){
		if(cachedEmptyArray == null){
			synchronized (ProtoUtil.LAZY_INIT_LOCK) {
				if(cachedEmptyArray == null){
					cachedEmptyArray = new UserPropertyMessage[0];
				}
			}
		}

		return cachedEmptyArray;			

	}

	private static volatile UserPropertyMessage[] cachedEmptyArray;
	public UserPropertyMessage(){
		this.timestamp = null;
		this.origin = null;
		this.name = null;
		this.count = null;
		this.ratio = null;
		this.value = null;
		this.unknownFields = null;
		this.cachedSize = -1; 
	}

	@Override
	public final ProtoMessage mergeFrom(ProtoInputStream inputStream) throws ProtoParseException {
		while (true) {
			int j = inputStream.readTag();
			if (j == 0)
				return this; 
			// Tags are (field number << 3) | wire type: 8 and 32 are fields 1 and 4 as varints, 18
			// and 26 are fields 2 and 3 length-delimited, 45 is field 5 as fixed 32-bit, and 49 is
			// field 6 as fixed 64-bit.
			if (j != 8) {
				if (j != 18) {
					if (j != 26) {
						if (j != 32) {
							if (j != 45) {
								if (j != 49) {
									// Unrecognized tags go to the base class; a false return stops
									// parsing and returns what was read so far.
									if (!super.parseUnknownField(inputStream, j))
										return this; 
									continue;
								} 
								// The little-endian 64 bits are reinterpreted as an IEEE double,
								// not converted numerically.
								this.value = Double.longBitsToDouble(inputStream.readRawLittleEndian64());
								continue;
							} 
							// Likewise the 32 raw bits become a float bit for bit.
							this.ratio = Float.intBitsToFloat(inputStream.readRawLittleEndian32());
							continue;
						} 
						this.count = inputStream.readInt64();
						continue;
					} 
					this.origin = inputStream.readString();
					continue;
				} 
				this.name = inputStream.readString();
				continue;
			} 
			// Tag 8 falls through every nested check to here.
			this.timestamp = inputStream.readInt64();
		} 
	}

	@Override
	public final void writeTo(ProtoOutputStream outputStream) throws ProtoWriteException {
		if (this.timestamp != null)
			outputStream.writeLong(1, this.timestamp); 
		if (this.name != null)
			outputStream.writeString(2, this.name); 
		if (this.origin != null)
			outputStream.writeString(3, this.origin); 
		if (this.count != null)
			outputStream.writeLong(4, this.count); 
		if (this.ratio != null)
			outputStream.writeFloat(5, this.ratio); 
		if (this.value != null)
			outputStream.writeDouble(6, this.value); 
		super.writeTo(outputStream);
	}

	@Override
	public final boolean equals(Object other) {
		if (other == this)
			return true; 
		if (!(other instanceof UserPropertyMessage))
			return false; 
		UserPropertyMessage message = (UserPropertyMessage) other;
		if (this.timestamp == null) {
			if (message.timestamp != null)
				return false; 
		} else if (!this.timestamp.equals(message.timestamp)) {
			return false;
		} 
		if (this.name == null) {
			if (message.name != null)
				return false; 
		} else if (!this.name.equals(message.name)) {
			return false;
		} 
		if (this.origin == null) {
			if (message.origin != null)
				return false; 
		} else if (!this.origin.equals(message.origin)) {
			return false;
		} 
		if (this.count == null) {
			if (message.count != null)
				return false; 
		} else if (!this.count.equals(message.count)) {
			return false;
		} 
		if (this.ratio == null) {
			if (message.ratio != null)
				return false; 
		} else if (!this.ratio.equals(message.ratio)) {
			return false;
		} 
		if (this.value == null) {
			if (message.value != null)
				return false; 
		} else if (!this.value.equals(message.value)) {
			return false;
		} 
		// A non-empty unknown set must equal the other's; otherwise the other must be null or
		// empty.
		UnknownFieldSet unknownFieldSet = this.unknownFields;
		if (unknownFieldSet != null && !unknownFieldSet.isEmpty())
			return this.unknownFields.equals(message.unknownFields); 
		UnknownFieldSet otherFields = message.unknownFields;
		return (otherFields == null || otherFields.isEmpty());
	}

	@Override
	protected final int computeSizeInternal() {
		int a = super.computeSizeInternal();
		int b = a;
		if (this.timestamp != null)
			b = a + ProtoOutputStream.computeLongSize(1, this.timestamp); 
		a = b;
		if (this.name != null)
			a = b + ProtoOutputStream.computeStringSize(2, this.name); 
		b = a;
		if (this.origin != null)
			b = a + ProtoOutputStream.computeStringSize(3, this.origin); 
		a = b;
		if (this.count != null)
			a = b + ProtoOutputStream.computeLongSize(4, this.count); 
		b = a;
		if (this.ratio != null) {
			this.ratio.floatValue();
			// A fixed32 float costs its tag plus exactly 4 bytes whatever its value; tag 45 fits
			// in one byte, so the field costs 5.
			b = a + ProtoOutputStream.computeTagSize(5) + 4;
		} 
		a = b;
		if (this.value != null) {
			this.value.doubleValue();
			// A fixed64 double costs its tag plus 8 bytes, 9 in all for field 6.
			a = b + ProtoOutputStream.computeTagSize(6) + 8;
		} 
		return a;
	}

	@Override
	public final int hashCode() {
		int a = UserPropertyMessage.class.getName().hashCode();
		Long timestamp = this.timestamp;
		int b;
		int i = 0;
		int m = 0;
		if (timestamp == null) {
			b = 0;
		} else {
			b = this.timestamp.hashCode();
		} 
		// Fold with multiplier 31, seeded with 527 plus the class name's hash; each null field
		// contributes 0.
		int n = (a + 527) * 31 + b;
		if (this.name == null) {
			a = 0;
		} else {
			a = this.name.hashCode();
		} 
		int j = n * 31 + a;
		if (this.origin == null) {
			b = 0;
		} else {
			b = this.origin.hashCode();
		} 
		int k = j * 31 + b;
		if (this.count == null) {
			a = 0;
		} else {
			a = this.count.hashCode();
		} 
		b = k * 31 + a;
		if (this.ratio == null) {
			a = 0;
		} else {
			a = this.ratio.hashCode();
		} 
		k = b * 31 + a;
		if (this.value == null) {
			a = 0;
		} else {
			a = this.value.hashCode();
		} 
		a = k * 31 + a;
		UnknownFieldSet unknownFieldSet = this.unknownFields;
		int i1 = a;
		n = i;
		// The unknown set contributes only when non-empty, consistent with equals treating null
		// and empty sets as equal.
		if (unknownFieldSet != null) {
			n = m;
			if (!unknownFieldSet.isEmpty())
				n = this.unknownFields.hashCode(); 
			i1 = a;
		} 

		return i1 * 31 + n;
	}
}
