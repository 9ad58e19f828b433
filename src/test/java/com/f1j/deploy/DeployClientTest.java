package com.f1j.deploy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.f1j.deploy.profile.ServerProfileBase;
import com.f1j.deploy.stub.FileServiceServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DeployClientTest
{
	private File root;
	private FileServiceServer server;
	private DeployClient client;

	@Before
	public void start() throws Exception
	{
		root = Files.createTempDirectory("fileservice").toFile();
		server = new FileServiceServer(root);
		// Port 0 asks for any free port, and the client must use the one returned.
		int port = server.start(0);
		client = new DeployClient();
		// The client is logged in and connected before each test, so there are sessions for the
		// server to drop.
		client.login(new ServerProfileBase("local", "localhost", port, "designer", "", "vol"));
		client.connect();
	}

	@After
	public void stop()
	{
		server.stop();
	}

	/** A book uploaded into a new folder is on the server and listed there. */
	@Test
	public void uploadsIntoFolder() throws Exception
	{
		byte[] book = { 1, 2, 3, 4 };
		client.createFolder("reports");
		assertFalse(client.fileExists("reports/sales.xls"));
		client.uploadFile("reports/sales.xls", book, false, false);
		assertTrue(client.fileExists("reports/sales.xls"));
		assertEquals("sales.xls", client.listFolder("reports").get(0));
		assertArrayEquals(book, Files.readAllBytes(new File(root, "reports/sales.xls").toPath()));
		// The move creates the archive folder. Folders are listed with a trailing slash.
		client.moveFile("reports/sales.xls", "archive/sales.xls");
		assertEquals("archive/", client.listFolder("").get(0));
	}

	/** After the server drops the session the client logs in again and the call goes through. */
	@Test
	public void reconnectsAfterSessionLoss() throws Exception
	{
		// The next call fails for want of a session and must reconnect on its own.
		server.dropSessions();
		client.createFolder("again");
		assertTrue(new File(root, "again").isDirectory());
	}

	/** A fault of the server reaches the caller with its code. */
	@Test
	public void serverFaultsCarryTheirCode() throws Exception
	{
		try
		{
			client.listFolder("missing");
		}
		catch (LocalizedException e)
		{
			assertEquals("NotFound", e.getCode());
			return;
		}
		// This is reached only if listFolder raised no fault.
		throw new AssertionError("no fault");
	}
}
