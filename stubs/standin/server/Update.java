/*
 * Stand-in for the company server of the GarleTo client (which cannot be had here): client updates.
 * The seed's "update" line names the oldest client version the server still lets in and the package
 * file (beside the seed) that replaces it. A client older than that is told the version in its login
 * reply, and downloads the package with 1500 type 20.
 */
package standin.server;

import com.garleto.garleto.protocol.ptl_imp_login_ret;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

class Update {

	/** update|min version|package file (relative to the seed file's folder) */
	static void seed(Store s, String[] f) {
		s.updateMinVersion = f[1];
		s.updateFile = new File(new File(s.seedPath).getAbsoluteFile().getParentFile(), f[2]).getPath();
	}

	/** Puts the version in the login reply when the client's version (login's iClietnVersion) is older. */
	static void check(Store s, long clientVersion, ptl_imp_login_ret r) {
		if (!s.updateMinVersion.isEmpty() && older(clientVersion, s.updateMinVersion)) {
			r.iUpdateType = 0;   // compare the first two parts
			r.szNewClientVerion = s.updateMinVersion;
		}
	}

	/**
	 * The client sends its version as the decimal number made of every part in two digits
	 * ("1.0.3" is 10003); this splits it back into parts and compares them with min, part by part.
	 */
	static boolean older(long clientVersion, String min) {
		String digits = Long.toString(clientVersion);
		if (digits.length() % 2 == 1)
			digits = "0" + digits;
		String[] want = min.split("\\.");
		int n = Math.max(want.length, digits.length() / 2);
		for (int i = 0; i < n; i++) {
			int have = i < digits.length() / 2 ? Integer.parseInt(digits.substring(2 * i, 2 * i + 2)) : 0;
			int need = i < want.length ? Integer.parseInt(want[i].trim()) : 0;
			if (have != need)
				return have < need;
		}
		return false;
	}

	/** Type 20: the package's bytes, raw; refused when the seed names none or it cannot be read. */
	static void download(GarletoServer server, Conn c, Store s) {
		byte[] data = null;
		try {
			if (!s.updateFile.isEmpty())
				data = Files.readAllBytes(new File(s.updateFile).toPath());
		} catch (IOException e) {
			data = null;
		}
		if (data == null)
			server.refuse(c);
		else
			server.sendRaw(c, data, 0);
	}
}
