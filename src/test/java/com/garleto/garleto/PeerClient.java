package com.garleto.garleto;

import com.garleto.garleto.protocol.ptl_imp_ftp_download_file;
import com.garleto.garleto.protocol.ptl_imp_ftp_download_file_ret;
import com.garleto.garleto.protocol.ptl_imp_file_recieved_notify;
import com.garleto.garleto.protocol.ptl_imp_ftp_upload_file;
import com.garleto.garleto.protocol.ptl_imp_ftp_upload_file_finished;
import com.garleto.garleto.protocol.ptl_imp_ftp_upload_file_ret;
import com.garleto.garleto.protocol.ptl_imp_ftp_upload_file_set_data;
import com.garleto.garleto.protocol.ptl_imp_login;
import com.garleto.garleto.protocol.ptl_imp_login_ex;
import com.garleto.garleto.protocol.ptl_imp_login_ex_ret;
import com.garleto.garleto.protocol.ptl_imp_login_ret;
import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_get_mem;
import com.garleto.garleto.ptl.ptl_put;
import com.garleto.garleto.ptl.ptl_put_mem;
import com.garleto.garleto.utils.ZlibUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.ArrayList;
import java.util.List;

import standin.server.Store;

/**
 * A second user for tests: a plain socket client that logs in as the app does (12 on one
 * connection, then 13 on the kernel connection), built from the app's own protocol classes.
 * It keeps every frame the server sends on its kernel connection.
 */
public class PeerClient {

	public long uid;
	private Socket kernel;
	private final List<byte[]> frames = new ArrayList<byte[]>();

	/** Logs in through 12 and 13 on the server at 127.0.0.1:port; fails if the server refuses. */
	public static PeerClient login(int port, String account, String password) throws IOException {
		PeerClient peer = new PeerClient();
		Socket s = new Socket("127.0.0.1", port);
		ptl_imp_login login = new ptl_imp_login(12, 512);
		login.szAccount = account;
		login.szPassword = Store.md5(password);
		login.szServerIP = "127.0.0.1";
		login.szLocalIP = "127.0.0.1";
		login.iDeviceType = 1;
		login.pack();
		s.getOutputStream().write(login.GetBuffer(), 0, login.GetPosition());
		byte[] f = readFrame(s.getInputStream());
		s.close();
		ptl_imp_login_ret ret = new ptl_imp_login_ret(f, f.length);
		ret.unpack();
		if (ret.iResult != 1)
			throw new IOException("login refused, error " + ret.iErrorID);
		peer.uid = ret.iUserUID;

		peer.kernel = new Socket("127.0.0.1", port);
		ptl_imp_login_ex ex = new ptl_imp_login_ex(13, 256);
		ex.iUserUID = peer.uid;
		ex.iDeviceType = 1;
		ex.szLoginAccount = account;
		ex.pack();
		peer.kernel.getOutputStream().write(ex.GetBuffer(), 0, ex.GetPosition());
		f = readFrame(peer.kernel.getInputStream());
		ptl_imp_login_ex_ret exRet = new ptl_imp_login_ex_ret(f, f.length);
		exRet.unpack();
		if (exRet.iLoginResult != 1)
			throw new IOException("kernel login refused");
		peer.startReading();
		return peer;
	}

	/**
	 * Sends a text message (1101) to a user (mainType 0) or a club (mainType 1), framed as the
	 * app's fun_message.SendPtlMessage_Go frames it.
	 */
	public void sendText(int mainType, long recv, String text) throws IOException {
		sendMessage(mainType, recv, 0, 0, text, "");
	}

