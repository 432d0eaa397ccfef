package unnamed;

import android.media.MediaCodec;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Set;

public final class CryptoSampleReader {
    public final int kind;
	/**
	 * The backing allocator, or the share of a tree connection.
	 */
	public final Object pool;

	/**
	 * The scratch buffer, or the session of a tree connection.
	 */
	public final Object buffer;

	/**
	 * The first node in the buffer whose data has not been discarded.
	 */
	public Object head;

	/**
	 * A node that is moved up to {@link #head} when it falls behind it.
	 */
	public Object tail;

	/**
	 * The node to which {@link #reserve} can append.
	 */
	public Object current;

	/**
	 * The write position, or the id of a tree connection.
	 */
	public long position;

	public CryptoSampleReader(long position, ShareTarget pool, SmbSession session, SmbConfig config, SmbConnection holder, EventSink current, Set<ShareFlag> treeFlags) {
		this.kind = 0;
	this.position = position;
	this.pool = pool;
	this.buffer = session;
	ConnectionInfo info = holder.info;
	this.head = info;
	this.tail = config;
	this.current = current;
	if (treeFlags.contains(ShareFlag.SMB2_SHAREFLAG_ENCRYPT_DATA) && ((ServerCapabilities) info.serverCapabilities).supportsEncryption()) {
		holder.requireEncryption();
	}
	}
	
		public CryptoSampleReader(Allocator allocator) {
		this.kind = 1;
            buffer = new SeekReader(32);
            head = new AllocationNode(0L);
        tail = head;
        current = head;
            this.pool = allocator;
    }
	
