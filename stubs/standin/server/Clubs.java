/*
 * Stand-in for the company server of the GarleTo client (which cannot be had here): changes to its
 * club data. The client cannot change clubs itself; the server (here: whoever drives it, e.g. a test)
 * changes the store, and every change is pushed to the online members as the client expects:
 * 309 a whole club (a new club, or a club its new member does not know yet), 310 a member joins,
 * 302 a member leaves (the leaver also gets 306, so the club leaves his list), 303 name and notice,
 * 306 delete, 311 / 312 the talk and private-chat bans.
 */
package standin.server;

import com.garleto.garleto.protocol.ptl_imp_club_ban_base;
import com.garleto.garleto.protocol.ptl_imp_club_delete;
import com.garleto.garleto.protocol.ptl_imp_club_join_user;
import com.garleto.garleto.protocol.ptl_imp_club_update_info;
import com.garleto.garleto.protocol.ptl_imp_club_update_userlist;
import com.garleto.garleto.protocol.ptl_imp_club_user_exit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Clubs {

	private final GarletoServer server;

	Clubs(GarletoServer server) {
		this.server = server;
	}

	/** A new club (level 0 club, 100 discussion group, 101 broadcast) owned by root; root is a manager. */
	public void create(long cid, int level, String name, long root, long... members) {
		Store.Club c = new Store.Club();
		c.id = cid;
		c.level = level;
		c.name = name;
		c.root = root;
		c.members.put(root, 1);
		for (long uid : members)
			if (!c.members.containsKey(uid))
				c.members.put(uid, 0);
		synchronized (server.store) {
			server.store.clubs.put(cid, c);
		}
		for (long uid : members(c))
			sendWhole(c, uid);
	}

	/** uid joins: the members hear it (310), the joiner gets the whole club (309). */
	public void addMember(long cid, long uid) {
		Store.Club c = club(cid);
		List<Long> old = members(c);
		synchronized (server.store) {
			c.members.put(uid, 0);
		}
		ptl_imp_club_join_user p = new ptl_imp_club_join_user(310, 1024);
		p.iClubID = cid;
		p.iRootUID = c.root;
		p.iJoinUID = uid;
		p.iLevel = (short) c.level;
		p.iJoinType = (short) c.joinType;
		p.bBanTalk = c.banTalk;
		p.bBanOther = c.banOther;
		p.szClubName = c.name;
		p.pack();
		send(old, p.GetBuffer(), p.GetPosition());
		sendWhole(c, uid);
	}

	/** uid leaves: the members and the leaver hear it (302); the club goes from the leaver's list (306). */
	public void removeMember(long cid, long uid, boolean self) {
		Store.Club c = club(cid);
		List<Long> old = members(c);
		synchronized (server.store) {
			c.members.remove(uid);
		}
		ptl_imp_club_user_exit p = new ptl_imp_club_user_exit(302, 256);
		p.iClubID = cid;
		p.iUserUID = uid;
		p.bSelfExit = self;
		p.pack();
		send(old, p.GetBuffer(), p.GetPosition());
		List<Long> leaver = new ArrayList<Long>();
		leaver.add(uid);
		send(leaver, delete(c));
	}

	/** New name and notice (303). */
	public void rename(long cid, String name, String notice) {
		Store.Club c = club(cid);
		synchronized (server.store) {
			c.name = name;
			c.notice = notice;
		}
		ptl_imp_club_update_info p = new ptl_imp_club_update_info(303, 2048);
		p.iResult = 1;
		p.iClubID = cid;
		p.iRootUID = c.root;
		p.iLevel = (short) c.level;
		p.iJoinType = (short) c.joinType;
		p.szClubName = name;
		p.szClubPublic = notice;
		p.pack();
		send(members(c), p.GetBuffer(), p.GetPosition());
	}

	/** The club is deleted (306 to its members). */
	public void delete(long cid) {
		Store.Club c = club(cid);
		synchronized (server.store) {
			server.store.clubs.remove(cid);
		}
		send(members(c), delete(c));
	}

	/** Members but managers and the owner may (not) talk in the club (311). */
	public void banTalk(long cid, boolean ban) {
		Store.Club c = club(cid);
		synchronized (server.store) {
			c.banTalk = ban;
		}
		ban(311, c, ban);
	}

	/** Members but managers and the owner may (not) chat privately with each other (312). */
	public void banOther(long cid, boolean ban) {
		Store.Club c = club(cid);
		synchronized (server.store) {
			c.banOther = ban;
		}
		ban(312, c, ban);
	}

	private void ban(int id, Store.Club c, boolean ban) {
		ptl_imp_club_ban_base p = new ptl_imp_club_ban_base(id, 256);
		p.iClubID = c.id;
		p.iSendUID = c.root;
		p.bBan = ban;
		p.pack();
		send(members(c), p.GetBuffer(), p.GetPosition());
	}

	private byte[] delete(Store.Club c) {
		ptl_imp_club_delete p = new ptl_imp_club_delete(306, 256);
		p.iResult = 1;
		p.iClubID = c.id;
		p.iRootUID = c.root;
		p.pack();
		byte[] f = new byte[p.GetPosition()];
		System.arraycopy(p.GetBuffer(), 0, f, 0, f.length);
		return f;
	}

	/** 309: the club's fields, then (uncompressed, to the end of the packet) owner, name, notice, members. */
	private void sendWhole(Store.Club c, long uid) {
		byte[] rest;
		ptl_imp_club_update_userlist p;
		synchronized (server.store) {
			Blobs.Out o = new Blobs.Out().u32(c.root).uni(Blobs.quote(c.name)).uni(Blobs.quote(c.notice)).u16(c.members.size());
			for (Map.Entry<Long, Integer> m : c.members.entrySet())
				o.u32(m.getKey()).u16(m.getValue());
			rest = o.bytes();
			p = new ptl_imp_club_update_userlist(309, rest.length + 64);
			p.iClubID = c.id;
			p.iUserUID = uid;
			p.iLevel = (short) c.level;
			p.bBanTalk = c.banTalk;
			p.bBanOther = c.banOther;
		}
		p.pack();
		p.ptl_pack.PutMemory(rest, rest.length);
		server.sendTo(uid, p.GetBuffer(), p.GetPosition());
	}

	private Store.Club club(long cid) {
		synchronized (server.store) {
			Store.Club c = server.store.clubs.get(cid);
			if (c == null)
				throw new IllegalArgumentException("no club " + cid);
			return c;
		}
	}

	private List<Long> members(Store.Club c) {
		synchronized (server.store) {
			return new ArrayList<Long>(c.members.keySet());
		}
	}

	private void send(List<Long> to, byte[] frame) {
		send(to, frame, frame.length);
	}

	private void send(List<Long> to, byte[] buf, int len) {
		for (long uid : to)
			server.sendTo(uid, buf, len);
	}
}
