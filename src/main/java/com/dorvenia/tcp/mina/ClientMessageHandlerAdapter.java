/*
 * Handles the client side of a MINA session. On open it sends the registration data first, then
 * writes and clears the messages buffered in MinaClient. It also logs replies and errors.
 */
package com.dorvenia.tcp.mina;

import com.dorvenia.tcp.ServiceRegistered;

import org.apache.log4j.Logger;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;

/**
 * client端消息处理
 *
 */
public class ClientMessageHandlerAdapter extends IoHandlerAdapter {
	private static Logger LOG = Logger.getLogger(ClientMessageHandlerAdapter.class);

	/**
	 * 连接后发送注册数据，再发送断开期间存储的消息
	 */
	public void sessionOpened(IoSession session) throws Exception {
		session.write(ServiceRegistered.getRegisteredData());
		synchronized (MinaClient.MESSAGES_LOCK) {
			for (Object message : MinaClient.messages) {
				session.write(message);
			}
			MinaClient.messages.clear();
		}
	}

	public void messageReceived(IoSession session, Object message) {
		// Decodes the reply body with the platform default charset.
		LOG.info("服务端回复: " + new String((byte[]) message));
	}

	public void exceptionCaught(IoSession session, Throwable cause) {
		LOG.error("连接异常", cause);
	}
}
