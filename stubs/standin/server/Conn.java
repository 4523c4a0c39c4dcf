/*
 * Stand-in for the company server of the GarleTo client (which cannot be had here): one client
 * TCP connection. Its role (login, kernel, download, upload, test, register) is set by its first
 * packet; a kernel connection is bound to a user by packet 13.
 */
package standin.server;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

public class Conn implements Runnable {

	static final int MAX_FRAME = 4 * 1024 * 1024;

	final GarletoServer server;
	final Socket socket;
	private final DataInputStream in;
	private final OutputStream out;
	int role;            // id of the first packet: 11, 12, 13, 1112, 1500, 1504
	long uid;            // kernel: the bound user (0 = not bound)
	Object extra;        // per-role state (e.g. an upload in progress)

	Conn(GarletoServer server, Socket socket) throws IOException {
		this.server = server;
		this.socket = socket;
		socket.setTcpNoDelay(true);
		in = new DataInputStream(socket.getInputStream());
		out = socket.getOutputStream();
	}

	public void run() {
		try {
			while (true) {
				byte[] head = new byte[4];
				in.readFully(head);
				int len = (head[0] & 0xff) | (head[1] & 0xff) << 8 | (head[2] & 0xff) << 16 | (head[3] & 0xff) << 24;
				if (len < 14 || len > MAX_FRAME)
					break;
				byte[] frame = new byte[len];
				System.arraycopy(head, 0, frame, 0, 4);
				in.readFully(frame, 4, len - 4);
				if (frame[8] != 0x1C || frame[9] != 0x1F || frame[10] != 0x1E || frame[11] != 0x1D)
					break;
				try {
					server.dispatch(this, frame);
				} catch (RuntimeException e) {
					e.printStackTrace();   // a packet that does not parse is dropped; the link stays
				}
			}
		} catch (IOException e) {
			// peer gone
		} finally {
			close();
			server.closed(this);
		}
	}

	/** Sends one frame (the first len bytes of buf). */
	synchronized void send(byte[] buf, int len) {
		try {
			out.write(buf, 0, len);
			out.flush();
		} catch (IOException e) {
			close();
		}
		if (uid != 0 && role == 13)
			server.record(uid, buf, len);
	}

	void close() {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	public String toString() {
		return "conn[" + role + "," + uid + "," + socket.getRemoteSocketAddress() + "]";
	}
}
