// Stand-in for the registration server, which is outside code not held here. It listens on
// loopback, reads each frame (4-byte big-endian length, 32-character MD5, JSON body), checks the
// MD5, prints the body, and answers with a frame of the same layout built from what it read.
// Start: java stubs/RegistrationServer.java PORT
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class RegistrationServer {
	public static void main(String[] args) throws Exception {
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
		System.out.println("listening on " + server.getLocalSocketAddress());
		while (true) {
			Socket socket = server.accept();
			new Thread(() -> serve(socket)).start();
		}
	}

	static void serve(Socket socket) {
		try (socket) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			while (true) {
				byte[] md5 = new byte[32], body = new byte[in.readInt()];
				in.readFully(md5);
				in.readFully(body);
				String json = new String(body, StandardCharsets.UTF_8);
				boolean match = new String(md5, StandardCharsets.US_ASCII).equals(md5(body));
				System.out.println(socket.getRemoteSocketAddress() + " " + json + " md5 " + (match ? "matched" : "MISMATCH"));
				byte[] reply = ("{\"md5Matched\":" + match + ",\"registered\":" + json + "}").getBytes(StandardCharsets.UTF_8);
				out.writeInt(reply.length);
				out.write(md5(reply).getBytes(StandardCharsets.US_ASCII));
				out.write(reply);
				out.flush();
			}
		} catch (EOFException e) {
			System.out.println("client closed");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static String md5(byte[] data) throws Exception {
		return String.format("%032x", new java.math.BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
	}
}
