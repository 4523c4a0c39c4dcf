/*
 * Stand-in for the company server of the GarleTo client (which cannot be had here): messages
 * (1101/1102/1103/1104, revoke 1115, offline delivery, roaming file 19), objects (uploads
 * 1504-1511, downloads of photos 14, chat objects 15, files 16, object-ready 27, file notice 1108)
 * and the profile packets (15, 16, 18/19, 31/32, photo change 25).
 */
package standin.server;

import com.garleto.garleto.protocol.ptl_imp_file_recieved_notify;
import com.garleto.garleto.protocol.ptl_imp_ftp_download_file;
import com.garleto.garleto.protocol.ptl_imp_ftp_upload_file;
import com.garleto.garleto.protocol.ptl_imp_ftp_upload_file_finished;
import com.garleto.garleto.protocol.ptl_imp_ftp_upload_file_finished_by_second;
import com.garleto.garleto.protocol.ptl_imp_ftp_upload_file_finished_ret;
import com.garleto.garleto.protocol.ptl_imp_ftp_upload_file_ret;
import com.garleto.garleto.protocol.ptl_imp_ftp_upload_file_set_data;
import com.garleto.garleto.protocol.ptl_imp_message_revoke;
import com.garleto.garleto.protocol.ptl_imp_object_ready;
import com.garleto.garleto.protocol.ptl_imp_query_info;
import com.garleto.garleto.protocol.ptl_imp_query_info_ret;
import com.garleto.garleto.protocol.ptl_imp_query_user_photo_batch;
import com.garleto.garleto.protocol.ptl_imp_tt_recv_message_ret;
import com.garleto.garleto.protocol.ptl_imp_tt_return_message_state;
import com.garleto.garleto.protocol.ptl_imp_tt_send_message_ret;
import com.garleto.garleto.protocol.ptl_imp_update_netinfo;
import com.garleto.garleto.protocol.ptl_imp_update_password;
import com.garleto.garleto.protocol.ptl_imp_update_photo;
import com.garleto.garleto.protocol.ptl_imp_update_show;
import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_get_mem;
import com.garleto.garleto.ptl.ptl_put;
import com.garleto.garleto.utils.ZlibUtils;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Chat {

	static final int MDT_NORMAL = 0, MDT_CLUB = 1;
	static final int STATE_RECEIVED = 3, STATE_READ = 4;
	static final int FT_PHOTO = 14, FT_OBJECT = 15, FT_FILE = 16, FT_ROAM = 19;

	/** One message as the server keeps it. */
	public static class Msg {
		public long xid, send, recv;          // recv: peer uid, or club id
		public int mainType, objType;
		public long objSize;
		public String text, time, hashes;
		public long arrived;                  // server time (ms) it came in
		public boolean revoked;
		public final Set<Long> to = new LinkedHashSet<Long>();
		public final Set<Long> delivered = new LinkedHashSet<Long>();
		public final Set<Long> read = new LinkedHashSet<Long>();
	}

	/** An upload in progress (one per hash; kept across reconnects for resuming). */
	static class Upload {
		String hash, name;
		int fileType;
		long size, uploader;
		final ByteArrayOutputStream data = new ByteArrayOutputStream();
	}

	private final GarletoServer server;
	private final Store store;
	private final List<Msg> messages = new ArrayList<Msg>();
	private final Map<String, Upload> uploads = new HashMap<String, Upload>();
	private final Map<String, List<Object[]>> waiting = new HashMap<String, List<Object[]>>();  // hash -> {Conn, offset}
	private final Map<String, ptl_imp_file_recieved_notify> notices = new HashMap<String, ptl_imp_file_recieved_notify>();
	private final Map<String, Integer> requests = new HashMap<String, Integer>();
	private long nextXid = 1;

	Chat(GarletoServer server) {
		this.server = server;
		this.store = server.store;
	}

	/** All messages so far (for tests). */
	public synchronized List<Msg> messages() {
		return new ArrayList<Msg>(messages);
	}

	/** How many uploads of this hash were asked for (1504), for tests. */
	public synchronized int uploadRequests(String hash) {
		Integer n = requests.get(hash);
		return n == null ? 0 : n;
	}

	/** The largest XID of a message the user sent or may receive; 0 if none. */
	synchronized long maxXidFor(long uid) {
		long max = 0;
		for (Msg m : messages)
			if (m.send == uid || m.to.contains(uid))
				max = Math.max(max, m.xid);
		return max;
	}

	synchronized Msg find(long xid) {
		for (Msg m : messages)
			if (m.xid == xid)
				return m;
		return null;
	}

	void closed(Conn c) {
		synchronized (this) {
			for (List<Object[]> l : waiting.values())
				for (int i = l.size() - 1; i >= 0; i--)
					if (l.get(i)[0] == c)
						l.remove(i);
		}
	}

	// ---------------------------------------------------------------- kernel packets

	void kernel(Conn c, int id, byte[] f) {
		switch (id) {
		case 1101:
			sendMessage(c, f);
			break;
		case 1103:
			received(c, f);
			break;
		case 1104:
			readReceipt(c, f);
			break;
		case 1115:
			revoke(c, f);
			break;
		case 27:
			objectReady(c, f);
			break;
		case 1108:
			fileNotice(c, f);
			break;
		case 15:
			updateShow(c, f);
			break;
		case 16:
			updatePassword(c, f);
			break;
		case 18:
			queryInfo(c, f);
			break;
		case 31:
			queryPhotos(c, f);
			break;
		case 30: {
			ptl_imp_update_netinfo p = new ptl_imp_update_netinfo(f, f.length);
			p.unpack();
			if (p.iSendUID == c.uid)
				server.sendTo(p.iRecvUID, f, f.length);
			break;
		}
		default:
			break;   // 1107 (file state) and unknown ids: nothing to do
		}
	}

	/** 1101 from a sender: store, answer 1102 with the XID, pass it on to the receivers. */
	private void sendMessage(Conn c, byte[] f) {
		ptl_get p = new ptl_get(f, f.length);
		p.GetUInt16();   // main type, again in the payload
		long sendId = p.GetUInt32() & 0xffffffffL;
		long rowId = p.GetUInt32() & 0xffffffffL;
		p.GetUInt16();
		if (p.GetUInt16() == 1)
			p.GetAniString();
		long recvId = p.GetUInt32() & 0xffffffffL;
		if (p.GetUInt16() == 1)
			p.GetUniString();
		int innerLen = p.GetUInt16() & 0xffff;
		byte[] inner = new byte[innerLen];
		p.GetMemory(inner, innerLen);
		ptl_get q = new ptl_get(inner, innerLen);
		q.GetUInt16();
		q.GetUInt32();
		q.GetUInt32();
		int zlen = q.GetUInt16() & 0xffff;
		byte[] z = new byte[zlen];
		q.GetMemory(z, zlen);
		byte[] raw = ZlibUtils.decompress(z);
		if (sendId != c.uid || raw.length < 21)
			return;
		ptl_get_mem m = new ptl_get_mem(raw, raw.length);
		Msg msg = new Msg();
		msg.mainType = m.GetUInt32() == MDT_CLUB ? MDT_CLUB : MDT_NORMAL;
		msg.send = sendId;
		m.GetUInt32();
		msg.recv = recvId;
		m.GetUInt32();
		m.GetUInt32();   // sender state
		msg.objType = m.GetUInt08();
		msg.objSize = m.GetUInt64();
		msg.text = m.GetUniString();
		msg.time = m.GetAniString();
		msg.hashes = m.GetAniString();
		synchronized (store) {
			if (!granted(store.users.get(sendId), msg.mainType == MDT_CLUB ? 10 : 8))
				return;   // SEND_CLUB_MESSAGE / SEND_MESSAGE not granted
		}
		if (!addRecipients(msg))
			return;
		store(msg);
		ptl_imp_tt_send_message_ret r = new ptl_imp_tt_send_message_ret(1102, 512);
		r.iMainType = (short) msg.mainType;
		r.iFlagID = msg.recv;
		r.iMid = msg.xid;
		r.iClientDbRowID = rowId;
		r.szXidBuffer = msg.recv + ":" + msg.xid + ";";
		r.pack();
		c.send(r.GetBuffer(), r.GetPosition());
		deliver(msg);
	}

	/** Receivers: the peer, or the club's members but the sender. False if there is none. */
	private boolean addRecipients(Msg msg) {
		synchronized (store) {
			if (msg.mainType == MDT_CLUB) {
				Store.Club club = store.clubs.get(msg.recv);
				if (club == null || !club.members.containsKey(msg.send) || (club.banTalk && club.members.get(msg.send) != 1 && club.root != msg.send))
					return false;
				for (long uid : club.members.keySet())
					if (uid != msg.send)
						msg.to.add(uid);
			} else {
				if (!store.users.containsKey(msg.recv))
					return false;
				msg.to.add(msg.recv);
			}
		}
		return true;
	}

	private synchronized void store(Msg msg) {
		msg.xid = nextXid++;
		msg.arrived = System.currentTimeMillis();
		messages.add(msg);
	}

	/** Sends the message to every online receiver that has not acknowledged it. */
	private void deliver(Msg msg) {
		byte[] frame = frame1101(msg, 0);
		Set<Long> sentTo = new LinkedHashSet<Long>();
		for (long uid : new ArrayList<Long>(msg.to))
			if (!isDelivered(msg, uid) && server.sendTo(uid, frame, frame.length))
				sentTo.add(uid);
		readyObjects(msg, sentTo);
	}

	/** For each object of the message already on the server: a 27 to these receivers. */
	private void readyObjects(Msg msg, Set<Long> to) {
		for (String entry : msg.hashes.split(";")) {
			String[] part = entry.split(":");
			if (part.length < 2)
				continue;
			boolean have;
			synchronized (store) {
				have = store.objects.containsKey(part[1]);
			}
			if (have && msg.objType != 3)
				sendReady(msg.mainType, msg.mainType == MDT_CLUB ? msg.recv : msg.send, msg.objType, part[1], to);
		}
	}

	private synchronized boolean isDelivered(Msg msg, long uid) {
		return msg.delivered.contains(uid);
	}

	/** The server-to-client 1101: dataFormat, xid, mid, then the zlib payload. */
	static byte[] frame1101(Msg msg, int dataFormat) {
		Blobs.Out payload = new Blobs.Out();
		payload.u32(msg.mainType).u32(msg.send).u32(msg.recv).u32(0).u8(msg.objType).u64(msg.objSize)
				.uni(msg.text).ani(msg.time).ani(msg.hashes);
		byte[] z = ZlibUtils.compress(payload.bytes());
		ptl_put p = new ptl_put(1101, z.length + 64);
		p.PutUInt16(dataFormat);
		p.PutUInt32((int) msg.xid);
		p.PutUInt32((int) msg.xid);
		p.PutUInt16(z.length);
		p.PutMemory(z, z.length);
		byte[] buf = p.GetBuffer();
		byte[] out = new byte[p.GetPosition()];
		System.arraycopy(buf, 0, out, 0, out.length);
		return out;
	}

	/** 1103: a receiver acknowledges a message, or (leaveword, xid 0) is ready for stored ones. */
	private void received(Conn c, byte[] f) {
		ptl_imp_tt_recv_message_ret p = new ptl_imp_tt_recv_message_ret(f, f.length);
		p.unpack();
		if (p.iXid == 0) {
			if (p.bForLeaveword)
				deliverStored(c);
			return;
		}
		synchronized (this) {
			Msg m = find(p.iXid);
			if (m != null && m.to.contains(c.uid))
				m.delivered.add(c.uid);
		}
	}

	/** After kernel login: every message the user has not acknowledged, then "show unread" (format 2). */
	private void deliverStored(Conn c) {
		List<Msg> pending = new ArrayList<Msg>();
		synchronized (this) {
			for (Msg m : messages)
				if (!m.revoked && m.to.contains(c.uid) && !m.delivered.contains(c.uid))
					pending.add(m);
		}
		Set<Long> me = new LinkedHashSet<Long>();
		me.add(c.uid);
		for (Msg m : pending) {
			byte[] fr = frame1101(m, 0);
			c.send(fr, fr.length);
			readyObjects(m, me);
			GarletoServer.pause(10);
		}
		if (!pending.isEmpty()) {
			ptl_put p = new ptl_put(1101, 64);
			p.PutUInt16(2);
			p.PutUInt32(0);
			p.PutUInt32(0);
			p.PutUInt16(0);
			c.send(p.GetBuffer(), p.GetPosition());
		}
	}

	/** 1104: the reader's receipt for messages of one peer or club: fields, then the XIDs. */
	private void readReceipt(Conn c, byte[] f) {
		ptl_imp_tt_return_message_state p = new ptl_imp_tt_return_message_state(f, f.length);
		p.unpack();
		int n = Math.min(p.iMessageCount & 0xffff, (f.length - p.ptl_unpack.GetPosition()) / 4);
		synchronized (this) {
			for (int i = 0; i < n; i++) {
				Msg m = find(p.ptl_unpack.GetUInt32() & 0xffffffffL);
				if (m != null && m.to.contains(c.uid)) {
					m.delivered.add(c.uid);
					m.read.add(c.uid);
				}
			}
		}
	}

	/** 1115: the sender revokes one of its messages in time; receivers learn it now or at next login. */
	private void revoke(Conn c, byte[] f) {
		ptl_imp_message_revoke p = new ptl_imp_message_revoke(f, f.length);
		p.unpack();
		Msg m;
		List<Long> to = new ArrayList<Long>();
		Set<Long> delivered = new LinkedHashSet<Long>();
		synchronized (this) {
			m = find(p.iXID & 0xffffffffL);
			if (m == null || m.send != c.uid || m.revoked
					|| System.currentTimeMillis() - m.arrived > (GarletoServer.REVOKE_SECONDS + 30) * 1000L)
				return;
			m.revoked = true;
			to.addAll(m.to);
			delivered.addAll(m.delivered);
		}
		ptl_imp_message_revoke r = new ptl_imp_message_revoke(1115, 128);
		r.iXID = m.xid;
		r.iSendUID = m.send;
		r.iRecvUID = m.mainType == MDT_CLUB ? 0 : m.recv;
		r.pack();
		// online receivers are told now; offline ones that have it get it in their next user-state
		// blob; the others will never be sent the message
		for (long uid : to)
			if (!server.sendTo(uid, r.GetBuffer(), r.GetPosition()) && delivered.contains(uid))
				synchronized (store) {
					store.users.get(uid).pendingRevokes.add(m.xid);
				}
	}

	/** 27 from a forwarding sender: the object is on the server; tell the receivers (full hash). */
	private void objectReady(Conn c, byte[] f) {
		ptl_imp_object_ready p = new ptl_imp_object_ready(f, f.length);
		p.unpack();
		String hash = fullHash(p.szObjHash);
		if (hash == null)
			return;
		Set<Long> to = new LinkedHashSet<Long>();
		synchronized (store) {
			if (p.iMessageType == MDT_CLUB) {
				Store.Club club = store.clubs.get(p.iFlagID);
				if (club == null || !club.members.containsKey(c.uid))
					return;
				to.addAll(club.members.keySet());
				to.remove(c.uid);
			} else {
				to.add(p.iFlagID);
			}
		}
		sendReady(p.iMessageType, p.iMessageType == MDT_CLUB ? p.iFlagID : c.uid, p.iObjDataType, hash, to);
	}

	/** The stored hash the (possibly cut to 16 characters) hash stands for, or null. */
	private String fullHash(String hash) {
		synchronized (store) {
			if (store.objects.containsKey(hash))
				return hash;
			for (String h : store.objects.keySet())
				if (hash.length() >= 16 && h.startsWith(hash))
					return h;
		}
		return null;
	}

	private void sendReady(int msgType, long flag, int dataType, String hash, Set<Long> to) {
		for (long uid : to) {
			ptl_imp_object_ready r = new ptl_imp_object_ready(27, 256);
			r.iMessageType = (short) msgType;
			r.iFlagID = flag;
			r.iRecvID = uid;
			r.iObjType = FT_OBJECT;
			r.iObjDataType = (short) dataType;
			r.szObjHash = hash;
			r.pack();
			server.sendTo(uid, r.GetBuffer(), r.GetPosition());
		}
	}

	/**
	 * 1108: a file was uploaded for a peer; the server makes the file message for the peer. The
	 * notice can come before the upload's 1509 (two connections): it then waits for the object.
	 */
	private void fileNotice(Conn c, byte[] f) {
		ptl_imp_file_recieved_notify p = new ptl_imp_file_recieved_notify(f, f.length);
		p.unpack();
		if (p.iFileUploadUserID != c.uid)
			return;
		synchronized (store) {
			if (!store.objects.containsKey(p.szFileHash)) {
				synchronized (this) {
					notices.put(p.szFileHash, p);
				}
				return;
			}
		}
		fileMessage(p);
	}

	private void fileMessage(ptl_imp_file_recieved_notify p) {
		synchronized (this) {
			for (Msg m : messages)
				if (m.send == p.iFileUploadUserID && m.recv == p.iFileOwnerUID && m.objType == 3 && m.hashes.equals("1:" + p.szFileHash + ";"))
					return;   // already told
		}
		Msg msg = new Msg();
		msg.mainType = MDT_NORMAL;
		msg.send = p.iFileUploadUserID;
		msg.recv = p.iFileOwnerUID;
		msg.objType = 3;
		msg.objSize = p.iFileSize;
		msg.text = "/ff:1:" + p.szFilename;
		msg.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		msg.hashes = "1:" + p.szFileHash + ";";
		if (!addRecipients(msg))
			return;
		store(msg);
		deliver(msg);
	}

	// ---------------------------------------------------------------- profile

	/** 15: new name and/or signature, as the user's permissions allow; told to the others. */
	private void updateShow(Conn c, byte[] f) {
		ptl_imp_update_show p = new ptl_imp_update_show(f, f.length);
		p.unpack();
		if (p.iUserID != c.uid)
			return;
		ptl_imp_update_show b = new ptl_imp_update_show(15, 1024);
		synchronized (store) {
			Store.User u = store.users.get(c.uid);
			boolean changed = false;
			if (granted(u, 4) && !p.szName.trim().isEmpty() && !p.szName.equals(u.name)) {
				u.name = p.szName.trim();
				changed = true;
			}
			if (granted(u, 5) && !p.szShow.equals(u.show)) {
				u.show = p.szShow;
				changed = true;
			}
			if (!changed)
				return;
			store.dataVersion++;
			b.iUserID = u.uid;
			b.szName = u.name;
			b.szShow = u.show;
		}
		b.pack();
		for (long uid : onlineOthers(c.uid))
			server.sendTo(uid, b.GetBuffer(), b.GetPosition());
	}

	static boolean granted(Store.User u, int index) {
		return u.permission.length() > index && u.permission.charAt(index) == '1';
	}

	private List<Long> onlineOthers(long uid) {
		List<Long> l = new ArrayList<Long>();
		synchronized (store) {
			for (long k : store.users.keySet())
				if (k != uid && server.isOnline(k))
					l.add(k);
		}
		return l;
	}

	/** 16: 0 changed, 1 old password wrong, 2 not allowed. */
	private void updatePassword(Conn c, byte[] f) {
		ptl_imp_update_password p = new ptl_imp_update_password(f, f.length);
		p.unpack();
		if (p.iUserID != c.uid)
			return;
		ptl_imp_update_password r = new ptl_imp_update_password(16, 256);
		r.iUserID = c.uid;
		synchronized (store) {
			Store.User u = store.users.get(c.uid);
			if (!u.md5.equalsIgnoreCase(p.szOldPassword))
				r.iResult = 1;
			else if (!granted(u, 7) || p.szNewPassword.length() != 32)
				r.iResult = 2;
			else
				u.md5 = p.szNewPassword.toLowerCase();
		}
		r.pack();
		c.send(r.GetBuffer(), r.GetPosition());
	}

	/** 18 → 19: a user's details; iUserUID carries the user asked about. */
	private void queryInfo(Conn c, byte[] f) {
		ptl_imp_query_info p = new ptl_imp_query_info(f, f.length);
		p.unpack();
		ptl_imp_query_info_ret r = new ptl_imp_query_info_ret(19, 2048);
		synchronized (store) {
			Store.User u = store.users.get(p.iRequestUID & 0xffffffffL);
			if (u == null)
				return;
			r.iUserUID = u.uid;
			r.iRequestUID = u.uid;
			r.iRequestVersion = p.iRequestVersion;
			r.iExtVersion = u.extVersion;
			r.szTel = u.tel;
			r.szJobs = u.job;
			r.szEmail = u.email;
			r.szMobile = u.mobile;
			r.szWebsite = u.website;
		}
		r.pack();
		c.send(r.GetBuffer(), r.GetPosition());
	}

	/** 31 → 32: of the uids asked about, those that have a photo. */
	private void queryPhotos(Conn c, byte[] f) {
		ptl_imp_query_user_photo_batch p = new ptl_imp_query_user_photo_batch(f, f.length);
		p.unpack();
		List<Long> have = new ArrayList<Long>();
		synchronized (store) {
			for (int i = 0; i < (p.iUserCount & 0xffff); i++) {
				Store.User u = store.users.get(p.ptl_unpack.GetUInt32() & 0xffffffffL);
				if (u != null && !u.photoCrc.isEmpty())
					have.add(u.uid);
			}
		}
		ptl_imp_query_user_photo_batch r = new ptl_imp_query_user_photo_batch(32, 64 + 4 * have.size());
		r.iUserCount = (short) have.size();
		r.pack();
		for (long uid : have)
			r.ptl_pack.PutUInt32(uid);
		c.send(r.GetBuffer(), r.GetPosition());
	}

	// ---------------------------------------------------------------- uploads (role 1504)

	void upload(Conn c, int id, byte[] f) {
		if (id == 1504) {
			ptl_imp_ftp_upload_file p = new ptl_imp_ftp_upload_file(f, f.length);
			p.unpack();
			if (c.extra != null)
				return;
			synchronized (this) {
				requests.put(p.szObjHash, uploadRequests(p.szObjHash) + 1);
			}
			Store.Obj have;
			synchronized (store) {
				have = store.objects.get(p.szObjHash);
			}
			if (have != null) {
				ptl_imp_ftp_upload_file_finished_by_second r = new ptl_imp_ftp_upload_file_finished_by_second(1510, 256);
				r.iObjFileID = have.fileId;
				r.szObjHash = have.hash;
				r.pack();
				Upload done = new Upload();   // nothing to receive: the client answers with 1509 at once
				done.hash = p.szObjHash;
				done.uploader = p.iFlagID & 0xffffffffL;
				c.extra = done;
				c.send(r.GetBuffer(), r.GetPosition());
				return;
			}
			Upload u;
			synchronized (this) {
				u = uploads.get(p.szObjHash);
				if (u == null || u.size != p.iFileSize) {
					u = new Upload();
					u.hash = p.szObjHash;
					u.size = p.iFileSize;
					uploads.put(u.hash, u);
				}
				u.name = p.szFilename;
				u.fileType = p.iFileType;
				u.uploader = p.iFlagID & 0xffffffffL;
			}
			c.extra = u;
			ptl_imp_ftp_upload_file_ret r = new ptl_imp_ftp_upload_file_ret(1505, 64);   // version 99: framed 1506 data
			r.iResumeOffset = u.data.size();
			r.pack();
			c.send(r.GetBuffer(), r.GetPosition());
		} else if (id == 1506 && c.extra instanceof Upload) {
			Upload u = (Upload) c.extra;
			ptl_imp_ftp_upload_file_set_data p = new ptl_imp_ftp_upload_file_set_data(f, f.length);
			p.unpack();
			int n = p.iReadSize & 0xffff;
			synchronized (this) {
				if (p.iFileAddr == u.data.size() && u.data.size() + n <= u.size && n <= f.length - p.ptl_unpack.GetPosition()) {
					byte[] part = new byte[n];
					p.ptl_unpack.GetMemory(part, n);
					u.data.write(part, 0, n);
				}
			}
		} else if (id == 1509 && c.extra instanceof Upload) {
			ptl_imp_ftp_upload_file_finished p = new ptl_imp_ftp_upload_file_finished(f, f.length);
			p.unpack();
			finishUpload(c, p);
		}
	}

	private void finishUpload(Conn c, ptl_imp_ftp_upload_file_finished p) {
		Upload u = (Upload) c.extra;
		Store.Obj obj;
		boolean fresh;
		synchronized (store) {
			obj = store.objects.get(p.szObjHash);
		}
		if (obj == null) {
			synchronized (this) {
				if (u.hash == null || !u.hash.equals(p.szObjHash) || u.data.size() != u.size)
					return;   // incomplete: the client resumes on its next connection
				uploads.remove(u.hash);
			}
			obj = store.putObject(u.hash, u.data.toByteArray(), u.name, u.uploader);
			fresh = true;
		} else {
			fresh = false;
		}
		ptl_imp_ftp_upload_file_finished_ret r = new ptl_imp_ftp_upload_file_finished_ret(1511, 256);
		r.iObjFileID = obj.fileId;
		r.szObjHash = obj.hash;
		r.pack();
		c.send(r.GetBuffer(), r.GetPosition());
		if (p.iFileType == FT_PHOTO)
			photoChanged(u.uploader, obj.hash);
		else if (p.iFileType == FT_OBJECT && fresh)
			objectArrived(obj);
		else if (p.iFileType == FT_FILE) {
			ptl_imp_file_recieved_notify notice;
			synchronized (this) {
				notice = notices.remove(obj.hash);
			}
			if (notice != null)
				fileMessage(notice);
		}
	}

	/** A user's new photo: stored as its crc; the others drop the old one (25) and fetch it (32). */
	private void photoChanged(long uid, String hash) {
		synchronized (store) {
			Store.User u = store.users.get(uid);
			if (u == null || hash.equals(u.photoCrc))
				return;
			u.photoCrc = hash;
		}
		ptl_imp_update_photo r = new ptl_imp_update_photo(25, 256);
		r.iUserUID = uid;
		r.iResultType = 1;
		r.szPhotoCrc = hash;
		r.pack();
		ptl_imp_query_user_photo_batch b = new ptl_imp_query_user_photo_batch(32, 64);
		b.iUserCount = 1;
		b.pack();
		b.ptl_pack.PutUInt32(uid);
		for (long other : onlineOthers(uid)) {
			server.sendTo(other, r.GetBuffer(), r.GetPosition());
			server.sendTo(other, b.GetBuffer(), b.GetPosition());
		}
	}

	/** A chat object arrived: waiting downloads get it; receivers of its messages get a 27. */
	private void objectArrived(Store.Obj obj) {
		List<Object[]> w;
		synchronized (this) {
			w = waiting.remove(obj.hash);
		}
		if (w != null)
			for (final Object[] one : w) {
				final byte[] data = obj.data;
				new Thread(new Runnable() {
					public void run() {
						server.sendRaw((Conn) one[0], data, (Long) one[1]);
					}
				}).start();
			}
		List<Msg> with = new ArrayList<Msg>();
		synchronized (this) {
			for (Msg m : messages)
				if (!m.revoked && m.hashes.contains(":" + obj.hash))
					with.add(m);
		}
		for (Msg m : with)
			sendReady(m.mainType, m.mainType == MDT_CLUB ? m.recv : m.send, m.objType, obj.hash, m.to);
	}

	// ---------------------------------------------------------------- downloads of files

	void download(Conn c, ptl_imp_ftp_download_file p) {
		long flag = p.iFlagID & 0xffffffffL;
		Store.Obj obj = null;
		synchronized (store) {
			if (p.iFileType == FT_PHOTO) {
				Store.User u = store.users.get(flag);
				if (u != null && p.szObjHash.equals(u.uid + "m") && !u.photoCrc.isEmpty())
					obj = store.objects.get(u.photoCrc);
			} else if (p.iFileType == FT_OBJECT || p.iFileType == FT_FILE) {
				obj = store.objects.get(p.szObjHash);
			}
		}
		if (p.iFileType == FT_ROAM) {
			server.sendFramed(c, roaming(flag, p.iObjFileID), 0);
		} else if (obj != null) {
			server.sendRaw(c, obj.data, p.iResumeOffset);
		} else if (p.iFileType == FT_OBJECT) {
			synchronized (this) {
				List<Object[]> l = waiting.get(p.szObjHash);
				if (l == null)
					waiting.put(p.szObjHash, l = new ArrayList<Object[]>());
				l.add(new Object[] { c, p.iResumeOffset });   // answered when the upload completes
			}
		} else {
			server.refuse(c);
		}
	}

	/**
	 * Type 19, the user's messages of the last days: u16 count, then per message xid, sender,
	 * receiver, u16 length + the 1101 packet, u16 state (3 new, 4 already seen), u32 receiver.
	 * Messages not yet acknowledged count as delivered once sent here.
	 */
	private byte[] roaming(long uid, long days) {
		long since = System.currentTimeMillis() - Math.max(1, days) * 24L * 3600 * 1000;
		Blobs.Out o = new Blobs.Out();
		List<byte[]> records = new ArrayList<byte[]>();
		synchronized (this) {
			for (Msg m : messages) {
				if (m.revoked || m.arrived < since || !(m.send == uid || m.to.contains(uid)))
					continue;
				boolean seen = m.send == uid || m.delivered.contains(uid);
				byte[] fr = frame1101(m, 0);
				records.add(new Blobs.Out().u32(m.xid).u32(m.send).u32(m.recv).u16(fr.length).mem(fr)
						.u16(seen ? STATE_READ : STATE_RECEIVED).u32(m.recv).bytes());
				if (!seen)
					m.delivered.add(uid);
			}
		}
		o.u16(records.size());
		for (byte[] r : records)
			o.mem(r);
		return o.bytes();
	}
}
