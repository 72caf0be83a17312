/*
 * Protobuf message with two repeated int64 fields: values as field 1 and secondaryValues as field
 * 2. Parsing appends to the existing arrays rather than replacing them, and accepts both the
 * one-tag-per-element form and the length-delimited packed form. Writing emits the unpacked form,
 * one tag per element, followed by the unknown fields. Size, equality and hashing cover both
 * arrays plus any non-empty unknown fields. computeSize stores its result in the cachedSize field
 * inherited from the base class.
 */
package app.measurement.internal;

public final class PackedLongMessage extends ExtendableProtoMessage {
  public long[] values = ProtoRepeatedHelper.EMPTY_LONG_ARRAY;

  /**
   * Starts out referencing the same array as values; mergeFrom always assigns fresh arrays and
   * never writes into existing ones.
   */
  public long[] secondaryValues = values;

  public PackedLongMessage(){
	  this.unknownFields = null;
	  this.cachedSize = -1;	
  }

  // Tags 8 and 10 carry field 1 (unpacked and packed), tags 16 and 18 carry field 2.
  @Override
  public final ProtoMessage mergeFrom(ProtoInputStream inputStream) throws ProtoParseException {
    int i, j;
    long[] oldValues;
    while (true) {
      j = inputStream.readTag();
      // A zero tag marks the end of input.
      if (j == 0)
        return this; 
      if (j != 8) {
        int k;
        if (j != 10) {
          if (j == 16) {
            // The returned count sizes the new array, and the loop below reads exactly that many
            // values; with 2 already held and a count of 3, the array has length 5 and indices 2
            // to 4 are filled.
            j = ProtoRepeatedHelper.getRepeatedFieldArrayLength(inputStream, 16);
            oldValues = this.secondaryValues;
            if (oldValues == null) {
              i = 0;
            } else {
              i = oldValues.length;
            } 
            long[] newValues = new long[j + i];
            if (i != 0)
              System.arraycopy(oldValues, 0, newValues, 0, i); 
            // The tag read between elements is discarded without checking. The final value is read
            // after the loop, so no tag beyond the run is consumed.
            while (i < newValues.length - 1) {
              newValues[i] = inputStream.readInt64();
              inputStream.readTag();
			  i++;
            } 
            newValues[i] = inputStream.readInt64();
            this.secondaryValues = newValues;
            continue;
          } 
          if (j != 18) {
            // Any other tag goes to the base class; a false return stops parsing and returns the
            // message as read so far.
            if (!super.parseUnknownField(inputStream, j))
              return this; 
            continue;
          } 
          // Packed form: the length prefix becomes a stream limit, and the value this returns is
          // later handed back to popLimit. A first pass counts the varints up to the limit.
          j = inputStream.pushLimit(inputStream.readRawVarint32());
          i = inputStream.getPosition();
          for (k = 0; inputStream.getBytesUntilLimit() > 0; k++)
            inputStream.readInt64(); 
          // Rewinds to the start of the packed payload so the second pass re-reads the same k
          // values into the grown array.
          inputStream.rewindToPosition(i);
          oldValues = this.secondaryValues;
          if (oldValues == null) {
            i = 0;
          } else {
            i = oldValues.length;
          } 
          long[] newValues = new long[k + i];
          if (i != 0)
            System.arraycopy(oldValues, 0, newValues, 0, i); 
          while (i < newValues.length) {
            newValues[i] = inputStream.readInt64();
			i++;
          } 
          this.secondaryValues = newValues;
          inputStream.popLimit(j);
          continue;
        } 
        // Same two-pass packed read as the tag-18 branch, appending to values instead.
        int m = inputStream.pushLimit(inputStream.readRawVarint32());
        j = inputStream.getPosition();
        for (i = 0; inputStream.getBytesUntilLimit() > 0; i++)
          inputStream.readInt64(); 
        inputStream.rewindToPosition(j);
        oldValues = this.values;
        if (oldValues == null) {
          j = 0;
        } else {
          j = oldValues.length;
        } 
        long[] newValues = new long[i + j];
        if (j != 0)
          System.arraycopy(oldValues, 0, newValues, 0, j); 
        while (j < newValues.length) {
          newValues[j] = inputStream.readInt64();
		  j++;
        } 
        this.values = newValues;
        inputStream.popLimit(m);
        continue;
      } 
      // Tag 8 reaches here: the unpacked field-1 run, with the same sizing and append logic as the
      // tag-16 branch.
      j = ProtoRepeatedHelper.getRepeatedFieldArrayLength(inputStream, 8);
      oldValues = this.values;
      if (oldValues == null) {
        i = 0;
      } else {
        i = oldValues.length;
      } 
      long[] newValues = new long[j + i];
      if (i != 0)
        System.arraycopy(oldValues, 0, newValues, 0, i); 
      while (i < newValues.length - 1) {
        newValues[i] = inputStream.readInt64();
        inputStream.readTag();
		i++;
      } 
      newValues[i] = inputStream.readInt64();
      this.values = newValues;
    } 
  }

