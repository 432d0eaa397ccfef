package alretor.transfer.client.core;

import java.util.ArrayList;

import unnamed.FileSystem;

/**
 * The transfer a TransferService subclass creates in initServer and runs on each start.
 */
public interface TransferServer {
	/** @param target file system the files go to */
	void setTargetFileSystem(FileSystem target);

	/** @param files the files to transfer */
	void setSourceFiles(ArrayList files);

	/** Starts the transfer. */
	void start();

	/** Stops the transfer. */
	void stop();
}