	/** Sends a message (1101) that may carry objects: their data type, size and hash list. */
	public void sendMessage(int mainType, long recv, int objType, long objSize, String text, String hashes) throws IOException {
		ptl_put_mem pack = new ptl_put_mem(8192 + text.length() * 3 + hashes.length());
		pack.PutUInt32(mainType);
		pack.PutUInt32((int) uid);
		pack.PutUInt32((int) recv);
		pack.PutUInt32(0);
		pack.PutUInt08(objType);
		pack.PutUInt64(objSize);
		pack.PutString((short) 1, text);
		pack.PutString((short) 0, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		pack.PutString((short) 0, hashes);
		byte[] z = ZlibUtils.compress(Arrays.copyOf(pack.GetPureBuffer(), pack.GetPosition()));

		ptl_put inner = new ptl_put(1101, z.length + 64);
		inner.PutUInt16(0);
		inner.PutUInt32(0);
		inner.PutUInt32(0);
		inner.PutUInt16(z.length);
		inner.PutMemory(z, z.length);

		ptl_put outer = new ptl_put(1101, z.length + 512, 100);
		outer.PutUInt16(mainType);
		outer.PutUInt32((int) uid);
		outer.PutUInt32(1);
		outer.PutUInt16(1);
		outer.PutUInt16(0);
		outer.PutUInt32((int) recv);
		outer.PutUInt16(0);
		outer.PutUInt16(inner.GetPosition());
		outer.PutMemory(inner.GetBuffer(), inner.GetPosition());
		synchronized (this) {
			kernel.getOutputStream().write(outer.GetBuffer(), 0, outer.GetPosition());
		}
	}

	/**
	 * Uploads an object as the app's fun_transferfile does (1504, then 1506 frames unless the
	 * server has it already (1510), then 1509) and waits for 1511; true if the data was sent.
	 */
	public boolean upload(int port, int fileType, int msgType, long flag, int objDataType, String hash, String name, byte[] data) throws IOException {
		Socket s = new Socket("127.0.0.1", port);
		try {
			ptl_imp_ftp_upload_file req = new ptl_imp_ftp_upload_file(1504, 512, 100);
			req.bIsApp = true;
			req.iFlagID = uid;
			req.iFileType = (short) fileType;
			req.iFileSize = data.length;
			req.szObjHash = hash;
			req.szFilename = name;
			req.pack();
			s.getOutputStream().write(req.GetBuffer(), 0, req.GetPosition());
			byte[] f = readFrame(s.getInputStream());
			boolean sent = idOf(f) == 1505;
			if (sent) {
				ptl_imp_ftp_upload_file_ret ret = new ptl_imp_ftp_upload_file_ret(f, f.length);
				ret.unpack();
				for (int at = (int) ret.iResumeOffset; at < data.length; at += 1338) {
					ptl_imp_ftp_upload_file_set_data part = new ptl_imp_ftp_upload_file_set_data(1506, 1338 + 128);
					part.iFileAddr = at;
					part.iPartSize = 1338;
					part.iReadSize = (short) Math.min(1338, data.length - at);
					part.pack();
					part.ptl_pack.PutMemory(Arrays.copyOfRange(data, at, at + part.iReadSize), part.iReadSize);
					s.getOutputStream().write(part.GetBuffer(), 0, part.GetPosition());
				}
			}
			ptl_imp_ftp_upload_file_finished fin = new ptl_imp_ftp_upload_file_finished(1509, 512);
			fin.iMsgType = (short) msgType;
			fin.iFileType = (short) fileType;
			fin.iFlagID = flag;
			fin.iObjDataType = (short) objDataType;
			fin.szObjHash = hash;
			fin.pack();
			s.getOutputStream().write(fin.GetBuffer(), 0, fin.GetPosition());
			if (idOf(readFrame(s.getInputStream())) != 1511)
				throw new IOException("upload not finished");
			return sent;
		} finally {
			s.close();
		}
	}

	/** Tells the server (1108) that a file it holds is for the user `owner`, as the app does after an upload. */
	public void sendFileNotice(long owner, long size, String name, String hash) throws IOException {
		ptl_imp_file_recieved_notify p = new ptl_imp_file_recieved_notify(1108, 256);
		p.iFileOwnerUID = owner;
		p.iFileUploadUserID = uid;
		p.iFileSize = size;
		p.szFilename = name;
		p.szFileHash = hash;
		p.pack();
		synchronized (this) {
			kernel.getOutputStream().write(p.GetBuffer(), 0, p.GetPosition());
		}
	}

	/** A received 1101's payload: {sender, receiver, object data type, object size, text, hash list}. */
	public static Object[] message(byte[] f) {
		ptl_get p = new ptl_get(f, f.length);
		p.GetUInt16();
		p.GetUInt32();
		p.GetUInt32();
		int n = p.GetUInt16() & 0xffff;
		byte[] z = new byte[n];
		p.GetMemory(z, n);
		byte[] raw = ZlibUtils.decompress(z);
		ptl_get_mem m = new ptl_get_mem(raw, raw.length);
		m.GetUInt32();
		long send = m.GetUInt32() & 0xffffffffL, recv = m.GetUInt32() & 0xffffffffL;
		m.GetUInt32();
		int type = m.GetUInt08();
		long size = m.GetUInt64();
		String text = m.GetUniString();
		m.GetAniString();
		return new Object[] { send, recv, type, size, text, m.GetAniString() };
	}

	private static int idOf(byte[] f) {
		return (f[4] & 0xff) | (f[5] & 0xff) << 8;
	}

	/** Sends a frame built with the app's protocol classes on the kernel connection. */
	public void send(byte[] buf, int len) throws IOException {
		synchronized (this) {
			kernel.getOutputStream().write(buf, 0, len);
		}
	}

	/** The frames with this protocol id received so far on the kernel connection. */
	public List<byte[]> received(int id) {
		List<byte[]> r = new ArrayList<byte[]>();
		synchronized (frames) {
			for (byte[] f : frames)
				if (((f[4] & 0xff) | (f[5] & 0xff) << 8) == id)
					r.add(f);
		}
		return r;
	}

	public void close() throws IOException {
		kernel.close();
	}

	private void startReading() {
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					InputStream in = kernel.getInputStream();
					while (true) {
						byte[] f = readFrame(in);
						synchronized (frames) {
							frames.add(f);
						}
					}
				} catch (IOException e) {
					// closed
				}
			}
		}, "peer-" + uid);
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Downloads a file as the app does (1500 on a new connection) when the server sends it raw
	 * (1501 with the pure-data switch, as for photos 14); null if the server refuses it.
	 */
	public static byte[] download(int port, long flag, int fileType, String hash) throws IOException {
		Socket s = new Socket("127.0.0.1", port);
		try {
			ptl_imp_ftp_download_file req = new ptl_imp_ftp_download_file(1500, 512);
			req.bIsApp = true;
			req.iFlagID = flag;
			req.iFileType = (short) fileType;
			req.szObjHash = hash;
			req.pack();
			s.getOutputStream().write(req.GetBuffer(), 0, req.GetPosition());
			byte[] f = readFrame(s.getInputStream());
			ptl_imp_ftp_download_file_ret ret = new ptl_imp_ftp_download_file_ret(f, f.length);
			ret.unpack();
			if (ret.iResult != 1 || !ret.bPureSocketData)
				return null;
			byte[] data = new byte[(int) ret.iFileSize];
			new DataInputStream(s.getInputStream()).readFully(data);
			return data;
		} finally {
			s.close();
		}
	}

	private static byte[] readFrame(InputStream stream) throws IOException {
		DataInputStream in = new DataInputStream(stream);
		byte[] head = new byte[4];
		in.readFully(head);
		int len = (head[0] & 0xff) | (head[1] & 0xff) << 8 | (head[2] & 0xff) << 16 | (head[3] & 0xff) << 24;
		byte[] f = new byte[len];
		System.arraycopy(head, 0, f, 0, 4);
		in.readFully(f, 4, len - 4);
		return f;
	}
}
