/*
 * Checks whether a host answers within three seconds. A name that does not resolve, or any other
 * IOException, is logged and reported as false.
 */
package com.evsaro.util;

import java.io.IOException;
import java.net.InetAddress;

import org.apache.log4j.Logger;

public class PingUtil {

	protected static Logger logger = Logger.getLogger("controller");

	private static final int TIMEOUT_MS = 3000;

	/* true when the host name resolves and the host answers */
	public boolean pingServer(String host) {
		try {
			return InetAddress.getByName(host).isReachable(TIMEOUT_MS);
		} catch (IOException e) {
			logger.debug("Host " + host + " is not reachable: " + e.getMessage());
			return false;
		}
	}
}
