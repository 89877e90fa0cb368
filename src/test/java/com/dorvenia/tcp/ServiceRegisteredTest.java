/*
 * Exercises the client end to end against a local MINA acceptor that uses the same codec. Setup
 * writes a conf.properties with localhost and a free port into a temp directory named by the
 * businessPath system property. The tests cover buffering before a connection exists, registration
 * sent ahead of buffered messages, the registration frame layout, a failed connect, and decoding
 * of split frames.
 */
package com.dorvenia.tcp;

import static org.junit.Assert.*;

import com.dorvenia.tcp.bean.RegisteredBean;
import com.dorvenia.tcp.mina.ByteArrayCodecFactory;
import com.dorvenia.tcp.mina.MinaClient;
import com.dorvenia.tcp.util.ByteUtil;

import java.io.File;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.service.DefaultTransportMetadata;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.session.IoSessionConfig;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.junit.BeforeClass;
import org.junit.Test;

public class ServiceRegisteredTest {
	static int port;

	@BeforeClass
	public static void writeConf() throws Exception {
		// Port 0 asks the OS for a free port; the socket is closed so that the acceptor can bind
		// that port later.
		ServerSocket free = new ServerSocket(0);
		port = free.getLocalPort();
		free.close();
		File dir = Files.createTempDirectory("business").toFile();
		Files.write(new File(dir, "conf.properties").toPath(), ("HOSTNAME=localhost\nPORT=" + port).getBytes());
		System.setProperty("businessPath", dir.getPath());
	}

	static byte[] frame(String body) {
		// The 32 MD5 bytes are zeros because the decoder skips them without checking.
		// body.length() equals the byte count only for single-byte characters.
		return ByteUtil.mergeByteArray(Arrays.asList(ByteUtil.toHH(body.length()), new byte[32], body.getBytes()));
	}

	@Test
	public void registersThenSendsQueuedMessages() throws Exception {
		final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
		NioSocketAcceptor acceptor = new NioSocketAcceptor();
		acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(new ByteArrayCodecFactory()));
		acceptor.setHandler(new IoHandlerAdapter() {
			public void messageReceived(IoSession session, Object message) {
				received.add(new String((byte[]) message));
			}
		});
		acceptor.bind(new InetSocketAddress("localhost", port));
		try {
			// The client has not connected yet, so the frame is expected to stay in
			// MinaClient.messages.
			MinaClient.getInstance().send(frame("queued"));
			assertEquals(1, MinaClient.messages.size());
			ServiceRegistered.registered(new RegisteredBean("kgame", 42));
			String body = "{\"function\":\"kgame\",\"timestamp\":42.0}";
			// The registration JSON must arrive before the queued frame, matching the order in
			// which sessionOpened writes them.
			assertEquals(body, received.poll(5, TimeUnit.SECONDS));
			assertEquals("queued", received.poll(5, TimeUnit.SECONDS));
			assertTrue(MinaClient.messages.isEmpty());

			byte[] data = ServiceRegistered.getRegisteredData();
			String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(body.getBytes())));
			assertEquals(body.length(), IoBuffer.wrap(data).getInt());
			assertEquals(md5 + body, new String(data, 4, data.length - 4));
		} finally {
			acceptor.dispose(true);
		}
	}

	@Test
	public void connectFailsWhenNothingListens() {
		// No acceptor is bound in this test, so connecting to the configured port is expected to
		// fail.
		assertFalse(MinaClient.getInstance().connect());
	}

	@Test
	public void decoderWaitsForWholeFrame() throws Exception {
		ProtocolCodecSession session = new ProtocolCodecSession();
		// a TCP-like session: bytes may arrive in fragments
		session.setTransportMetadata(new DefaultTransportMetadata("nio", "socket", false, true, InetSocketAddress.class, IoSessionConfig.class, Object.class));
		ProtocolDecoder decoder = new ByteArrayCodecFactory().getDecoder(session);
		byte[] data = frame("body");
		// The first 38 bytes hold the 4-byte length and the 32 MD5 bytes but only 2 of the 4 body
		// bytes, so nothing is decoded. The second call supplies the last 2 bytes, and the decoder
		// completes the frame from the accumulated bytes.
		decoder.decode(session, IoBuffer.wrap(data, 0, 38), session.getDecoderOutput());
		assertTrue(session.getDecoderOutputQueue().isEmpty());
		decoder.decode(session, IoBuffer.wrap(data, 38, 2), session.getDecoderOutput());
		assertEquals("body", new String((byte[]) session.getDecoderOutputQueue().poll()));
	}
}