	/**
	 * Reads the encryption data of a sample into the crypto info of the buffer and copies the
	 * sample data into the buffer.
	 *
	 * @param data The node from which the sample is read.
	 * @param encryptionState The buffer that receives the crypto info and the sample data.
	 * @param sampleHolder The metadata whose offset and size are moved past the bytes read.
	 * @param testBuffer A buffer for internal use.
	 * @return The node containing the end of the copied data.
	 */
	public static AllocationNode readEncryptedSample(
	        AllocationNode data, SampleBuffer encryptionState, SampleMetadata sampleHolder, SeekReader testBuffer) {
	    long position = sampleHolder.offset;
	    // Flag set on encrypted samples.
	    if (encryptionState.hasFlag(1073741824)) {
	        // Read the signal byte.
	        testBuffer.reset(1);
	        data = copyToArray(data, position, testBuffer.data, 1);
	        position++;

	        byte signalByte = testBuffer.data[0];
	        boolean subsampleEncrypted = (signalByte & 0x80) != 0;
	        int ivSize = signalByte & 0x7F;

	        // Write the initialization vector into the destination CryptoInfo.
	        SampleCryptoInfo cryptoInfo = encryptionState.cryptoInfo;
	        if (cryptoInfo.iv == null) {
	            cryptoInfo.iv = new byte[16];
	        } else {
	            Arrays.fill((byte[]) cryptoInfo.iv, (byte) 0);
	        }
	        if (ivSize > ((byte[]) cryptoInfo.iv).length) {
	            throw new IllegalArgumentException("Invalid IV size: " + ivSize);
	        }
	        data = copyToArray(data, position, (byte[]) cryptoInfo.iv, ivSize);
	        position += ivSize;

	        // Read the subsample count, if present.
	        int subsampleCount;
	        if (subsampleEncrypted) {
	            testBuffer.reset(2);
	            data = copyToArray(data, position, testBuffer.data, 2);
	            position += 2;
	            subsampleCount = testBuffer.readUnsignedShort();
	        } else {
	            subsampleCount = 1;
	        }

	        // Write the clear and encrypted subsample sizes into the destination CryptoInfo.
	        int[] clearDataSizes = (cryptoInfo.numBytesOfClearData == null
	                || ((int[]) cryptoInfo.numBytesOfClearData).length < subsampleCount)
	                ? new int[subsampleCount] : (int[]) cryptoInfo.numBytesOfClearData;
	        int[] encryptedDataSizes = (cryptoInfo.numBytesOfEncryptedData == null
	                || ((int[]) cryptoInfo.numBytesOfEncryptedData).length < subsampleCount)
	                ? new int[subsampleCount] : (int[]) cryptoInfo.numBytesOfEncryptedData;
	        if (subsampleEncrypted) {
	            int subsampleDataLength = 6 * subsampleCount;
	            testBuffer.reset(subsampleDataLength);
	            data = copyToArray(data, position, testBuffer.data, subsampleDataLength);
	            position += subsampleDataLength;
	            testBuffer.setPosition(0);
	            for (int i = 0; i < subsampleCount; i++) {
	                clearDataSizes[i] = testBuffer.readUnsignedShort();
	                encryptedDataSizes[i] = testBuffer.readInt();
	            }
	        } else {
	            clearDataSizes[0] = 0;
	            encryptedDataSizes[0] = sampleHolder.size - (int) (position - sampleHolder.offset);
	        }

	        // Populate the cryptoInfo.
	        CryptoData cryptoData = (CryptoData) sampleHolder.cryptoData;
	        byte[] key = cryptoData.encryptionKey;
	        byte[] iv = (byte[]) cryptoInfo.iv;
	        int mode = cryptoData.cryptoMode;
	        int encryptedBlocks = cryptoData.encryptedBlocks;
	        int clearBlocks = cryptoData.clearBlocks;
	        cryptoInfo.numSubSamples = subsampleCount;
	        cryptoInfo.numBytesOfClearData = clearDataSizes;
	        cryptoInfo.numBytesOfEncryptedData = encryptedDataSizes;
	        cryptoInfo.key = key;
	        cryptoInfo.iv = iv;
	        cryptoInfo.mode = mode;
	        cryptoInfo.encryptedBlocks = encryptedBlocks;
	        cryptoInfo.clearBlocks = clearBlocks;
	        MediaCodec.CryptoInfo frameworkInfo = (MediaCodec.CryptoInfo) cryptoInfo.frameworkCryptoInfo;
	        frameworkInfo.numSubSamples = subsampleCount;
	        frameworkInfo.numBytesOfClearData = clearDataSizes;
	        frameworkInfo.numBytesOfEncryptedData = encryptedDataSizes;
	        frameworkInfo.key = key;
	        frameworkInfo.iv = iv;
	        frameworkInfo.mode = mode;
	        PatternHolder patternHolder = (PatternHolder) cryptoInfo.patternHolder;
	        MediaCodec.CryptoInfo.Pattern pattern = (MediaCodec.CryptoInfo.Pattern) patternHolder.pattern;
	        pattern.set(encryptedBlocks, clearBlocks);
	        ((MediaCodec.CryptoInfo) patternHolder.frameworkCryptoInfo).setPattern(pattern);

	        // Adjust the position and size to hide encryption details.
	        int bytesRead = (int) (position - sampleHolder.offset);
	        sampleHolder.offset += bytesRead;
	        sampleHolder.size -= bytesRead;
	    }

	    // Flag set on samples that carry supplemental data.
	    if (encryptionState.hasFlag(268435456)) {
	        // Read the size of the sample data.
	        testBuffer.reset(4);
	        data = copyToArray(data, sampleHolder.offset, testBuffer.data, 4);
	        int sampleDataSize = testBuffer.readInt();
	        sampleHolder.offset += 4;
	        sampleHolder.size -= 4;
	        if (sampleDataSize < 0 || sampleDataSize > sampleHolder.size) {
	            throw new IllegalArgumentException("Invalid sample data size: " + sampleDataSize);
	        }

	        // Copy the sample data into the data buffer and the rest into the supplemental buffer.
	        encryptionState.ensureCapacity(sampleDataSize);
	        data = copyToBuffer(data, sampleHolder.offset, encryptionState.data, sampleDataSize);
	        sampleHolder.offset += sampleDataSize;
	        sampleHolder.size -= sampleDataSize;

	        if (encryptionState.supplementalData == null || encryptionState.supplementalData.capacity() < sampleHolder.size) {
	            encryptionState.supplementalData = ByteBuffer.allocate(sampleHolder.size);
	        } else {
	            encryptionState.supplementalData.clear();
	        }
	        data = copyToBuffer(data, sampleHolder.offset, encryptionState.supplementalData, sampleHolder.size);
	    } else {
	        encryptionState.ensureCapacity(sampleHolder.size);
	        data = copyToBuffer(data, sampleHolder.offset, encryptionState.data, sampleHolder.size);
	    }

	    return data;
	}

