/*
 * Defines the shared state and helpers for a network connection. It holds the listener, url,
 * server IP taken from the Engine at construction, command time byte, and the thread. The start,
 * stop, sendRequest, run, clearAllMsg and abort methods do nothing at this level, and canExit
 * always returns true. The static open and closeConn wrap the MIDP Connector with timeouts and
 * swallow IOExceptions. open returns null when a connection cannot be made.
 */
package base.utils;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

import work.api.ApiEventListener;
import work.mainzy.Engine;

public class TCPBase implements Runnable {

	public static final int PACKET_ENCODE_HEAD	= 0xFEFE;
	public static final int PACKET_ENCODE_TAIL	= 0xAAAA;
	public static byte		ucSendEncodeKey		= 1;
	
	public static int		randdata;
	public static int		region;
	public static int		usID;
	public long			startWaitTime 		= 0;
	public ApiEventListener	listener			= null;
	public String			url					= null;
	public static final byte TCPBASE_WAP	= 0;
	public static final byte TCPBASE_NET	= 1;
	public static final byte TCPBASE_WAP2NET= 2;

	public String			serverIP = "";// 服务器IP
	public byte 			ucCmdDate;		// 全局指令代码时间
	public Thread thread=null;

	/////////////////// 具体实现 ///////////////////
	public void start() {}
	public void stop() {}
    public void sendRequest(byte[] url) {}
    public void run() {}
    
////////////////////////////////////////////////////////

	public void setListener(ApiEventListener listener) {
		this.listener = listener;
	}

	public void clearAllMsg() {}
	public void abort() {}
	
	// 当前连接是否可以退出
	public boolean canExit() {
		return true;
	}
	
    public byte[] bHeader = new byte[]{(byte)'B',(byte)'1'};
    
	public static Connection open(String url) {
		try {
			// Opens read-write with timeout exceptions enabled, and an IOException gives null.
			return (Connection) Connector.open(url, Connector.READ_WRITE, true);
		} catch (IOException ioe) {
		}
		return null;
	}
	
	/**
	 * The argument must be a Connection or null. Any other object throws ClassCastException.
	 */
	public static void closeConn(Object conn) {
		if (conn != null) {
			try {
				((Connection) conn).close();
			} catch (IOException ioe) {
			}
		}
	}
	
	public byte bOpenHead	= 0;

	public TCPBase() {
		// Set from the Engine singleton, so Engine must be usable before any TCPBase is built.
		serverIP = Engine.getInstance().getHttpStr("", false);
	}

	
}
