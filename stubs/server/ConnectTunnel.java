package server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the HTTPS proxy of runs and tests: it takes a CONNECT request, answers 200 and then
 * passes the bytes both ways between the client and a loopback port, where a TLS server answers
 * for the host that the app names. The JVM setting https.proxyHost/https.proxyPort points here.
 */
public final class ConnectTunnel implements Runnable {

	private final ServerSocket listener;
	private final int target;

	private ConnectTunnel(ServerSocket listener, int target) {
		this.listener = listener;
		this.target = target;
	}

	/** Listens on a free loopback port for tunnels to the target port; returns the listening port. */
	public static int open(int target) throws IOException {
		ServerSocket listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		daemon(new ConnectTunnel(listener, target));
		return listener.getLocalPort();
	}

	private static void daemon(Runnable work) {
		Thread thread = new Thread(work, "connect-tunnel");
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public void run() {
		try {
			while (true) {
				Socket client = listener.accept();
				daemon(() -> relay(client));
			}
		} catch (IOException e) {
			// the listener is closed
		}
	}

	private void relay(Socket client) {
		try (Socket peer = new Socket(InetAddress.getLoopbackAddress(), target); Socket from = client) {
			InputStream in = from.getInputStream();
			OutputStream out = from.getOutputStream();
			String head = head(in);
			if (!head.startsWith("CONNECT ")) {
				out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				return;
			}
			out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			out.flush();
			daemon(() -> copy(in, peer));
			copy(peer.getInputStream(), from);
		} catch (IOException e) {
			// either side went away
		}
	}

	/** The request line and headers, read up to the blank line that ends them. */
	private static String head(InputStream in) throws IOException {
		StringBuilder head = new StringBuilder();
		while (!head.toString().endsWith("\r\n\r\n")) {
			int b = in.read();
			if (b < 0) {
				break;
			}
			head.append((char) b);
		}
		return head.toString();
	}

	/** Copies until the input ends, then ends the output side of the socket. */
	private static void copy(InputStream in, Socket to) {
		try {
			in.transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
			// the other direction closed the sockets
		}
	}
}
