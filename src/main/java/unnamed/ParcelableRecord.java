/*
 * Serializes a record of two optional strings and a count into a ByteStream and reads it back.
 * Both directions first align to 4 and handle a fixed part in the same order: name referent,
 * count, label referent. The string bodies come after that, in the stream's deferred part. Readers
 * and writers must keep this order, or every later field shifts.
 */
package unnamed;

public final class ParcelableRecord extends ValueHolderBase {
    public String name;
    public String label;
    public int count;

    @Override
    public final void writeTo(ByteStream stream)
    {
        stream.align(4);
        stream.writeReferent(this.name);
        stream.writeInt(this.count);
        stream.writeReferent(this.label);
        String name = this.name;
        if(name != null)
        {
        	stream = (ByteStream) stream.deferred;
        	stream.writeString(name);
        }
        String label = this.label;
        if(label != null)
        {
        	((ByteStream) stream.deferred).writeString(label);
        }
    }

    @Override
    public final void readFrom(ByteStream stream) throws ParseException
    {
        stream.align(4);
        int nameReferent = stream.readInt();
        this.count = stream.readInt();
        int labelReferent = stream.readInt();
        // A zero referent means the name was absent, so no string is read and the field keeps its
        // prior value.
        if(nameReferent != 0)
        {
            stream = (ByteStream) stream.deferred;
            this.name = stream.readString();
        }

        // The label follows the same rule, where zero means absent.
        if(labelReferent != 0)
        {
            this.label = ((ByteStream) stream.deferred).readString();
        }
    }
}
