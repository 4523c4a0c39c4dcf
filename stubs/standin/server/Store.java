/*
 * Stand-in for the company server of the GarleTo client (which cannot be had here): its in-memory
 * data. Departments, users, clubs, cloud-disk nodes and channels come from a small seed file; users
 * (registration), sessions, messages and objects then change as clients talk to the server.
 */
package standin.server;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

	public static class Dept {
		public long id, parent;
		public String name;
		public int order;
		public boolean regOpen;
		public int regType;          // 0 free account, 1 account with regPrefix, 2 number from regBegin..regEnd
		public String regPrefix = "";
		public long regBegin, regEnd;
	}

	public static class User {
		public long uid;
		public String account, md5, name, show = "";
		public boolean male;
		public List<Long> depts = new ArrayList<Long>();
		public String tel = "", mobile = "", job = "", email = "", website = "";
		public String permission;
		public int extVersion = 1;
		// presence
		public int state = 4, devType, netType;
		public String devDesc = "";
		public String photoCrc = "";
		public long tcpValue;
		public String pushToken = "", pushHost = "";
		public List<Long> pendingRevokes = new ArrayList<Long>();
	}

	public static class Club {
		public long id, root;
		public int level;            // 0 club, 100 discussion group, 101 broadcast, 102 system
		public String name, notice = "";
		public boolean banTalk, banOther;
		public int joinType;
		public Map<Long, Integer> members = new LinkedHashMap<Long, Integer>(); // uid -> role (1 manager)
	}

	public static class DiskNode {
		public long id, parent;
		public int diskType;         // 0 user, 1 dept, 2 share
		public long owner;           // uid (user/share) or dept id (dept)
		public boolean dir;
		public String name, date = "";
		public long uploader;
		public String hash = "";
	}

	public static class Channel {
		public String title, url;
		public int forType, sortIndex;
		public boolean useParam, outOpen;
	}

	/** An uploaded or seeded object (photo, picture, voice, file), found by its hash. */
	public static class Obj {
		public String hash, name = "";
		public byte[] data;
		public long fileId, uploader;
	}

	public String company = "";
	public final List<Dept> depts = new ArrayList<Dept>();
	public final Map<Long, User> users = new LinkedHashMap<Long, User>();
	public final Map<Long, Club> clubs = new LinkedHashMap<Long, Club>();
	public final List<DiskNode> disk = new ArrayList<DiskNode>();
	public final List<Channel> channels = new ArrayList<Channel>();
	public final Map<String, Obj> objects = new LinkedHashMap<String, Obj>();
	public int dataVersion = 1;
	public String updateMinVersion = "", updateFile = "";   // seed's update line (Update.java); tests may change the version
	final String seedPath;
	long nextFileId = 1;

	public Store(String seedPath) throws IOException {
		this.seedPath = seedPath;
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(seedPath), StandardCharsets.UTF_8));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#"))
					continue;
				seedLine(line.split("\\|", -1));
			}
		} finally {
			in.close();
		}
	}

	private void seedLine(String[] f) {
		String kind = f[0];
		if (kind.equals("company")) {
			company = f[1];
		} else if (kind.equals("dept")) {
			// dept|id|parent|name|order|regopen|regtype|regprefix|regbegin|regend
			Dept d = new Dept();
			d.id = num(f[1]);
			d.parent = num(f[2]);
			d.name = f[3];
			d.order = (int) num(f[4]);
			d.regOpen = num(f[5]) == 1;
			d.regType = (int) num(f[6]);
			d.regPrefix = f[7];
			d.regBegin = num(f[8]);
			d.regEnd = num(f[9]);
			depts.add(d);
		} else if (kind.equals("user")) {
			// user|uid|account|password|name|sex(1 male)|depts|show|tel|mobile|job|email|permission
			User u = new User();
			u.uid = num(f[1]);
			u.account = f[2];
			u.md5 = md5(f[3]);
			u.name = f[4];
			u.male = num(f[5]) == 1;
			for (String d : f[6].split(","))
				if (!d.trim().isEmpty())
					u.depts.add(num(d));
			u.show = f[7];
			u.tel = f[8];
			u.mobile = f[9];
			u.job = f[10];
			u.email = f[11];
			u.permission = f.length > 12 && !f[12].isEmpty() ? f[12] : defaultPermission();
			u.website = f.length > 13 ? f[13] : "";
			users.put(u.uid, u);
		} else if (kind.equals("club")) {
			// club|cid|level|name|root uid|uid[:1],uid,...|notice
			Club c = new Club();
			c.id = num(f[1]);
			c.level = (int) num(f[2]);
			c.name = f[3];
			c.root = num(f[4]);
			for (String m : f[5].split(",")) {
				if (m.trim().isEmpty())
					continue;
				String[] p = m.split(":");
				c.members.put(num(p[0]), p.length > 1 ? (int) num(p[1]) : 0);
			}
			c.notice = f.length > 6 ? f[6] : "";
			clubs.put(c.id, c);
		} else if (kind.equals("disk")) {
			// disk|id|parent|disktype|owner|dir or file|name|uploader|date|file text
			DiskNode n = new DiskNode();
			n.id = num(f[1]);
			n.parent = num(f[2]);
			n.diskType = (int) num(f[3]);
			n.owner = num(f[4]);
			n.dir = f[5].equals("dir");
			n.name = f[6];
			n.uploader = num(f[7]);
			n.date = f[8];
			if (!n.dir)
				n.hash = putObject(null, f[9].getBytes(StandardCharsets.UTF_8), n.name, n.uploader).hash;
			disk.add(n);
		} else if (kind.equals("channel")) {
			// channel|title|fortype|useparam|outopen|sortindex|url
			Channel c = new Channel();
			c.title = f[1];
			c.forType = (int) num(f[2]);
			c.useParam = num(f[3]) == 1;
			c.outOpen = num(f[4]) == 1;
			c.sortIndex = (int) num(f[5]);
			c.url = f[6];
			channels.add(c);
		} else if (kind.equals("update")) {
			Update.seed(this, f);
		} else {
			throw new IllegalArgumentException("seed: unknown line kind " + kind);
		}
	}

	private static long num(String s) {
		s = s.trim();
		return s.isEmpty() ? 0 : Long.parseLong(s);
	}

	/** Every user purview (24) and cloud purview (7) granted. */
	static String defaultPermission() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 31; i++)
			sb.append('1');
		return sb.toString();
	}

	/** Lower-case hex MD5 of the UTF-8 text, as the client hashes passwords. */
	public static String md5(String text) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Stores an object under the client's hash (opaque), or a 16-character one made from its bytes. */
	public synchronized Obj putObject(String hash, byte[] data, String name, long uploader) {
		if (hash == null)
			hash = md5Bytes(data).substring(0, 16);
		Obj o = objects.get(hash);
		if (o == null) {
			o = new Obj();
			o.hash = hash;
			o.data = data;
			o.name = name;
			o.uploader = uploader;
			o.fileId = nextFileId++;
			objects.put(hash, o);
		}
		return o;
	}

	static String md5Bytes(byte[] data) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder sb = new StringBuilder();
			for (byte b : d)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public synchronized User findAccount(String account) {
		for (User u : users.values())
			if (u.account.equals(account))
				return u;
		return null;
	}

	public synchronized Dept findDept(long id) {
		for (Dept d : depts)
			if (d.id == id)
				return d;
		return null;
	}

	/** Clubs the user belongs to. */
	public synchronized List<Club> clubsOf(long uid) {
		List<Club> r = new ArrayList<Club>();
		for (Club c : clubs.values())
			if (c.members.containsKey(uid))
				r.add(c);
		return r;
	}

	/** The level of a department: 0 for a top one, parent's level + 1 below. */
	public synchronized int deptLevel(Dept d) {
		int level = 0;
		Dept p = findDept(d.parent);
		while (p != null && level < 32) {
			level++;
			p = findDept(p.parent);
		}
		return level;
	}
}
