/*
 * Parameterized Robolectric tests of both SMB clients against the local Samba server: "SMBJ"
 * selects SMBJClient, and "" selects SMBClient. Each test connects through
 * BuildInfoHelper.createTransfer and SMBTransfer.connect, acts through the client on paths under
 * base, and checks the effect directly in SHARE_DIR/DIR on disk. setUp recreates that folder
 * empty, and tearDown disconnects the client and removes the folder.
 */
package alretor.transfer.client.smb;

import static alretor.andsmb.SambaTestServer.deleteTree;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import alretor.andsmb.SambaTestServer;
import unnamed.BuildInfoHelper;
import unnamed.ConnectionSettings;
import unnamed.RemoteFile;
import unnamed.TransferException;

/**
 * The SMB jobs of both clients (smbj and jcifs), reached as the app reaches them: a transfer built
 * by BuildInfoHelper.createTransfer from the connection's properties, then SMBTransfer.connect.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class SMBTransferTest {
	/**
	 * The process id is in the folder name so runs in separate processes on the same share use
	 * separate folders.
	 */
	private static final String DIR = "smbxfer_test" + ProcessHandle.current().pid();

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> clients() {
		// Two runs, named by the impl string through "{0}".
		return Arrays.asList(new Object[][] {{"SMBJ"}, {""}});
	}

	private final String impl;
	/** Folder of the run as the client names it: share-relative (smbj) or server-relative (jcifs). */
	private final String base;
	private final File dir = new File(SambaTestServer.SHARE_DIR, DIR);
	private SMBTransfer transfer;

	public SMBTransferTest(String impl) {
		this.impl = impl;
		// For a pid of 1234, base is "/smbxfer_test1234" for smbj and "/" + SHARE +
		// "/smbxfer_test1234" for jcifs.
		this.base = (impl.equals("SMBJ") ? "/" : "/" + SambaTestServer.SHARE + "/") + DIR;
	}

	@Before
	public void setUp() throws Exception {
		// mkdirs returns false when the folder exists, so the assertion also proves the delete
		// worked.
		deleteTree(dir);
		assertTrue(dir.mkdirs());
	}

	@After
	public void tearDown() {
		// transfer stays null if no test connected, and client can be null after a failed login.
		if (transfer != null && transfer.client != null) {
			transfer.client.disconnect();
		}
		deleteTree(dir);
	}

	/** Builds the transfer from the connection's properties, as TransferServiceBase does, and connects it. */
	private SMBTransfer connect(String password) throws TransferException {
		// Each client class's static settings are configured before the transfer is built.
		if (impl.equals("SMBJ")) {
			SMBJClient.configure(null, null, null, "20");
		} else {
			SMBClient.configure(null, null, null, null, "20");
		}
		BuildInfoHelper helper = new BuildInfoHelper();
		Properties p = helper.properties;
		p.setProperty("url", SambaTestServer.URL);
		p.setProperty("username", SambaTestServer.USER);
		p.setProperty("password", password);
		// Extra connection options travel as numbered param/value pairs: the share name and
		// preservelastmodified.
		p.setProperty("param5", "share");
		p.setProperty("value5", SambaTestServer.SHARE);
		p.setProperty("param10", "preservelastmodified");
		p.setProperty("value10", "true");
		ConnectionSettings settings = new ConnectionSettings();
		settings.impl = impl;
		transfer = (SMBTransfer) helper.createTransfer(SMBUploadTransfer.class.getName(), settings);
		// Logs in with the session parameters the transfer built from the properties.
		transfer.connect(transfer.sessionParams);
		return transfer;
	}

	private SMBClient client() throws TransferException {
		return connect(SambaTestServer.PASSWORD).client;
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		// Copies the stream in 4 KB chunks until read returns zero or less, then closes it.
		while ((n = in.read(b)) > 0) {
			out.write(b, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	@Test
	public void loginPicksTheClientOfTheConnection() throws Exception {
		SMBClient c = client();
		assertEquals(impl.equals("SMBJ") ? SMBJClient.class : SMBClient.class, c.getClass());
		assertEquals("OK", c.getStatus());
	}

	@Test
	public void wrongPasswordFailsWithInvalidCredentials() {
		try {
			connect("wrong-password");
			fail("logged in with a wrong password");
		} catch (TransferException e) {
			assertEquals("Invalid credentials", e.getMessage());
		}
	}

	@Test
	public void listAndChangeFolder() throws Exception {
		new File(dir, "sub").mkdir();
		Files.write(new File(dir, "a.txt").toPath(), new byte[] {1, 2, 3});
		SMBClient c = client();
		assertTrue(c.changeDirectory(base));
		assertEquals(base, c.getCurrentDirectory());
		RemoteFile[] files = c.listEntries(base);
		assertNotNull(files);
		int found = 0;
		for (RemoteFile f : files) {
			// Slashes are stripped because a listed name may carry one. Type 0 is a file and type
			// 1 a folder, and both entries must be found.
			String name = f.getName().replace("/", "");
			if (name.equals("a.txt")) {
				assertEquals(0, f.getType());
				assertEquals(3, f.getSize());
				found++;
			} else if (name.equals("sub")) {
				assertEquals(1, f.getType());
				found++;
			}
		}
		assertEquals(2, found);
		// Changing into a missing folder returns false rather than throwing.
		assertFalse(c.changeDirectory(base + "/missing"));
	}

	@Test
	public void createDirectoriesMakesNestedFolders() throws Exception {
		SMBClient c = client();
		assertTrue(c.changeDirectory(base));
		// A single call creates all three nested levels.
		transfer.createDirectories(c, base + "/x/y/z", null);
		assertTrue(new File(dir, "x/y/z").isDirectory());
	}

	@Test
	public void deleteFileAndRemoveFolderWithContent() throws Exception {
		Files.write(new File(dir, "gone.txt").toPath(), new byte[] {1});
		new File(dir, "tree/deep").mkdirs();
		Files.write(new File(dir, "tree/deep/f.txt").toPath(), new byte[] {2});
		SMBClient c = client();
		assertTrue(c.deleteFile(base + "/gone.txt"));
		// removeDirectory also deletes the folder's contents; deleting the already removed file
		// afterwards returns false.
		assertTrue(c.removeDirectory(base + "/tree"));
		assertFalse(new File(dir, "gone.txt").exists());
		assertFalse(new File(dir, "tree").exists());
		assertFalse(c.deleteFile(base + "/gone.txt"));
	}

	@Test
	public void renameFileAndFolder() throws Exception {
		Files.write(new File(dir, "old.txt").toPath(), new byte[] {7});
		new File(dir, "olddir").mkdir();
		SMBClient c = client();
		assertTrue(c.rename(base + "/old.txt", base + "/new.txt"));
		assertTrue(c.rename(base + "/olddir", base + "/newdir"));
		assertTrue(new File(dir, "new.txt").isFile());
		assertTrue(new File(dir, "newdir").isDirectory());
	}

	@Test
	public void uploadKeepsBytesAndDateThenDownloadReadsThem() throws Exception {
		// 200,000 bytes from a fixed seed, larger than one read chunk, with a source date of
		// 1,500,000,000,000 ms and the preserve flag passed as metadata.
		byte[] data = new byte[200000];
		new java.util.Random(4).nextBytes(data);
		SMBClient c = client();
		assertTrue(c.changeDirectory(base));
		RemoteFile source = new RemoteFile("/local/up.bin", "up.bin", 1500000000000L, data.length, 0, null);
		HashMap meta = new HashMap();
		meta.put("preservelastmodified", "true");
		assertTrue(c.uploadFile("up.bin", new ByteArrayInputStream(data), source, meta));
		File up = new File(dir, "up.bin");
		assertArrayEquals(data, Files.readAllBytes(up.toPath()));
		if (impl.equals("SMBJ")) {
			// only the smbj client sets the date (jcifs keeps the server's)
			assertEquals(1500000000000L, up.lastModified());
		}

		// Date and size of -1 mark them as unknown; only the path is used to open the file.
		RemoteFile remote = new RemoteFile(base + "/up.bin", "up.bin", -1L, -1L, 0, null);
		byte[] back = read(c.openRead(remote));
		assertArrayEquals(data, back);
		// When openRead has left an smbj file handle in remote.file, it is closed so that tearDown
		// can delete the folder.
		if (remote.file != null) {
			((com.hierynomus.smbj.share.File) remote.file).closeSilently();
		}
	}

	@Test
	public void keepAliveReconnectsOnceAfterTheSessionClosed() throws Exception {
		SMBClient c = client();
		assertTrue(c.changeDirectory(base));
		// Only the smbj session can be logged off here; keepAlive must then log in again and leave
		// the client working.
		if (c instanceof SMBJClient) {
			((SMBJClient) c).session.logoff();
		}
		c.keepAlive();
		assertEquals("OK", c.getStatus());
		assertTrue(c.isConnected());
		assertTrue(c.changeDirectory(base));
	}

	@Test
	public void disconnectEndsTheSession() throws Exception {
		SMBClient c = client();
		transfer.disconnect(transfer.sessionParams, true);
		// After disconnect, only the smbj client is checked for being disconnected, but both still
		// report status "OK".
		if (c instanceof SMBJClient) {
			assertFalse(c.isConnected());
			assertFalse(c.changeDirectory(base));
		}
		assertEquals("OK", c.getStatus());
	}
}
