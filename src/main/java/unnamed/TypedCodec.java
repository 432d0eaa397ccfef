/*
 * Encodes and decodes one of three file-information records chosen by type. Type 0 is a mode
 * record, type 1 an allocation size, and any other type a basic record of four file times plus
 * attributes. size(), fill() and read() all switch on the same type, so one codec instance always
 * handles one record kind.
 */
package unnamed;

public final class TypedCodec implements ItemSource, ItemReader {

    public final int type;

    public TypedCodec(int type) {
        this.type = type;
    }

    @Override
    public final int size() {
        switch (type) {
            case 0: return 16;
            case 1: return 19;
            default: return 4;
        }
    }

    @Override
    public final void fill(SettableInformation info, OutputBuffer sink) {
        switch (type) {
            // The int mode is masked to its unsigned 32-bit value, so a mode of -1 is written as
            // 4294967295.
            case 0: sink.putUInt32(((FileModeInformation) info).mode & 0xFFFFFFFFL);
                break;
            case 1: sink.putUInt64(((FileAllocationInformation) info).allocationSize);
                break;
            // Basic record layout: four file times in creation, last-access, last-write and change
            // order, then the 32-bit attributes and a 32-bit zero, which read() skips.
            default: FileBasicInformation basic = (FileBasicInformation) info;
                FileTimes.write(basic.creationTime, sink);
                FileTimes.write(basic.lastAccessTime, sink);
                FileTimes.write(basic.lastWriteTime, sink);
                FileTimes.write(basic.changeTime, sink);
                sink.putUInt32(basic.fileAttributes);
                sink.putUInt32(0L);
        }
    }

    @Override
    public final QueryableInformation read(InputBuffer source) throws BufferException {
        switch (type) {
            case 0: {
                FileModeInformation info = new FileModeInformation();
                // The unsigned 32-bit value is narrowed back to an int, reversing the mask in
                // fill(), so 4294967295 reads back as -1.
                info.mode = (int) source.endian.readUInt32(source);
                return info;
            }
            case 1: {
                FileAllocationInformation info = new FileAllocationInformation();
                info.allocationSize = source.endian.readUInt64(source);
                return info;
            }
            default: {
                // The times are read in the same order that fill() writes them, and the trailing 4
                // zero bytes are skipped after the attributes.
                FileTime creation = FileTimes.read(source);
                FileTime lastAccess = FileTimes.read(source);
                FileTime lastWrite = FileTimes.read(source);
                FileTime change = FileTimes.read(source);
                long fileAttributes = source.endian.readUInt32(source);
                source.skip(4);
                return new FileBasicInformation(creation, lastAccess, lastWrite, change, fileAttributes);
            }
        }
    }
}
