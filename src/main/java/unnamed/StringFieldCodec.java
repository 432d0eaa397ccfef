/*
 * Reads and writes one optional string field, with the string body placed in a deferred stream.
 * All three kinds run identical steps, so kind changes nothing here.
 */
package unnamed;

public final class StringFieldCodec extends ValueHolderBase {
    public final int kind;
    public String text;

    public StringFieldCodec(int i) { this.kind = i; }

    @Override
    public final void readFields(ByteStream byteStream) throws ParseException {
        switch (kind) {
            case 0:
                byteStream.align(4);
                // After 4-byte alignment, a non-zero int marks a present string, which is read
                // from the deferred stream. Zero leaves text as it was rather than setting it to
                // null.
                if (byteStream.readInt() != 0) text = ((ByteStream) byteStream.deferred).readString();
                break;
            case 1:
                byteStream.align(4);
                if (byteStream.readInt() != 0) text = ((ByteStream) byteStream.deferred).readString();
                break;
            default:
                byteStream.align(4);
                if (byteStream.readInt() != 0) text = ((ByteStream) byteStream.deferred).readString();
                break;
        }
    }

    @Override
    public final void writeFields(ByteStream byteStream) {
        switch (kind) {
            case 0:
                byteStream.align(4);
                // writeReferent records text in the main stream. The string body goes to the
                // deferred stream only when non-null, mirroring readFields.
                byteStream.writeReferent(text);
                String str = text;
                if (str != null) ((ByteStream) byteStream.deferred).writeString(str);
                break;
            case 1:
                byteStream.align(4);
                byteStream.writeReferent(text);
                String frag = text;
                if (frag != null) ((ByteStream) byteStream.deferred).writeString(frag);
                break;
            default:
                byteStream.align(4);
                byteStream.writeReferent(text);
                String esc = text;
                if (esc != null) ((ByteStream) byteStream.deferred).writeString(esc);
                break;
        }
    }
}
