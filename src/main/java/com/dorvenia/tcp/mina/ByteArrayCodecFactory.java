/*
 * Turns byte arrays into MINA writes and splits incoming bytes into frames. The encoder writes
 * each array as is, so callers must already have prefixed the length and MD5. The decoder removes
 * that 36-byte prefix and emits only the body.
 */
package com.dorvenia.tcp.mina;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * 字节数组编解码
 * 帧格式：4字节长度(高位在前) + 32字节MD5 + 消息体
 */
public class ByteArrayCodecFactory implements ProtocolCodecFactory {
	private ProtocolEncoder encoder = new ProtocolEncoderAdapter() {
		public void encode(IoSession session, Object message, ProtocolEncoderOutput out) {
			out.write(IoBuffer.wrap((byte[]) message));
		}
	};

	private ProtocolDecoder decoder = new CumulativeProtocolDecoder() {
		protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) {
			// 等待完整的一帧
			if (in.remaining() < 36 || in.remaining() < 36 + in.getInt(in.position())) {
				return false;
			}
			// This line is reached only when a whole frame is buffered, since returning false
			// earlier keeps the bytes for the next call. getInt moves past the length, so for a
			// 40-byte frame of length 4, skip(32) drops the MD5 and get copies the last 4 bytes.
			byte[] body = new byte[in.getInt()];
			in.skip(32);
			in.get(body);
			out.write(body);
			return true;
		}
	};

	public ProtocolEncoder getEncoder(IoSession session) {
		return encoder;
	}

	public ProtocolDecoder getDecoder(IoSession session) {
		return decoder;
	}
}
