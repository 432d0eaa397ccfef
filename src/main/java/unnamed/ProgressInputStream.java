package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * An input stream that reports each read's byte count to the transfer's TransferListeners
 * (onProgress).
 */
public class ProgressInputStream extends FilterInputStream {
	public final List listeners;

	/**
	 * @param in the stream read
	 * @param listeners TransferListener instances, may be null
	 */
	public ProgressInputStream(InputStream in, List listeners) {
		super(in);
		this.listeners=listeners;
	}

	private int notify(int count) {
		if(count>0 && listeners!=null){
			for(int i=0;i<listeners.size();i++){
				((TransferListener)listeners.get(i)).onProgress(count);
			}
		}
		return count;
	}

	@Override
	public int read() throws IOException {
		int b=super.read();
		if(b>=0){
			notify(1);
		}
		return b;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		return notify(super.read(buffer, offset, length));
	}
}
