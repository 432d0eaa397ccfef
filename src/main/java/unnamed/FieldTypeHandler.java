/*
 * Gives a fixed size and write behaviour for each type code: codes 0, 1 and 2 report 10, 11 and
 * 13, and any other code reports 20. Only type 0, which serializes through SourceSerializer, and
 * type 2, which writes the single byte 1, fill the output; the rest throw ClassCastException.
 */
package unnamed;

    public final class FieldTypeHandler implements ItemSource {
        public final int type;

        public FieldTypeHandler(int type) {
            this.type = type;
        }

        @Override
        public final int size() {
            switch (type) {
                case 0:
                    return 10;
                case 1:
                    return 11;
                case 2:
                    return 13;
                default:
                    return 20;
            }
        }

        @Override
        public final void fill(nh writer, Output output) {
            switch (type) {
                case 0:
                    // Type 0 needs a writer that is an AbstractSourceBase.
                    SourceSerializer.write((AbstractSourceBase) writer, output);
                    break;
                case 1:
                    throw new ClassCastException();
                case 2: {
                    // the cast rejects writers of any other kind
                    BinaryWriter binaryWriter = (BinaryWriter) writer;
                    output.writeByte((byte) 1);
                    break;
                }
                default:
                    throw new ClassCastException();
            }
        }
    }
