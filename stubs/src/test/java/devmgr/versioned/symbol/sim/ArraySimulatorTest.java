package devmgr.versioned.symbol.sim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalritra.net.jrpcx.AbstractChangeStatePoll;
import com.dalritra.net.jrpcx.BufferedTCPChannel;
import com.dalritra.net.jrpcx.RPCClientTCPPoll;

import devmgr.versioned.symbol.AccessibleController;
import devmgr.versioned.symbol.ChangeQueryDescriptor;
import devmgr.versioned.symbol.ChangeState;
import devmgr.versioned.symbol.ControllerDescriptor;
import devmgr.versioned.symbol.DiscoveryResponse;
import devmgr.versioned.symbol.SAData;
import devmgr.versioned.symbol.SYMbolAPIClientV1;
import devmgr.versioned.symbol.UnicodeTranslator;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ArraySimulatorTest
{
	private static final String A1 = "127.0.0.231";
	private static final String A2 = "127.0.0.232";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File file;
	private ArraySimulator sim;

	@Before
	public void setUp() throws IOException
	{
		file = tmp.newFile("arrays.sim");
		write(true, "optimal");
		sim = ArraySimulator.start(file);
	}

	@After
	public void tearDown()
	{
		sim.stop();
	}

	private void write(boolean online, String drive2Status) throws IOException
	{
		String s = "arrays = t1\n"
				+ "t1.name = Test-1\n"
				+ "t1.wwn = 600A0B80000000000000000000000001\n"
				+ "t1.password = pw\n"
				+ "t1.firmware = 7.77\n"
				+ "t1.online = " + online + "\n"
				+ "t1.controllers = " + A1 + ", " + A2 + "\n"
				+ "t1.drive.1 = tray=0 slot=1 group=g1\n"
				+ "t1.drive.2 = tray=0 slot=2 group=g1 status=" + drive2Status + "\n"
				+ "t1.group.g1 = name=Data raid=1\n"
				+ "t1.volume.1 = name=v1 group=g1 size=10\n";
		Files.write(file.toPath(), s.getBytes(StandardCharsets.UTF_8));
	}

	private static SYMbolAPIClientV1 connect(String address) throws IOException
	{
		return new SYMbolAPIClientV1(InetAddress.getByName(address), 2463, true);
	}

	@Test
	public void answersIdentityAndChecksPassword() throws IOException
	{
		SYMbolAPIClientV1 client = connect(A2);
		try
		{
			DiscoveryResponse resp = client.discoverControllers();
			assertEquals(2, resp.getControllers().length);
			AccessibleController c = resp.getControllers()[1];
			ControllerDescriptor desc = new ControllerDescriptor();
			desc.setControllerRef(c.getThisController());
			desc.setSaId(c.getSaId());
			assertEquals(1, client.bindToController(desc).getValue());

			SAData data = client.getSAData();
			assertEquals("Test-1", UnicodeTranslator.getString(data.getStorageArrayLabel().getValue()));
			assertArrayEquals(new byte[] { 7, 77 }, data.getFwVersion());

			client.setPassword("wrong");
			assertEquals(30, client.validatePassword().getValue());
			client.setPassword("pw");
			assertEquals(1, client.validatePassword().getValue());
		} finally
		{
			client.close();
		}
	}

	@Test
	public void offlineArrayRefusesConnectionsUntilOnlineAgain() throws Exception
	{
		write(false, "optimal");
		assertTrue("still listening", waitFor(false));
		write(true, "optimal");
		assertTrue("not listening again", waitFor(true));
	}

	private static boolean waitFor(boolean listening) throws InterruptedException
	{
		for (int i = 0; i < 50; i++)
		{
			try
			{
				connect(A1).close();
				if (listening)
				{
					return true;
				}
			} catch (IOException e)
			{
				if (!listening)
				{
					return true;
				}
			}
			Thread.sleep(100);
		}
		return false;
	}

	@Test
	public void fileChangeRaisesGenerationAndWakesWaitingQuery() throws Exception
	{
		SYMbolAPIClientV1 client = connect(A1);
		try
		{
			ChangeQueryDescriptor cqd = new ChangeQueryDescriptor();
			cqd.setMaxWait(-1);
			ChangeState before = client.getChangeState(cqd);

			write(true, "failed");
			cqd.setLastKnown(before);
			cqd.setMaxWait(20);
			long t0 = System.currentTimeMillis();
			ChangeState after = client.getChangeState(cqd);

			assertTrue(System.currentTimeMillis() - t0 < 10000);
			assertTrue(after.getConfigGeneration() > before.getConfigGeneration());
			// the failed drive is logged as a critical MEL entry
			assertTrue(after.getLastCriticalMelSeqNumber() > before.getLastCriticalMelSeqNumber());
			assertTrue(client.getObjectGraph().getDrive()[1].getOffline());
		} finally
		{
			client.close();
		}
	}

	@Test
	public void pollReportsChangesAndLostConnection() throws Exception
	{
		final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
		final ChangeState response = new ChangeState();
		AbstractChangeStatePoll<String> poll = new AbstractChangeStatePoll<String>()
		{
			@Override
			protected void handleReply(InetSocketAddress address, ChangeState state, RPCClientTCPPoll.XID<String> xid)
			{
				events.add(xid.data + " reply " + state.getConfigGeneration());
			}

			@Override
			protected ChangeState getResponseObject(InetSocketAddress address, RPCClientTCPPoll.XID<String> xid)
			{
				return response;
			}

			@Override
			protected void timeout(BufferedTCPChannel closedChannel, InetSocketAddress address,
					RPCClientTCPPoll.XID<String> xid)
			{
				events.add(xid.data + " timeout");
			}

			@Override
			protected void error(BufferedTCPChannel closedChannel, InetSocketAddress address, Exception e,
					RPCClientTCPPoll.XID<String> xid)
			{
				events.add(xid.data + " error");
			}

			@Override
			protected void error(Exception e)
			{
				events.add("error " + e);
			}
		};
		poll.setTimeout(30000);
		poll.addAddress(new InetSocketAddress(A1, 2463), "t1");
		Thread t = new Thread(poll::run);
		t.start();
		try
		{
			assertEquals("t1 reply 1", events.poll(5, TimeUnit.SECONDS));
			write(true, "failed");
			assertEquals("t1 reply 2", events.poll(5, TimeUnit.SECONDS));
			write(false, "failed");
			assertEquals("t1 error", events.poll(5, TimeUnit.SECONDS));
		} finally
		{
			t.interrupt();
		}
	}
}
