/*
 * Byte sequence backed directly by the array given to the constructor, which is kept rather than
 * copied. Slices and buffers share that array: substring and slice return ByteSlice views, and
 * asReadOnlyByteBuffer wraps it. equalsTo and rangeEquals choose how to compare by the concrete
 * type of the other sequence.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.Arrays;

public final class LiteralByteString extends LeafByteSequence {
    public final byte[] data;

    public LiteralByteString(byte[] bytes) {
        // Throws NullPointerException when built with a null array, rather than on first use.
        bytes.getClass();
        this.data = bytes;
    }

    @Override
    public final byte byteAt(int i) {
        return this.data[i];
    }

    @Override
    public final int size() {
        return this.data.length;
    }

    @Override
    public final ByteSequence substring(int i, int i2) {
        // checkRange validates the bounds and returns the length; a zero length yields the shared
        // EMPTY instead of a view.
        int c3 = ByteSequence.checkRange(i, i2, this.data.length);
        if (c3 == 0) {
            return ByteSequence.EMPTY;
        }
        return new ByteSlice(this.data, i, c3);
    }

    @Override
    public final ByteSequence slice(int i, int i2) {
        int c3 = ByteSequence.checkRange(i, i2, this.data.length);
        if (c3 == 0) {
            return ByteSequence.EMPTY;
        }
        return new ByteSlice(this.data, i, c3);
    }

    @Override
    public final void copyTo(int i, int i2, int i3, byte[] bArr) {
        System.arraycopy(this.data, i, bArr, i2, i3);
    }

    @Override
    public final ByteBuffer asReadOnlyByteBuffer() {
        return ByteBuffer.wrap(this.data).asReadOnlyBuffer();
    }

    @Override
    public final void writeTo(ByteSink outputStreamByteString) {
        outputStreamByteString.write(this.data, 0, this.data.length);
    }

    @Override
    public final boolean equalsTo(ByteSequence commonLiteral) {
        // Two literals compare whole arrays, a slice is compared by range, and any other sequence
        // is asked to compare itself against this one.
        return commonLiteral instanceof LiteralByteString ? Arrays.equals(this.data, ((LiteralByteString) commonLiteral).data) : commonLiteral instanceof ByteSlice ? rangeEquals(commonLiteral, 0, this.data.length) : commonLiteral.equalsTo(this);
    }

    @Override
    public final boolean rangeEquals(ByteSequence commonLiteral, int i, int i2) {
        // Compares the first i2 bytes of this with i2 bytes of the other starting at i; for a
        // slice, its offset is added to i. Example: with other of size 10, i = 4 and i2 = 6 pass
        // because 4 + 6 ≤ 10, while i = 5 raises the ran-off-end error.
        if (i2 <= commonLiteral.size()) {
            int i3 = i + i2;
            if (i3 <= commonLiteral.size()) {
                if (commonLiteral instanceof LiteralByteString) {
                    LiteralByteString commonLiteral2 = (LiteralByteString) commonLiteral;
                    return ByteSequence.rangesEqual(this.data, 0, i, commonLiteral2.data, i2);
                } else if (commonLiteral instanceof ByteSlice) {
                    ByteSlice byteStringSlice = (ByteSlice) commonLiteral;
                    return ByteSequence.rangesEqual(this.data, 0, byteStringSlice.offset + i, byteStringSlice.bytes, i2);
                } else {
                    // Other sequence types fall back to comparing two slices.
                    return commonLiteral.slice(i, i3).equals(slice(0, i2));
                }
            }
            int g4 = commonLiteral.size();
            StringBuilder sb = new StringBuilder(String.valueOf(i).length() + 24 + String.valueOf(i2).length() + 2 + String.valueOf(g4).length());
            StringUtils.appendPair(sb, "Ran off end of other: ", i, ", ", i2);
            ExceptionThrower.raise(StringBuilderUtils.finish(sb, ", ", g4));
            return false;
        }
        int i7 = i2;
        int g5 = this.data.length;
        StringBuilder sb2 = new StringBuilder(String.valueOf(i7).length() + 18 + String.valueOf(g5).length());
        sb2.append("Length too large: ");
        sb2.append(i7);
        sb2.append(g5);
        throw new IllegalArgumentException(sb2.toString());
    }

    @Override
    public final int partialHash(int h, int offset, int length) {
        return HashUtil.partialHash(h, offset, length, this.data);
    }

    @Override
    public final CodedReader newCodedInput() {
        byte[] bArr = this.data;
        return CodedReader.newInstance(bArr, 0, bArr.length);
    }
}
