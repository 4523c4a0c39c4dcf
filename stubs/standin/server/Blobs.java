/*
 * Stand-in for the company server of the GarleTo client (which cannot be had here): builds the
 * "memory download" blobs (types 5, 6, 7, 8, 10, 12) and channel.ini from the store, in the layouts
 * the client's net_* classes parse. A memory blob goes out as u32 raw length + zlib(raw).
 */
package standin.server;

import com.garleto.garleto.utils.ZlibUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Blobs {

	/** Little-endian writer for blob bodies (the ptl buffers have a fixed size). */
	static class Out {
		final ByteArrayOutputStream b = new ByteArrayOutputStream();

		Out u8(int v) { b.write(v & 0xff); return this; }
		Out u16(int v) { u8(v); u8(v >> 8); return this; }
		Out u32(long v) { for (int i = 0; i < 4; i++) u8((int) (v >> (8 * i))); return this; }
		Out u64(long v) { for (int i = 0; i < 8; i++) u8((int) (v >> (8 * i))); return this; }
		Out uni(String s) { mem(s.getBytes(StandardCharsets.UTF_8)); return u8(0); }
		Out ani(String s) { mem(s.getBytes(StandardCharsets.US_ASCII)); return u8(0); }
		Out mem(byte[] m) { b.write(m, 0, m.length); return this; }
		byte[] bytes() { return b.toByteArray(); }
	}

	/** u32 raw length + zlib stream. */
	static byte[] wrap(byte[] raw) {
		byte[] z = ZlibUtils.compress(raw);
		return new Out().u32(raw.length).mem(z).bytes();
	}

	static final long BLACK = 0x00050505L;

	/** Type 5: departments, users, user-department links, folds, and the two visibility lists. */
	static byte[] deptUser(Store s) {
		synchronized (s) {
			Out o = new Out();
			o.u32(s.dataVersion).u16(s.depts.size());
			for (Store.Dept d : s.depts)
				o.u32(d.id).u32(d.parent).u16(s.deptLevel(d)).uni(d.name).u64(BLACK).u16(d.order);
			o.u32(s.dataVersion).u16(s.users.size());
			int links = 0;
			for (Store.User u : s.users.values()) {
				o.u32(u.uid).uni(u.account).uni(u.name).u64(BLACK).uni(u.show).u8(u.male ? 1 : 0);
				links += u.depts.size();
			}
			o.u32(s.dataVersion).u16(links);
			for (Store.User u : s.users.values())
				for (int i = 0; i < u.depts.size(); i++)
					o.u32(u.uid).u32(u.depts.get(i)).u16(i);
			o.u32(s.dataVersion).u16(0);   // no folds
			o.u32(0);                      // no department visibility list: all shown
			o.u32(0);                      // no user visibility list: all shown
			return wrap(o.bytes());
		}
	}

	/** Type 6: every user's state and photo crc, then the asker's pending revoke list. */
	static byte[] userState(Store s, long asker) {
		synchronized (s) {
			Out o = new Out();
			o.u16(s.users.size());
			for (Store.User u : s.users.values())
				o.u32(u.uid).u16(u.state).u16(u.devType).uni(u.devDesc).u16(u.netType).ani(u.photoCrc);
			Store.User me = s.users.get(asker);
			if (me != null && !me.pendingRevokes.isEmpty()) {
				o.u32(91919).u16(me.pendingRevokes.size());
				for (long xid : me.pendingRevokes)
					o.u32(xid);
			}
			return wrap(o.bytes());
		}
	}

	/** Type 7: each user's card (tel, mobile, job). */
	static byte[] userExte(Store s) {
		synchronized (s) {
			Out o = new Out();
			o.u32(s.dataVersion).u32(s.users.size());
			for (Store.User u : s.users.values())
				o.u32(u.uid).uni(u.tel).uni(u.mobile).uni(u.job);
			return wrap(o.bytes());
		}
	}

	/** Type 8: the clubs the asker belongs to, then their members. */
	static byte[] clubs(Store s, long asker) {
		synchronized (s) {
			List<Store.Club> list = s.clubsOf(asker);
			Out o = new Out();
			o.u16(list.size());
			for (Store.Club c : list)
				o.u32(c.id).u32(c.root).u16(c.level).uni(quote(c.name)).u16(c.banTalk ? 1 : 0)
						.u16(c.banOther ? 1 : 0).u16(c.joinType).u16(8192);
			for (Store.Club c : list) {
				o.u32(c.id).u16(c.members.size());
				for (java.util.Map.Entry<Long, Integer> m : c.members.entrySet())
					o.u32(m.getKey()).u16(m.getValue());
			}
			return wrap(o.bytes());
		}
	}

	/** The client turns bytes 22 and 23 of a club name back into ' and ". */
	static String quote(String name) {
		return name.replace('\'', (char) 22).replace('"', (char) 23);
	}

	/** Type 10: one cloud disk (type 0 user, 1 dept, 2 share) of the given owner; parents first. */
	static byte[] disk(Store s, int diskType, long owner) {
		synchronized (s) {
			List<Store.DiskNode> dirs = new ArrayList<Store.DiskNode>();
			List<Store.DiskNode> files = new ArrayList<Store.DiskNode>();
			for (Store.DiskNode n : s.disk)
				if (n.diskType == diskType && (diskType == 2 || n.owner == owner))
					(n.dir ? dirs : files).add(n);
			Out o = new Out();
			o.u16(1).u16(dirs.size());
			for (Store.DiskNode n : dirs)
				o.u32(n.id).u32(n.parent).u16(diskLevel(s, n)).u16(0).u32(n.owner).u32(n.uploader).uni(n.name).ani(n.date);
			o.u16(0).u16(files.size());
			for (Store.DiskNode n : files) {
				Store.Obj obj = s.objects.get(n.hash);
				o.u32(n.id).u32(n.parent).u32(obj.fileId).ani(n.hash).u16(0).u32(n.owner).u32(n.uploader)
						.uni(n.name).ani(n.date).u64(obj.data.length);
			}
			return wrap(o.bytes());
		}
	}

	private static int diskLevel(Store s, Store.DiskNode n) {
		int level = 0;
		long p = n.parent;
		while (p != 0 && level < 32) {
			Store.DiskNode parent = null;
			for (Store.DiskNode d : s.disk)
				if (d.id == p)
					parent = d;
			if (parent == null)
				break;
			level++;
			p = parent.parent;
		}
		return level;
	}

	/** Type 12: the departments with their registration settings. */
	static byte[] regDepts(Store s) {
		synchronized (s) {
			Out o = new Out();
			o.u32(s.depts.size());
			for (Store.Dept d : s.depts)
				o.u32(d.id).u32(d.parent).u32(s.deptLevel(d)).uni(d.name).u32(d.order).u32(d.regOpen ? 1 : 0)
						.u32(d.regType).uni(d.regPrefix).u32(d.regBegin).u32(d.regEnd);
			return wrap(o.bytes());
		}
	}

	/** Type 21: channel.ini, one section per channel, CRLF lines. */
	static byte[] channelIni(Store s) {
		synchronized (s) {
			StringBuilder sb = new StringBuilder();
			for (Store.Channel c : s.channels) {
				sb.append('[').append(c.title).append("]\r\n");
				sb.append("fortype=").append(c.forType).append("\r\n");
				sb.append("useparam=").append(c.useParam ? 1 : 0).append("\r\n");
				sb.append("outopen=").append(c.outOpen ? 1 : 0).append("\r\n");
				sb.append("sortindex=").append(c.sortIndex).append("\r\n");
				sb.append("url=").append(c.url).append("\r\n\r\n");
			}
			return sb.toString().getBytes(StandardCharsets.UTF_8);
		}
	}
}
