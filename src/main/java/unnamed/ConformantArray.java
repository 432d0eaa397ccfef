/*
 * Reads and writes a counted array of fixed-size records in an aligned byte stream. Both methods
 * align to 4 bytes and put a count and a pointer marker in the main stream. The array length and
 * element bodies go in the deferred stream, where a 12-byte slot per element is reserved before
 * the elements are processed.
 */
package unnamed;

public final class ConformantArray extends ValueHolderBase {
    public int count;
    public ParcelableRecord[] elements;

    @Override
    public final void decode(ByteStream byteStream) throws ParseException {
        byteStream.align(4);
        this.count = byteStream.readInt();
        // A zero pointer means no array follows: count is still stored and elements is left as it
        // was.
        if (byteStream.readInt() != 0) {
            ByteStream byteStream2 = (ByteStream) byteStream.deferred;
            int length = byteStream2.readInt();
            int start = byteStream2.position;
            // Skipping length*12 bytes moves the deferred stream past the whole fixed block (3
            // elements take 36 bytes), so the elements are decoded through a stream taken at the
            // saved start.
            byteStream2.skip(length * 12);
            // A freshly allocated array is bounded to 0..65535; an existing elements array is
            // reused and must hold length elements.
            if (this.elements == null) {
                if (length < 0 || length > 65535) {
                    throw new ParseException("invalid array conformance");
                }
                this.elements = new ParcelableRecord[length];
            } else if (length > this.elements.length) {
                throw new ParseException("invalid array conformance");
            }
            ByteStream elementStream = byteStream2.at(start);
            for (int i = 0; i < length; i++) {
                ParcelableRecord[] parcelableRecordArr = this.elements;
                if (parcelableRecordArr[i] == null) {
                    parcelableRecordArr[i] = new ParcelableRecord();
                }
                parcelableRecordArr[i].decode(elementStream);
            }
        }
    }

    @Override
    public final void encode(ByteStream byteStream) {
        byteStream.align(4);
        byteStream.writeInt(this.count);
        byteStream.writePointer(this.elements);
        if (this.elements != null) {
            ByteStream byteStream2 = (ByteStream) byteStream.deferred;
            // The count field, not elements.length, sets how many elements are written, so
            // elements must hold at least count entries.
            int count = this.count;
            byteStream2.writeInt(count);
            int start = byteStream2.position;
            // Reserve room for the fixed-size part of every element before writing them.
            byteStream2.skip(count * 12);
            ByteStream elementStream = byteStream2.at(start);
            for (int i = 0; i < count; i++) {
                this.elements[i].encode(elementStream);
            }
        }
    }
}