  @Override
  public final void writeTo(ProtoOutputStream outputStream) throws ProtoWriteException {
    // Null or empty arrays write nothing.
    if (this.values != null && this.values.length > 0) {
      int i = 0;
      while (i < this.values.length) {
        outputStream.writeInt64(1, this.values[i]);
		i++;
      } 
    } 
    if (this.secondaryValues != null && this.secondaryValues.length > 0) {
      int j = 0;
      while (j < this.secondaryValues.length) {
        outputStream.writeInt64(2, this.secondaryValues[j]);
		j++;
      } 
    } 
    super.writeTo(outputStream);
  }
  @Override
  public final boolean equals(Object other) {
    if (other == this)
      return true; 
    if (!(other instanceof PackedLongMessage))
      return false; 
    PackedLongMessage message = (PackedLongMessage) other;
    if (!ProtoUtil.arraysEqual(this.values, message.values))
      return false; 
    if (!ProtoUtil.arraysEqual(this.secondaryValues, message.secondaryValues))
      return false; 
    // A non-empty unknown set must equal the other's; otherwise the other must be null or empty,
    // so a null set and an empty set match.
    UnknownFieldSet unknownFieldSet = this.unknownFields;
    if (unknownFieldSet != null && !unknownFieldSet.isEmpty())
      return this.unknownFields.equals(message.unknownFields); 
    UnknownFieldSet otherFields = message.unknownFields;
    return (otherFields == null || otherFields.isEmpty());
  }

  @Override
  protected final int computeSizeInternal() {
    int j, i = super.computeSizeInternal();
    int k = i;
    if (this.values != null) {
      k = i;
      if (this.values.length > 0) {
        j = 0;
        int m = 0;
        while (j < this.values.length) {
          m += ProtoOutputStream.computeRawVarint64Size(this.values[j]);
          j++;
        } 
        // Each element costs its varint size plus one tag byte, since fields 1 and 2 with wire
        // type 0 encode their tag in one byte; e.g. values {1, 300} cost 1 + 2 bytes of data plus
        // 2 tag bytes, 5 in all.
        k = i + m + this.values.length * 1;
      } 
    } 
    j = k;
    if (this.secondaryValues != null) {
      j = k;
      if (this.secondaryValues.length > 0) {
        int m = 0;
        for (i = 0; i < this.secondaryValues.length; ) {
          m += ProtoOutputStream.computeRawVarint64Size(this.secondaryValues[i]);
		  i++;
		}

        // Same per-element sum for field 2, added on top of the field-1 total.
        j = k + m + this.secondaryValues.length * 1;
      } 
    } 
    return j;
  }

  
  @Override
  public final int hashCode() {
    // Seeds with the class name's hash and folds in each array hash with the 31 multiplier. A null
    // or empty unknown set contributes 0 in the last step.
    int i = PackedLongMessage.class.getName().hashCode();
    int j = ProtoUtil.arrayHashCode(this.values);
    int k = ProtoUtil.arrayHashCode(this.secondaryValues);
    UnknownFieldSet unknownFieldSet = this.unknownFields;
    if (unknownFieldSet == null || unknownFieldSet.isEmpty())
      return ((((i + 527) * 31 + j) * 31 + k) * 31); 
    return ((((i + 527) * 31 + j) * 31 + k) * 31 + this.unknownFields.hashCode());
  }


}