	/**
	 * Copies {@code length} bytes from the absolute position {@code fromPosition} into
	 * {@code buffer} and returns the node containing the end of the copied data.
	 */
	public static AllocationNode copyToBuffer(
	        AllocationNode fromNode, long fromPosition, ByteBuffer buffer, int length) {
	    AllocationNode node = fromNode;
	    while (fromPosition >= node.endPosition) {
	        node = (AllocationNode) node.next;
	    }
	    while (length > 0) {
	        int bytesToCopy = Math.min(length, (int) (node.endPosition - fromPosition));
	        Allocation allocation = (Allocation) node.allocation;
	        buffer.put(allocation.data, (int) (fromPosition - node.startPosition), bytesToCopy);
	        length -= bytesToCopy;
	        fromPosition += bytesToCopy;
	        if (fromPosition == node.endPosition) {
	            node = (AllocationNode) node.next;
	        }
	    }
	    return node;
	}

	/**
	 * Copies {@code length} bytes from the absolute position {@code fromPosition} into {@code to},
	 * starting at index 0. The node containing the end of the copied data is returned. If the last
	 * byte copied was the final byte in a node then the next node is returned.
	 *
	 * @param fromNode The node to start searching from.
	 * @param fromPosition The absolute position to copy from.
	 * @param to The array to copy data to.
	 * @param length The length of the copy.
	 * @return The node containing the end of the copied data.
	 */
	public static AllocationNode copyToArray(
	        AllocationNode fromNode, long fromPosition, byte[] to, int length) {
	    AllocationNode node = fromNode;
	    while (fromPosition >= node.endPosition) {
	        node = (AllocationNode) node.next;
	    }
	    int remaining = length;
	    while (remaining > 0) {
	        int bytesToCopy = Math.min(remaining, (int) (node.endPosition - fromPosition));
	        Allocation allocation = (Allocation) node.allocation;
	        System.arraycopy(allocation.data, (int) (fromPosition - node.startPosition), to, length - remaining,
	                bytesToCopy);
	        remaining -= bytesToCopy;
	        fromPosition += bytesToCopy;
	        if (fromPosition == node.endPosition) {
	            node = (AllocationNode) node.next;
	        }
	    }
	    return node;
	}

	/**
	 * Marks all bytes up to {@code absolutePosition} as read, allowing them to be discarded. Calls
	 * {@link Allocator#release(Allocation)} for any allocations that are no longer
	 * required. A position of -1 does nothing.
	 *
	 * @param absolutePosition The absolute position up to which data can be discarded.
	 */
	public void releaseUpTo(long absolutePosition) {
	if (absolutePosition == -1) {
		return;
	}

	while (absolutePosition >= ((AllocationNode) head).endPosition) {
		((Allocator) pool).release((Allocation) ((AllocationNode) head).allocation);
		((AllocationNode) head).allocation = null;
		AllocationNode temp = (AllocationNode) ((AllocationNode) head).next;
		((AllocationNode) head).next = null;
		head = temp;
	}
	if (((AllocationNode) tail).startPosition < ((AllocationNode) head).startPosition) {
		tail = head;
	}
	}
	
	public int reserve(int length) {
	    if (((AllocationNode) current).allocation == null) {
            Allocation allocation = ((Allocator) pool).allocate();
            AllocationNode nextNode = new AllocationNode(((AllocationNode) current).endPosition);
            ((AllocationNode) current).allocation = allocation;
            ((AllocationNode) current).next = nextNode;
        }
	    return Math.min(length, (int) (((AllocationNode) current).endPosition - position));
	}

	@Override
	public String toString() {
	        switch (kind) {
	    case 0: return "TreeConnect[" + position + "](" + (ShareTarget) pool + ")";
	    default: return super.toString();
	        }
	}
}
