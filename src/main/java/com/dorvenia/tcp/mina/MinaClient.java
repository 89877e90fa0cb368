/*
 * Holds one lazily created TCP client to the registration service, with host and port read from
 * conf.properties under businessPath when the instance is first built. connect builds a MINA
 * NioSocketConnector with a byte-array codec, a thread-pool executor and
 * ClientMessageHandlerAdapter, then stores the resulting session. send, setAttribute, close and
 * dispose all use that session. Messages sent while no session is connected are added to the
 * shared static messages list instead of being written.
 */
package com.dorvenia.tcp.mina;

import com.dorvenia.util.LHPropertyFileUtil;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;
import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.transport.socket.SocketConnector;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * client端
 *
 */
public class MinaClient {
	private static Logger LOG = Logger.getLogger(MinaClient.class);
    
    private SocketConnector connector;

    private ConnectFuture future;

    private IoSession session;
    
    private String hostname;

    private int port;
    
    public static List<Object> messages = new ArrayList<Object>();
    
    public static Object MESSAGES_LOCK = new Object();
    
    private static MinaClient instance;

    private MinaClient() {
    	try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
			LOG.error("初始化失败", e);
			// Any failure reading or parsing HOSTNAME or PORT ends the JVM, so getInstance never
			// returns a half-configured client.
			System.exit(0);
		}
    }

    public static MinaClient getInstance() {
        synchronized (MinaClient.class) {
            if (instance == null)
                instance = new MinaClient();
        }
        return instance;
    }

    public void init() throws Exception {
    	//配置文件中读取服务IP\端口
        hostname = LHPropertyFileUtil.getInstance().getProperty(System.getProperty("businessPath") + "/conf.properties", "HOSTNAME").trim();
        port = Integer.parseInt(LHPropertyFileUtil.getInstance().getProperty(System.getProperty("businessPath") + "/conf.properties", "PORT").trim());
    }

    public static void main(String[] args) {
    	System.out.println(new Date().getTime());
	}

    public boolean connect() {
        try {
            // The connector is reused across calls and rebuilt only after it is disposed, so
            // filters and handler are installed once per connector.
            if (connector == null || connector.isDisposed()) {
            	LOG.info("New NioSocketConnector!");
                connector = new NioSocketConnector();
                connector.setConnectTimeoutMillis(3 * 1000);

                DefaultIoFilterChainBuilder filterChain = connector.getFilterChain();
                // The codec is added before the executor, so decoding runs on the I/O thread and
                // only decoded messages reach the cached thread pool and the handler.
                filterChain.addLast("codec", new ProtocolCodecFilter(new ByteArrayCodecFactory()));
                filterChain.addLast("threadPool", new ExecutorFilter(Executors.newCachedThreadPool()));
                connector.setHandler(new ClientMessageHandlerAdapter());
                connector.getSessionConfig().setReceiveBufferSize(1*1024*1024);
                connector.getSessionConfig().setSendBufferSize(1*1024*1024);
            }

            future = connector.connect(new InetSocketAddress(hostname, port));
            // This wait has no limit of its own; the 3 second connect timeout bounds it. If the
            // connect failed, getSession throws and the catch returns false.
            future.awaitUninterruptibly();
            session = future.getSession();
            return true;
        } catch (Exception e) {
        	LOG.error("连接失败",e);
            return false;
        }
    }

    public void setAttribute(Object key, Object value) {
        session.setAttribute(key, value);
    }

    public void send(Object message) {
        if (isConnected()) {
            session.write(message);
        }else{
        	// Other code reading or draining messages must also lock MESSAGES_LOCK.
        	synchronized (MESSAGES_LOCK) {
        		messages.add(message);
			}
        	LOG.info("当前连接断开，消息已经存储到消息队列");
        }
    }
    
    public boolean isConnected() {
        // Returns false before the first successful connect, since session is still null.
        if (session != null && session.isConnected())
            return true;
        else
            return false;
    }

    public boolean dispose() {
        // Waits at most one second for the session to close. session must be non-null, so connect
        // must have succeeded first.
        session.getCloseFuture().awaitUninterruptibly(1000);
        connector.dispose();
        return true;
    }

    public void close() {
        session.close(true);
    }

    public SocketConnector getConnector() {
        return connector;
    }

    public IoSession getSession() {
        return session;
    }
}
