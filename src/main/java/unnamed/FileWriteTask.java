/*
 * Remote file handle that writes data through a RemoteFileWriter bound to the share, file id and
 * path given at construction. writeData repeats one cycle until the source has nothing available:
 * compact the source's read buffer, top it up from the input stream to the share's write buffer
 * size, then send one WriteRequest and await its reply under the share's write timeout. Any
 * IOException is rethrown wrapped in RuntimeIOException.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.IOException;

public final class FileWriteTask extends FileHandle {

    public final RemoteFileWriter writer;

    public FileWriteTask(SeekTable seekTable, DiskShare diskShare, RemotePath filePath) {
        super(seekTable, diskShare, filePath);
        // triggers static initialization
        Object logger = RemoteFileWriter.logger;
        String path = filePath.getPath();
        RemoteFileWriter writer = new RemoteFileWriter();
        writer.share = diskShare;
        writer.fileId = seekTable;
        writer.path = path;
        this.writer = writer;
    }

    public final void writeData(InputStreamSource source) {
        RemoteFileWriter writer = this.writer;
        while (true) {
            try {
                // The loop ends only when both the pending buffer and the input stream report no
                // bytes available; a null input counts as empty.
                if (source.pending.buffer.available() <= 0) {
                    BufferedInputStream input = source.input;
                    if (input == null || input.available() <= 0) {
                        return;
                    }
                }
            } catch (IOException e) {
                throw new RuntimeIOException(e);
            }
            RemoteFileWriter.logger.debug("Writing to {} from offset {}", writer.path, source.offset);
            ShareBase share = writer.share;
            SeekTable fileId = writer.fileId;
            int remaining = share.writeBufferSize;
            DataBuffer buffer = source.readBuffer;
            if (buffer != null) {
                byte[] chunk = new byte[1024];
                DataBuffer.logger.trace("Compacting...");
                // move unread bytes to the start of the buffer
                if (buffer.available() > 0) {
                    byte[] data = buffer.data;
                    int readPosition = buffer.readPosition;
                    System.arraycopy(data, readPosition, data, 0, buffer.writePosition - readPosition);
                }
                // Example: readPosition 300 and writePosition 1000 leave 700 unread bytes, which
                // now start at offset 0 with writePosition 700.
                buffer.writePosition -= buffer.readPosition;
                buffer.readPosition = 0;
                int read = buffer.available();
                // fill the buffer up to the write size
                while (true) {
                    // The first pass subtracts the bytes already buffered and later passes each
                    // chunk read, so the buffer fills to writeBufferSize in reads of at most 1024
                    // bytes. A buffer that is already that full reads nothing more.
                    remaining -= read;
                    if (remaining <= 0) {
                        break;
                    }
                    try {
                        int count = Math.min(remaining, 1024);
                        if (count == 0) {
                            read = -1;
                        } else {
                            read = source.input.read(chunk, 0, count);
                        }
                        // End of stream stops the refill; whatever is buffered is still sent.
                        if (read == -1) {
                            break;
                        }
                        buffer.write(chunk, read);
                    } catch (IOException e) {
                        throw new RuntimeIOException(e);
                    }
                }
            }
            // When readBuffer is null the request is sent without refilling. The reply is awaited
            // with SUCCESS as the expected status and is not used further.
            WriteResponse response = (WriteResponse) ShareBase.receive(
                    share.send(new WriteRequest(share.dialect, fileId, share.sessionId, share.treeId, source, share.writeBufferSize)),
                    "Write", fileId, StatusHandler.SUCCESS, share.writeTimeout);
        }
    }

    @Override
    public final String toString() {
        return "File{" +
                "fileId=" + fileId +
                ", fileName='" + path.getPath() + '\'' +
                '}';
    }
}
