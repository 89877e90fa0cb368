/*
 * Registers this process with a remote service. main sets businessPath and configures log4j, then
 * registered stores the project name and timestamp in static fields and opens the shared
 * MinaClient connection. getRegisteredData later rebuilds a RegisteredBean from those fields and
 * frames it as a length, an MD5 digest and a JSON body, so it depends on registered having run
 * first.
 */
package com.dorvenia.tcp;

import com.dorvenia.tcp.bean.RegisteredBean;
import com.dorvenia.tcp.mina.MinaClient;
import com.dorvenia.tcp.util.ByteUtil;
import com.dorvenia.tcp.util.Md5Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.PropertyConfigurator;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * 注册模块
 *
 */
public class ServiceRegistered {
	private static String function;	//注册项目
	private static double timestamp;	//时间
	
	/**
	 * Values are kept in static fields so getRegisteredData can rebuild the body later. They are
	 * set before connecting. If the connection fails, the connector is released and this throws.
	 */
	public static void registered(RegisteredBean bean) throws Exception{
		function = bean.getFunction();
		timestamp = bean.getTimestamp();
		if (!MinaClient.getInstance().connect()) {
			MinaClient.getInstance().getConnector().dispose();
			throw new Exception("注册失败, 无法连接注册服务");
		}
	}
	
	/**
	 * 获取注册数据
	 */
	public static byte[] getRegisteredData() throws Exception{
		ObjectMapper mapper =new ObjectMapper();
		RegisteredBean bean = new RegisteredBean(function, timestamp);
		String body = mapper.writeValueAsString(bean);
		List<byte[]> bytelist = new ArrayList<byte[]>();
		// The length prefix comes from body.length(), which counts the characters of the JSON
		// string and not its encoded bytes.
		bytelist.add(ByteUtil.toHH(body.length()));
		bytelist.add(Md5Util.getMd5(body).getBytes());
		bytelist.add(body.getBytes());
		return ByteUtil.mergeByteArray(bytelist);
	}
	
	public static void main(String[] args) throws Exception {
		// businessPath becomes the parent directory of args[0] when that path exists, and the
		// working directory otherwise. MinaClient reads conf.properties from it, so it must be set
		// before registered is called.
		if (args == null || args.length == 0 || !new File(args[0]).exists()) {
			System.setProperty("businessPath", System.getProperty("user.dir"));
		} else {
			System.setProperty("businessPath", new File(args[0]).getAbsoluteFile().getParent());
		}
		PropertyConfigurator.configure(System.getProperty("businessPath") + "/log4j.properties");
        registered(new RegisteredBean("kgame", new Date().getTime()));
    }
	
}
