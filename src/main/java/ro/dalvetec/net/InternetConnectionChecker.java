/*
 * Decides reachability only from local interface state and sends no traffic, so true means some
 * non-loopback interface is up, not that any host answers.
 */
package ro.dalvetec.net;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Checks if the machine is connected to a network.
 */
public class InternetConnectionChecker {

	/**
	 * Logger for logging.
	 */
	private static final Logger LOGGER = LogManager.getLogger(InternetConnectionChecker.class.getName());

	/**
	 * @return <code>true</code> when a network interface other than loopback is up.
	 */
	public boolean isEthernetReachable() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			// getNetworkInterfaces may return null when no interfaces exist, and that case falls
			// through to false.
			while (interfaces != null && interfaces.hasMoreElements()) {
				NetworkInterface networkInterface = interfaces.nextElement();
				if (networkInterface.isUp() && !networkInterface.isLoopback()) {
					return true;
				}
			}
		} catch (SocketException e) {
			// A failure to list interfaces is logged as a warning and reported as not connected.
			LOGGER.warn(e, e);
		}
		return false;
	}
}
