/*
 * Stand-in for the company server of the GarleTo client (which cannot be had here). One TCP port
 * serves every role (login, kernel, downloads, uploads, registration, server test); each connection
 * is told apart by its first packet. The same port number answers the UDP port probe. All data is
 * held in memory (Store), seeded from a small text file, and every reply is computed from it.
 *
 * Run: java -cp <classes> standin.server.GarletoServer [port] [seed path]
 * Tests: GarletoServer s = new GarletoServer(seed); int port = s.start(0); ... s.stop();
 */
package standin.server;

import com.garleto.garleto.protocol.ptl_imp_app_device_info;
import com.garleto.garleto.protocol.ptl_imp_ftp_download_file;
import com.garleto.garleto.protocol.ptl_imp_ftp_download_file_data;
import com.garleto.garleto.protocol.ptl_imp_ftp_download_file_ret;
import com.garleto.garleto.protocol.ptl_imp_login;
import com.garleto.garleto.protocol.ptl_imp_login_ex;
import com.garleto.garleto.protocol.ptl_imp_login_ex_ret;
import com.garleto.garleto.protocol.ptl_imp_login_ret;
import com.garleto.garleto.protocol.ptl_imp_logout;
import com.garleto.garleto.protocol.ptl_imp_message_revoke_cmd_recieved;
import com.garleto.garleto.protocol.ptl_imp_registry_info;
import com.garleto.garleto.protocol.ptl_imp_registry_result;
import com.garleto.garleto.protocol.ptl_imp_test_connection;
import com.garleto.garleto.protocol.ptl_imp_update_state;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GarletoServer {

	static final int REVOKE_SECONDS = 120;
	static final int PART = 4096;              // 1502 part size; frames stay far below the client's caches
	static final boolean LOG = Boolean.getBoolean("standin.log");   // -Dstandin.log=true: one line per packet

	final Store store;
	final Chat chat;
	final Clubs clubs = new Clubs(this);
	private ServerSocket listener;
	private DatagramSocket udp;
	private int port;
	private volatile boolean running;
	private final List<Conn> conns = new ArrayList<Conn>();
	private final Map<Long, Conn> kernels = new HashMap<Long, Conn>();       // uid -> bound kernel connection
	private final Map<Long, Object[]> tickets = new HashMap<Long, Object[]>(); // uid that passed 12 -> {address, time}, waiting for 13
	private final Set<Long> resumable = new HashSet<Long>();                // uids whose kernel link dropped
	private final Map<Long, List<byte[]>> sent = new HashMap<Long, List<byte[]>>();

	public GarletoServer(String seedPath) throws IOException {
		store = new Store(seedPath);
		chat = new Chat(this);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 6800;
		String seed = args.length > 1 ? args[1] : "stubs/standin/server/seed.txt";
		GarletoServer s = new GarletoServer(seed);
		s.start(port);
		System.out.println("GarleTo stand-in server on port " + s.port + " (TCP and UDP), seed " + seed);
		Object forever = new Object();
		synchronized (forever) {
			forever.wait();   // the server threads are daemons: keep the JVM up until it is killed
		}
	}

	/**
	 * Listens on port (all interfaces), or on a free loopback port when port is 0. Returns the port.
	 * The client keeps ports in signed 16-bit fields, so a free port is sought below 32768.
	 */
	public synchronized int start(int wanted) throws IOException {
		if (wanted > 32767)
			throw new IOException("port " + wanted + " does not fit the client's 16-bit signed port fields");
		java.util.Random random = new java.util.Random();
		for (int tries = 0; ; tries++) {
			int p = wanted != 0 ? wanted : 20000 + random.nextInt(12000);
			InetAddress host = wanted != 0 ? null : InetAddress.getLoopbackAddress();
			try {
				listener = new ServerSocket();
				listener.bind(new InetSocketAddress(host, p));
				udp = new DatagramSocket(new InetSocketAddress(host, p));
				port = p;
				break;
			} catch (IOException e) {
				listener.close();
				if (wanted != 0 || tries > 50)
					throw e;
			}
		}
		running = true;
		thread("accept", new Runnable() {
			public void run() {
				acceptLoop();
			}
		});
		thread("udp", new Runnable() {
			public void run() {
				udpLoop();
			}
		});
		return port;
	}

	public synchronized void stop() {
		running = false;
		try {
			listener.close();
		} catch (IOException e) {
			// closing anyway
		}
		udp.close();
		for (Conn c : new ArrayList<Conn>(conns))
			c.close();
	}

	public int port() {
		return port;
	}

	public Store store() {
		return store;
	}

	public Chat chat() {
		return chat;
	}

	/** Changes to the club data, pushed to the online members. */
	public Clubs clubs() {
		return clubs;
	}

	/** Whether the user has a logged-in kernel connection. */
	public synchronized boolean isOnline(long uid) {
		return kernels.containsKey(uid);
	}

	/** Copies of the frames sent to this user's kernel connections, oldest first. */
	public List<byte[]> sentTo(long uid) {
		synchronized (sent) {
			List<byte[]> l = sent.get(uid);
			return l == null ? new ArrayList<byte[]>() : new ArrayList<byte[]>(l);
		}
	}

	/** The push token the user's device last reported (11000), or "". */
	public String pushToken(long uid) {
		synchronized (store) {
			Store.User u = store.users.get(uid);
			return u == null ? "" : u.pushToken;
		}
	}

	void record(long uid, byte[] buf, int len) {
		byte[] copy = new byte[len];
		System.arraycopy(buf, 0, copy, 0, len);
		synchronized (sent) {
			List<byte[]> l = sent.get(uid);
			if (l == null)
				sent.put(uid, l = new ArrayList<byte[]>());
			l.add(copy);
		}
	}

	private static void thread(String name, Runnable r) {
		Thread t = new Thread(r, "standin-" + name);
		t.setDaemon(true);
		t.start();
	}

	private void acceptLoop() {
		while (running) {
			try {
				Socket s = listener.accept();
				Conn c = new Conn(this, s);
				synchronized (this) {
					conns.add(c);
				}
				thread("conn", c);
			} catch (IOException e) {
				if (!running)
					return;
			}
		}
	}

	/** Port probe: 1C 1F 1E 1D 09 is answered with the magic and the TCP port. */
	private void udpLoop() {
		byte[] buf = new byte[64];
		while (running) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				udp.receive(p);
				if (p.getLength() == 5 && buf[0] == 0x1C && buf[1] == 0x1F && buf[2] == 0x1E && buf[3] == 0x1D && buf[4] == 9) {
					byte[] r = new Blobs.Out().u8(0x1C).u8(0x1F).u8(0x1E).u8(0x1D).u32(port).bytes();
					udp.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
				}
			} catch (IOException e) {
				if (!running)
					return;
			}
		}
	}

	static int id(byte[] f) {
		return (f[4] & 0xff) | (f[5] & 0xff) << 8 | (f[6] & 0xff) << 16 | (f[7] & 0xff) << 24;
	}

	void dispatch(Conn c, byte[] f) {
		int id = id(f);
		if (c.role == 0)
			c.role = id;
		if (LOG)
			System.out.println("standin: " + c + " <- " + id + " (" + f.length + " bytes)");
		switch (c.role) {
		case 11:
			testConnection(c, f);
			break;
		case 12:
			if (id == 12)
				login(c, f);
			break;
		case 13:
			kernel(c, id, f);
			break;
		case 1112:
			if (id == 1112)
				register(c, f);
			break;
		case 1500:
			if (id == 1500)
				download(c, f);
			break;
		case 1504:
			chat.upload(c, id, f);
			break;
		default:
			c.close();
		}
	}

	void closed(Conn c) {
		long dropped = 0;
		synchronized (this) {
			conns.remove(c);
			if (c.role == 13 && c.uid != 0 && kernels.get(c.uid) == c) {
				kernels.remove(c.uid);
				resumable.add(c.uid);
				dropped = c.uid;
			}
		}
		if (dropped != 0)
			setState(dropped, 4, 0, 0, "");
		chat.closed(c);
	}

	synchronized Conn kernelOf(long uid) {
		return kernels.get(uid);
	}

	/** Sends to the user's kernel connection, if online. */
	boolean sendTo(long uid, byte[] buf, int len) {
		Conn k = kernelOf(uid);
		if (k == null)
			return false;
		k.send(buf, len);
		return true;
	}

	// ---------------------------------------------------------------- 11 server test

	private void testConnection(Conn c, byte[] f) {
		ptl_imp_test_connection r = new ptl_imp_test_connection(11, 64);
		r.iResult = 1;
		r.bDbConnected = true;
		r.iCharset = 1;   // UTF-8 strings
		r.pack();
		c.send(r.GetBuffer(), r.GetPosition());
	}

	// ---------------------------------------------------------------- 12 login

	private void login(Conn c, byte[] f) {
		ptl_imp_login p = new ptl_imp_login(f, f.length);
		p.unpack();
		ptl_imp_login_ret r = new ptl_imp_login_ret(12, 4096);
		Store.User u = store.findAccount(p.szAccount);
		if (u == null || !u.md5.equalsIgnoreCase(p.szPassword)) {
			r.iResult = 0;
			r.iErrorID = 3;
			r.pack();
			c.send(r.GetBuffer(), r.GetPosition());
			return;
		}
		kickOldSession(u.uid);
		synchronized (this) {
			tickets.put(u.uid, new Object[] { c.socket.getInetAddress(), System.currentTimeMillis() });
		}
		synchronized (store) {
			r.iResult = 1;
			r.iUserUID = u.uid;
			r.iLoginServerVersion = 1;
			r.iDatabaseVersion = store.dataVersion;
			r.iKernelPort = (short) port;
			r.iWebServerPort = 0;
			r.iP2PPort = (short) port;
			r.szUsername = u.name;
			r.szShow = u.show;
			r.bSex = u.male;
			r.szPermission = u.permission;
			r.szCompanyName = store.company;
			r.bCloudDiskSwitch = u.permission.length() > 30 && u.permission.charAt(30) == '0';   // true: the cloud disk is off (the user's disk switch, the last cloud purview)
			r.szCloudDiskServerIP = c.socket.getLocalAddress().getHostAddress();
			r.iCloudDiskServerPort = (short) port;
			r.iCloudDiskServerUploadPort = (short) port;
			r.iTransferFileMaxSize = 100 * 1024;
			r.iTransferOfflineFileMaxSize = 100 * 1024;
			r.iTransferGroupFileMaxSize = 100 * 1024;
			r.iPersonalCloudDiskSize = 1024;
			StringBuilder deptSizes = new StringBuilder();
			for (Store.Dept d : store.depts)
				deptSizes.append(d.id).append(":1024;");
			r.szDeptCloubDiskSize = deptSizes.toString();
			r.iShareCloudDiskSize = 1024;
			r.iRevokeSeconds = REVOKE_SECONDS;
			Update.check(store, p.iClietnVersion, r);
		}
		r.pack();
		c.send(r.GetBuffer(), r.GetPosition());
	}

	/**
	 * Same account logged in elsewhere: the older session gets the login reply with error 1 on its
	 * kernel connection (the client then logs out completely) and is dropped from the user.
	 */
	private void kickOldSession(long uid) {
		Conn old;
		synchronized (this) {
			old = kernels.remove(uid);
			resumable.remove(uid);
		}
		if (old == null)
			return;
		ptl_imp_login_ret r = new ptl_imp_login_ret(12, 1024);
		r.iResult = 0;
		r.iErrorID = 1;
		r.pack();
		old.send(r.GetBuffer(), r.GetPosition());
		old.uid = 0;
		setState(uid, 4, 0, 0, "");
	}

	// ---------------------------------------------------------------- kernel connection

	private void kernel(Conn c, int id, byte[] f) {
		if (id == 13) {
			loginKernel(c, f);
			return;
		}
		if (c.uid == 0)
			return;   // not logged in (or logged out / replaced): ignored
		switch (id) {
		case 14: {
			ptl_imp_update_state p = new ptl_imp_update_state(f, f.length);
			p.unpack();
			if (p.iUserID == c.uid)
				setState(c.uid, p.iState, p.iDeviceType, p.iNetworkType, p.szDeviceDesc);
			break;
		}
		case 11006: {
			ptl_imp_logout p = new ptl_imp_logout(f, f.length);
			p.unpack();
			if (p.iUserUID == c.uid)
				logout(c);
			break;
		}
		case 11000: {
			ptl_imp_app_device_info p = new ptl_imp_app_device_info(f, f.length);
			p.unpack();
			synchronized (store) {
				Store.User u = store.users.get(c.uid);
				u.pushToken = p.szDeviceToken;
				u.pushHost = p.szPushHost;
			}
			break;
		}
		case 1116: {
			ptl_imp_message_revoke_cmd_recieved p = new ptl_imp_message_revoke_cmd_recieved(f, f.length);
			p.unpack();
			if (p.iUserUID == c.uid)
				synchronized (store) {
					store.users.get(c.uid).pendingRevokes.clear();
				}
			break;
		}
		case 10000:   // heartbeat: nothing to answer, idle kernel links are never timed out
			break;
		default:
			chat.kernel(c, id, f);
		}
	}

	private void loginKernel(Conn c, byte[] f) {
		ptl_imp_login_ex p = new ptl_imp_login_ex(f, f.length);
		p.unpack();
		long uid = p.iUserUID;
		Store.User u;
		boolean keyOk;
		synchronized (store) {
			u = store.users.get(uid);
			keyOk = u != null && u.tcpValue != 0 && u.tcpValue == (p.iTcpValue & 0xffffffffL);
		}
		boolean ok;
		synchronized (this) {
			// first 13 after a 12 login, or a reconnect after a dropped link with the key (tcp value)
			// the server gave in its earlier 13 reply
			ok = u != null && c.uid == 0 && (ticket(uid, c) || (keyOk && resumable.remove(uid)));
			if (ok) {
				Conn old = kernels.put(uid, c);
				if (old != null && old != c)
					old.uid = 0;
				c.uid = uid;
			}
		}
		ptl_imp_login_ex_ret r = new ptl_imp_login_ex_ret(13, 512);
		r.iLoginResult = (short) (ok ? 1 : 0);
		r.iKernelServerVersion = 1;
		if (ok) {
			synchronized (store) {
				if (u.tcpValue == 0)
					u.tcpValue = 0x10000000L + new java.util.Random().nextInt(0x3fffffff);
				r.iTcpValue = u.tcpValue;
			}
			r.iTimeStreamSerialID = chat.maxXidFor(uid);
			r.iDeviceID = (short) p.iDeviceType;
			r.szNatIP = c.socket.getInetAddress().getHostAddress();
		}
		r.pack();
		c.send(r.GetBuffer(), r.GetPosition());
		if (ok)
			setState(uid, p.iLoginState, p.iDeviceType, p.iNetType, p.szDeviceDesc);
	}

	/** Takes the uid's login ticket if it came from this address in the last ten minutes. */
	private boolean ticket(long uid, Conn c) {
		Object[] t = tickets.get(uid);
		if (t == null || !t[0].equals(c.socket.getInetAddress()) || System.currentTimeMillis() - (Long) t[1] > 600000L)
			return false;
		tickets.remove(uid);
		return true;
	}

	private void logout(Conn c) {
		long uid = c.uid;
		synchronized (this) {
			if (kernels.get(uid) == c)
				kernels.remove(uid);
			c.uid = 0;
		}
		setState(uid, 4, 0, 0, "");
	}

	/** Stores a user's state and, when it changed, tells every other online user with a 14. */
	void setState(long uid, int state, int dev, int net, String desc) {
		synchronized (store) {
			Store.User u = store.users.get(uid);
			if (u == null || (u.state == state && u.devType == dev && u.netType == net && u.devDesc.equals(desc)))
				return;
			u.state = state;
			u.devType = dev;
			u.netType = net;
			u.devDesc = desc;
		}
		ptl_imp_update_state b = new ptl_imp_update_state(14, 512);
		b.iUserID = uid;
		b.iState = (short) state;
		b.iDeviceType = (short) dev;
		b.szDeviceDesc = desc;
		b.iNetworkType = (short) net;
		b.bFromBroadcase = true;
		b.pack();
		List<Conn> others;
		synchronized (this) {
			others = new ArrayList<Conn>(kernels.values());
		}
		for (Conn k : others)
			if (k.uid != uid)
				k.send(b.GetBuffer(), b.GetPosition());
	}

	// ---------------------------------------------------------------- 1112 registration

	private void register(Conn c, byte[] f) {
		ptl_imp_registry_info p = new ptl_imp_registry_info(f, f.length);
		p.unpack();
		ptl_imp_registry_result r = new ptl_imp_registry_result(1113, 1024);
		int error = 0;
		synchronized (store) {
			Store.Dept d = store.findDept(p.iDeptID);
			String account = p.szAccount.trim();
			if (d == null)
				error = 5;
			else if (!d.regOpen)
				error = 4;
			else if (p.szName.trim().isEmpty() || p.szPassword.length() != 32)
				error = 1;
			else if (d.regType == 2) {
				account = "";
				for (long n = d.regBegin; n <= d.regEnd && account.isEmpty(); n++)
					if (store.findAccount(Long.toString(n)) == null)
						account = Long.toString(n);
				if (account.isEmpty())
					error = 3;
			} else if (account.isEmpty() || (d.regType == 1 && !account.startsWith(d.regPrefix)))
				error = 1;
			else if (store.findAccount(account) != null)
				error = 2;
			if (error == 0) {
				Store.User u = new Store.User();
				long uid = 1;
				for (long k : store.users.keySet())
					uid = Math.max(uid, k + 1);
				u.uid = uid;
				u.account = account;
				u.md5 = p.szPassword.toLowerCase();
				u.name = p.szName.trim();
				u.male = p.bSex;
				u.depts.add(d.id);
				u.permission = Store.defaultPermission();
				store.users.put(uid, u);
				store.dataVersion++;
				r.iUserUID = uid;
				r.iResult = 1;
			}
			r.iErrorID = (short) error;
			r.szAccount = account;
		}
		r.pack();
		c.send(r.GetBuffer(), r.GetPosition());
	}

	// ---------------------------------------------------------------- 1500 downloads

	private void download(Conn c, byte[] f) {
		ptl_imp_ftp_download_file p = new ptl_imp_ftp_download_file(f, f.length);
		p.unpack();
		long flag = p.iFlagID & 0xffffffffL;
		switch (p.iFileType) {
		case 5:
			sendFramed(c, Blobs.deptUser(store), 0);
			break;
		case 6:
			sendFramed(c, Blobs.userState(store, flag), 0);
			break;
		case 7:
			sendFramed(c, Blobs.userExte(store), 0);
			break;
		case 8:
			sendFramed(c, Blobs.clubs(store, flag), 0);
			break;
		case 10:
			sendFramed(c, Blobs.disk(store, p.iMainType, flag), 0);
			break;
		case 12:
			sendFramed(c, Blobs.regDepts(store), 0);
			break;
		case 20:
			Update.download(this, c, store);
			break;
		case 21:
			sendFramed(c, Blobs.channelIni(store), 0);
			break;
		default:
			chat.download(c, p);
		}
	}

	/** 1501 + paced 1502 parts of data from offset, then the connection is closed. */
	void sendFramed(Conn c, byte[] data, long offset) {
		ptl_imp_ftp_download_file_ret r = new ptl_imp_ftp_download_file_ret(1501, 64);
		r.iResult = 1;
		r.iFileSize = data.length;
		r.bPureSocketData = false;
		r.pack();
		c.send(r.GetBuffer(), r.GetPosition());
		for (int pos = (int) offset; pos < data.length; pos += PART) {
			int n = Math.min(PART, data.length - pos);
			ptl_imp_ftp_download_file_data d = new ptl_imp_ftp_download_file_data(1502, n + 64);
			d.iFileAddr = pos;
			d.iPartSize = (short) n;
			d.pack();
			byte[] part = new byte[n];
			System.arraycopy(data, pos, part, 0, n);
			d.ptl_pack.PutMemory(part, n);
			c.send(d.GetBuffer(), d.GetPosition());
			pause(20);
		}
		pause(200);
		c.close();
	}

	/** 1501 with the pure-data switch, then the raw bytes from offset; closed when done. */
	void sendRaw(Conn c, byte[] data, long offset) {
		ptl_imp_ftp_download_file_ret r = new ptl_imp_ftp_download_file_ret(1501, 64);
		r.iResult = 1;
		r.iFileSize = data.length;
		r.bPureSocketData = true;
		r.pack();
		c.send(r.GetBuffer(), r.GetPosition());
		pause(50);
		for (int pos = (int) Math.min(offset, data.length); pos < data.length; pos += PART) {
			int n = Math.min(PART, data.length - pos);
			byte[] part = new byte[n];
			System.arraycopy(data, pos, part, 0, n);
			c.send(part, n);
			pause(5);
		}
		pause(200);
		c.close();
	}

	/** 1501 refusal; the connection stays open, and the client reports the download failed. */
	void refuse(Conn c) {
		ptl_imp_ftp_download_file_ret r = new ptl_imp_ftp_download_file_ret(1501, 64);
		r.pack();
		c.send(r.GetBuffer(), r.GetPosition());
	}

	static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
