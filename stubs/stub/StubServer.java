/*
 * Listens on loopback and serves each connection on its own thread: after the request line and
 * headers, a CONNECT gets 200 and the same socket is served again over TLS, a /d? query gets the
 * host's IPv4 addresses joined by semicolons, a /resolve? query gets them as type-1 JSON records,
 * and any other request has its body kept and gets "ok".
 */
package stub;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the report server (keeps the POSTed batches in received) and both HTTP DNS resolvers,
 * answering from this machine's resolver. As the http(s) proxy it answers CONNECT and serves TLS.
 */
public class StubServer {
	public final List<String> received = new CopyOnWriteArrayList<>();
	private final ServerSocket server = new ServerSocket();
	private final SSLContext tls = SSLContext.getInstance("TLS");

	public static void main(String[] args) throws Exception {
		System.out.println("stub server on 127.0.0.1:" + new StubServer(Integer.parseInt(args[0])).port());
		Thread.currentThread().join();
	}

	public StubServer(int port) throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream("stubs/stub.p12"), "changeit".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "changeit".toCharArray());
		tls.init(kmf.getKeyManagers(), null, null);
		server.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		Thread accept = new Thread(() -> {
			try {
				while (true) {
					Socket socket = server.accept();
					new Thread(() -> serve(socket)).start();
				}
			} catch (Exception e) {
				System.out.println("stub server stopped: " + e);
			}
		});
		accept.setDaemon(true);
		accept.start();
	}

	public int port() {
		return server.getLocalPort();
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			InputStream in = s.getInputStream();
			String[] request = line(in).split(" ");
			byte[] body = new byte[0];
			for (String header; !(header = line(in)).isEmpty(); ) {
				if (header.toLowerCase().startsWith("content-length:")) {
					body = new byte[Integer.parseInt(header.substring(15).trim())];
				}
			}
			if (request[0].equals("CONNECT")) {
				s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("UTF-8"));
				SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(s, "127.0.0.1", s.getPort(), true);
				secure.setUseClientMode(false);
				serve(secure);
				return;
			}
			new DataInputStream(in).readFully(body);
			String path = request[1].replaceFirst("^https?://[^/]+", "");
			String answer = "ok";
			if (path.startsWith("/d?")) {
				answer = String.join(";", ipv4(path, "dn"));
			} else if (path.startsWith("/resolve?")) {
				answer = "{\"Answer\":[";
				for (String ip : ipv4(path, "name")) {
					answer += (answer.endsWith("[") ? "" : ",") + "{\"type\":1,\"data\":\"" + ip + "\"}";
				}
				answer += "]}";
			} else {
				String batch = new String(body, "UTF-8");
				System.out.println("stub server received: " + batch);
				received.add(batch);
			}
			byte[] bytes = answer.getBytes("UTF-8");
			s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + bytes.length
					+ "\r\nConnection: close\r\n\r\n" + answer).getBytes("UTF-8"));
		} catch (Exception e) {
			System.out.println("stub server: " + e);
		}
	}

	private static String line(InputStream in) throws Exception {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
			if (c != '\r') {
				line.write(c);
			}
		}
		return line.toString("UTF-8");
	}

	/**
	 * This machine's IPv4 addresses for the host in the path's query parameter name.
	 */
	private static List<String> ipv4(String path, String name) throws Exception {
		List<String> ips = new ArrayList<>();
		for (InetAddress address : InetAddress.getAllByName(path.replaceFirst(".*[?&]" + name + "=([^&]*).*", "$1"))) {
			if (address instanceof Inet4Address) {
				ips.add(address.getHostAddress());
			}
		}
		return ips;
	}
}
