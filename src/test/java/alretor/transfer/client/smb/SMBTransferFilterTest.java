/*
 * Robolectric tests of SMBTransfer.selectFiles, driven by filter properties set on a
 * BuildInfoHelper before the upload transfer is created. transfer() sets whitelist
 * "txt,*.log,jpg", blacklist "jpg", maxsize 100, hidden files off and an optional policy, then
 * gives the transfer six candidate files. Traced through: a.txt passes, b.LOG passes despite its
 * case, c.jpg is blacklisted, big.txt has size 1000 over the 100 limit, d.doc is not whitelisted
 * and h.txt is hidden.
 */
package alretor.transfer.client.smb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.BuildInfoHelper;
import unnamed.ConnectionSettings;
import unnamed.RemoteFile;
import unnamed.TransferException;

/**
 * The selection filter a transfer builds from the connection's properties (whitelist, blacklist,
 * size limits, hidden files, error policy).
 */
@RunWith(RobolectricTestRunner.class)
public class SMBTransferFilterTest {

	/**
	 * A null policy leaves the property unset, which the second test uses for the default
	 * behaviour.
	 */
	private static SMBTransfer transfer(String policy) {
		BuildInfoHelper helper = new BuildInfoHelper();
		helper.properties.setProperty("url", "smb://127.0.0.1");
		helper.properties.setProperty("whitelist", "txt,*.log,jpg");
		helper.properties.setProperty("blacklist", "jpg");
		helper.properties.setProperty("maxsize", "100");
		helper.properties.setProperty("hiddenfile", "false");
		if (policy != null) {
			helper.properties.setProperty("policy", policy);
		}
		SMBTransfer t = (SMBTransfer) helper.createTransfer(SMBUploadTransfer.class.getName(), new ConnectionSettings());
		RemoteFile hidden = new RemoteFile("/h.txt", "h.txt", 0, 10, 0, null);
		hidden.hidden = true;
		// The fourth constructor argument is the file size: 10 for every candidate except big.txt.
		t.selectedFiles = new ArrayList(Arrays.asList(
				new RemoteFile("/a.txt", "a.txt", 0, 10, 0, null),
				new RemoteFile("/b.LOG", "b.LOG", 0, 10, 0, null),
				new RemoteFile("/c.jpg", "c.jpg", 0, 10, 0, null),
				new RemoteFile("/big.txt", "big.txt", 0, 1000, 0, null),
				new RemoteFile("/d.doc", "d.doc", 0, 10, 0, null),
				hidden));
		return t;
	}

	@Test
	public void skipPolicyKeepsOnlyAllowedFiles() throws Exception {
		// With "skip", the refused files are dropped and the two accepted ones keep their input
		// order.
		ArrayList selected = transfer("skip").selectFiles();
		assertEquals(2, selected.size());
		assertEquals("a.txt", ((RemoteFile) selected.get(0)).getName());
		assertEquals("b.LOG", ((RemoteFile) selected.get(1)).getName());
	}

	@Test
	public void withoutPolicyTheFirstRefusedFileAbortsTheSelection() {
		try {
			transfer(null).selectFiles();
			fail("a refused file was selected");
		} catch (TransferException e) {
			// With no policy, selection throws on a refused file rather than skipping it.
			assertEquals("extension not allowed", e.getMessage());
		}
	}
}
