/*
 * Reads and writes one value whose layout depends on kind, which is fixed at construction. Kind 0
 * and any kind other than 1 write a count and a referent word, then put a length-prefixed array of
 * StringFieldCodec records in the deferred stream. Kind 1 writes a count, an extra word and a
 * referent to a nested ArrayValueHolder(0). readFrom and writeTo mirror each other step for step,
 * so a change to one needs the same change in the other. Objects already in values are reused on
 * read, so repeated reads refill the same instances.
 */
package unnamed;

// kind 0 and 2 hold an array of StringFieldCodec, kind 1 a nested holder.
public final class ArrayValueHolder extends ValueHolderBase {
    /**
     * Read from and written back as the first word; on write it also sets how many array elements
     * are emitted.
     */
    public int count;
    /**
     * Holds a StringFieldCodec[] for the array kinds and a ValueHolderBase for kind 1; on write,
     * null leaves the deferred part out.
     */
    public Object values;
    public final int kind;

    public ArrayValueHolder(int i) {
        this.kind = i;
    }

    @Override
    public final void readFrom(ByteStream byteStream) throws ParseException {
        int i = this.kind;
        int i2 = 0;
        if (i == 0) {
            // Aligns to 4 bytes before the two leading words are read.
            byteStream.align(4);
            this.count = byteStream.readInt();
            // A zero referent means no array follows, and values is then left as it was.
            if (byteStream.readInt() != 0) {
                ByteStream byteStream2 = (ByteStream) byteStream.deferred;
                // The deferred stream holds the length first. advance then skips 4 bytes per
                // element (3 elements skip 12), while start keeps where that area begins.
                int length = byteStream2.readInt();
                int start = byteStream2.index;
                byteStream2.advance(length * 4);
                if (((StringFieldCodec[]) this.values) == null) {
                    // The length is checked only when a new array must be allocated, and must be
                    // between 0 and 65535 or a ParseException is thrown.
                    if (length < 0 || length > 65535) {
                        throw new ParseException("invalid array conformance");
                    }
                    this.values = new StringFieldCodec[length];
                }
                // derive(start) supplies the stream each element's fields are read from, anchored
                // at the recorded start.
                ByteStream derived = byteStream2.derive(start);
                while (i2 < length) {
                    StringFieldCodec[] stringFieldCodecArr = (StringFieldCodec[]) this.values;
                    // Empty slots get a codec of kind 0; the other array branch creates kind 2
                    // here, which is the only difference between the two branches.
                    if (stringFieldCodecArr[i2] == null) {
                        stringFieldCodecArr[i2] = new StringFieldCodec(0);
                    }
                    stringFieldCodecArr[i2].readFields(derived);
                    i2++;
                }
            }
        } else if (i != 1) {
            byteStream.align(4);
            this.count = byteStream.readInt();
            if (byteStream.readInt() != 0) {
                ByteStream byteStream3 = (ByteStream) byteStream.deferred;
                int length2 = byteStream3.readInt();
                int start2 = byteStream3.index;
                byteStream3.advance(length2 * 4);
                if (((StringFieldCodec[]) this.values) == null) {
                    if (length2 < 0 || length2 > 65535) {
                        throw new ParseException("invalid array conformance");
                    }
                    this.values = new StringFieldCodec[length2];
                }
                ByteStream derived2 = byteStream3.derive(start2);
                while (i2 < length2) {
                    StringFieldCodec[] stringFieldCodecArr2 = (StringFieldCodec[]) this.values;
                    if (stringFieldCodecArr2[i2] == null) {
                        stringFieldCodecArr2[i2] = new StringFieldCodec(2);
                    }
                    stringFieldCodecArr2[i2].readFields(derived2);
                    i2++;
                }
            }
        } else {
            byteStream.align(4);
            this.count = byteStream.readInt();
            // The second word is read and discarded; writeTo fills it with count again.
            byteStream.readInt();
            if (byteStream.readInt() != 0) {
                // A nested holder created here is always of kind 0.
                if (((ValueHolderBase) this.values) == null) {
                    this.values = new ArrayValueHolder(0);
                }
                ((ValueHolderBase) this.values).readFrom((ByteStream) byteStream.deferred);
            }
        }
    }

    @Override
    public final void writeTo(ByteStream byteStream) {
        int i = this.kind;
        int i2 = 0;
        if (i == 0) {
            byteStream.align(4);
            byteStream.writeInt(this.count);
            // Writes a referent word for the array; the deferred stream is filled only when values
            // is non-null.
            byteStream.writeReferent((StringFieldCodec[]) this.values);
            if (((StringFieldCodec[]) this.values) != null) {
                ByteStream byteStream2 = (ByteStream) byteStream.deferred;
                // Uses count, not the array length, so values must hold at least count non-null
                // codecs.
                int size = this.count;
                byteStream2.writeInt(size);
                int start = byteStream2.index;
                // Same reservation as in readFrom, 4 bytes per element, with each element's fields
                // then written through the derived stream.
                byteStream2.advance(size * 4);
                ByteStream derived = byteStream2.derive(start);
                while (i2 < size) {
                    ((StringFieldCodec[]) this.values)[i2].writeFields(derived);
                    i2++;
                }
            }
        } else if (i != 1) {
            byteStream.align(4);
            byteStream.writeInt(this.count);
            byteStream.writeReferent((StringFieldCodec[]) this.values);
            if (((StringFieldCodec[]) this.values) != null) {
                ByteStream byteStream3 = (ByteStream) byteStream.deferred;
                int size2 = this.count;
                byteStream3.writeInt(size2);
                int start2 = byteStream3.index;
                byteStream3.advance(size2 * 4);
                ByteStream derived2 = byteStream3.derive(start2);
                while (i2 < size2) {
                    ((StringFieldCodec[]) this.values)[i2].writeFields(derived2);
                    i2++;
                }
            }
        } else {
            byteStream.align(4);
            byteStream.writeInt(this.count);
            // count is written twice to match the two words readFrom reads.
            byteStream.writeInt(this.count);
            byteStream.writeReferent((ValueHolderBase) this.values);
            ValueHolderBase nested = (ValueHolderBase) this.values;
            if (nested != null) {
                nested.writeTo((ByteStream) byteStream.deferred);
            }
        }
    }
}
