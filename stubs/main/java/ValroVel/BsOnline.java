package ValroVel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Replacement for the maker's ValroVel.BsOnline (online-battle client), own code written from its callers
 * (online/Online.java, scene/game/OnlineGameScene.java). Its server is the relay stand-in
 * com.veldevo.hanafudaol.stub.RelayServer (stubs/test/java), one text line per message:
 *   client: HELLO session name cinfo message | SEND payload | REJOIN room seat | BYE
 *   relay:  WAIT | MATCH room seat name0 cinfo0 message0 name1 cinfo1 message1 | DATA payload | LEFT | ABORT
 *           | REJOINED | NOROOM | FAIL
 * Byte fields are URL-encoded ISO-8859-1 text (no spaces). Host and port: system properties
 * hanafuda.online.host (default portal.example) and hanafuda.online.port (default 7000).
 * Socket work runs on background threads; callers poll GetStatus().
 * Status: 0 idle/waiting, 1 link lost, 5 matching failed, 6 matched, 7 may send, 8 aborted, 9 data waiting,
 * 11 opponent left, 22 reconnected, 24 reconnect refused, 25 connect failed, 26 reconnect to retry.
 */
public class BsOnline {
	public static final String HOST_PROPERTY = "hanafuda.online.host";
	public static final String PORT_PROPERTY = "hanafuda.online.port";
	private static final String DEFAULT_HOST = "portal.example";
	private static final String DEFAULT_PORT = "7000";
	private static final int CONNECT_TIMEOUT = 10000;
	private static final String RESEND = "500 PLEASE RESEND !!";
	private static final String CLOSE = "\0";

	// Status saved by the game before a reconnect.
	private static int s_nTempStatus = -1;

	private final BsOnlineUtil m_util = new BsOnlineUtil();

	private Conn m_conn;
	private int m_nStatus;
	// Turn token: set when matched as seat 0 or after data is read.
	private boolean m_bMaySend;
	private final ArrayDeque<byte[]> m_inbox = new ArrayDeque<byte[]>();
	// Last game data sent, kept until data comes back, for "500 PLEASE RESEND !!".
	private byte[] m_lastSent;
	private int m_nID;
	private String m_room;
	private boolean m_bCopyRecvOrder;
	private final String[] m_aName = new String[2];
	private final byte[][] m_aCInfo = new byte[2][];
	private final String[] m_aMessage = new String[2];
	private boolean m_bLogin;
	private int m_nMessageOk;
	private int m_nRecvStatus;
	private boolean m_bRecvVsData;
	private short m_sSessionStatus;

	public static void setTempStatus(int status) {
		s_nTempStatus = status;
	}

	public synchronized boolean Connect() {
		closeConn(true);
		clear();
		m_conn = new Conn(false);
		m_conn.start();
		return true;
	}

	public boolean ConnectionCheckProcess() {
		return true;
	}

	/**
	 * Opens a new socket and takes the seat back; the result comes as status 22, 24 or 26.
	 */
	public synchronized boolean ReConnect() {
		if (m_room == null) return false;
		closeConn(false);
		m_conn = new Conn(true);
		m_conn.send("REJOIN " + m_room + " " + m_nID);
		m_conn.start();
		return true;
	}

	public void SetReconnect() {
		ReConnect();
	}

	public synchronized boolean SetClientInfo(char[] name, byte[] cinfo, int size, char[] sessionID, char[] message) {
		if (m_conn == null || m_conn.dead) return false;
		byte[] info = Arrays.copyOf(cinfo, Math.min(size, cinfo.length));
		m_conn.send("HELLO " + enc(str(sessionID).getBytes(StandardCharsets.UTF_8)) + " " + enc(str(name).getBytes(StandardCharsets.UTF_8)) + " "
				+ enc(info) + " " + enc(str(message).getBytes(StandardCharsets.UTF_8)));
		return true;
	}

	public synchronized int GetStatus() {
		if (m_nStatus == 0) {
			if (!m_inbox.isEmpty()) m_nStatus = 9;
			else if (m_bMaySend) m_nStatus = 7;
		}
		return m_nStatus;
	}

	public synchronized void SetStatus(int status) {
		m_nStatus = status;
	}

	public synchronized boolean IsCopyRecvOrder() {
		return m_bCopyRecvOrder;
	}

	/**
	 * Copies seat nPlayer's name, client info and message into the caller's buffers.
	 */
	public synchronized void SetRecvOrder(char[] name, byte[] cinfo, int size, char[] dat, int nPlayer) {
		if (!m_bCopyRecvOrder) return;
		copy(m_aName[nPlayer], name);
		System.arraycopy(m_aCInfo[nPlayer], 0, cinfo, 0, Math.min(Math.min(size, cinfo.length), m_aCInfo[nPlayer].length));
		copy(m_aMessage[nPlayer], dat);
	}

	public synchronized void SetMatchingSuccess() {
		if (m_nStatus == 6) m_nStatus = 0;
	}

	public synchronized int GetID() {
		return m_nID;
	}

	public synchronized boolean SetSend(byte[] data, int len) {
		if (m_conn == null || m_conn.dead) return false;
		byte[] b = Arrays.copyOf(data, len);
		if (latin(b).startsWith("200 ")) {
			m_bMaySend = false;
			m_lastSent = b;
		}
		m_conn.send("SEND " + enc(b));
		return true;
	}

	/**
	 * Writes the '+'-separated numbers after divTag in the waiting data as 4-byte big-endian ints.
	 */
	public synchronized void SetRecv(byte[] out, char[] divTag, int len) {
		byte[] head = m_inbox.peek();
		if (head == null) return;
		String text = latin(head);
		String tag = str(divTag);
		int start = text.indexOf(tag);
		if (start < 0) return;
		String[] values = text.substring(start + tag.length()).split("\\+");
		int max = Math.min(len, out.length) / 4;
		for (int i = 0; i < values.length && i < max; i++) {
			int v = 0;
			try {
				v = Integer.parseInt(values[i].trim());
			} catch (NumberFormatException e) {
			}
			System.arraycopy(ByteBuffer.allocate(4).putInt(v).array(), 0, out, i * 4, 4);
		}
	}

	public synchronized void SetRecvStatusSuccess() {
		if (m_inbox.poll() != null) m_bMaySend = true;
		m_nRecvStatus = m_inbox.isEmpty() ? 0 : 1;
	}

	public synchronized int GetRecvStatus() {
		return m_nRecvStatus;
	}

	public synchronized int GetSendStatus() {
		return (m_conn != null && !m_conn.out.isEmpty()) ? 1 : 0;
	}

	public synchronized int GetMessage_ok_Status() {
		return m_nMessageOk;
	}

	public int GetTimeOutStatus() {
		return m_util.getTimeOutStatus();
	}

	public synchronized void SetRecvVsData(boolean ret) {
		m_bRecvVsData = ret;
	}

	public synchronized boolean GetRecvVsData() {
		return m_bRecvVsData;
	}

	public synchronized void SetSessionStatus(short status) {
		m_sSessionStatus = status;
	}

	public synchronized int GetSessionStatus() {
		return m_sSessionStatus;
	}

	public synchronized boolean GetSessionLoginFlg() {
		return m_bLogin;
	}

	public synchronized void Disconnect() {
		closeConn(true);
		clear();
	}

	public void Disconnect_Lifegame() {
		Disconnect();
	}

	private void clear() {
		m_nStatus = 0;
		m_bMaySend = false;
		m_inbox.clear();
		m_lastSent = null;
		m_nID = 0;
		m_room = null;
		m_bCopyRecvOrder = false;
		m_bLogin = false;
		m_nMessageOk = 0;
		m_nRecvStatus = 0;
		m_util.timeOutStart();
	}

	private void closeConn(boolean bye) {
		if (m_conn != null) {
			if (bye) m_conn.send("BYE");
			m_conn.close();
			m_conn = null;
		}
	}

	// Relay messages, on the reader thread.
	private synchronized void onLine(Conn c, String line) {
		if (c != m_conn) return;
		String[] f = line.split(" ", -1);
		String cmd = f[0];
		if (cmd.equals("WAIT")) {
			c.joined = true;
			m_bLogin = true;
			m_nMessageOk = 1;
		} else if (cmd.equals("MATCH") && f.length >= 9) {
			c.joined = true;
			m_room = f[1];
			m_nID = Integer.parseInt(f[2]);
			for (int i = 0; i < 2; i++) {
				m_aName[i] = new String(dec(f[3 + i * 3]), StandardCharsets.UTF_8);
				m_aCInfo[i] = dec(f[4 + i * 3]);
				m_aMessage[i] = new String(dec(f[5 + i * 3]), StandardCharsets.UTF_8);
			}
			m_bCopyRecvOrder = true;
			m_bMaySend = (m_nID == 0);
			m_nStatus = 6;
		} else if (cmd.equals("DATA") && f.length >= 2) {
			byte[] b = dec(f[1]);
			if (latin(b).equals(RESEND)) {
				if (m_lastSent != null) c.send("SEND " + enc(m_lastSent));
			} else {
				m_lastSent = null;
				m_inbox.add(b);
				m_nRecvStatus = 1;
			}
		} else if (cmd.equals("LEFT")) {
			m_nStatus = 11;
		} else if (cmd.equals("ABORT")) {
			m_nStatus = 8;
		} else if (cmd.equals("REJOINED")) {
			c.joined = true;
			m_nStatus = 22;
		} else if (cmd.equals("NOROOM")) {
			m_nStatus = 24;
		} else if (cmd.equals("FAIL")) {
			m_nStatus = 5;
		}
	}

	private synchronized void onConnectFailed(Conn c) {
		if (c != m_conn) return;
		c.dead = true;
		m_nStatus = c.rejoin ? 26 : 25;
	}

	private synchronized void onLost(Conn c) {
		if (c != m_conn) return;
		c.dead = true;
		m_nStatus = (c.rejoin && !c.joined) ? 26 : 1;
	}

	/** One socket: a writer thread (connects, then sends queued lines) and a reader thread. */
	private class Conn {
		final boolean rejoin;
		final LinkedBlockingQueue<String> out = new LinkedBlockingQueue<String>();
		volatile boolean dead;
		volatile boolean closing;
		boolean joined;
		private Socket socket;

		Conn(boolean rejoin) {
			this.rejoin = rejoin;
		}

		void send(String line) {
			out.add(line);
		}

		// Sends what is queued, then closes.
		void close() {
			closing = true;
			out.add(CLOSE);
		}

		void start() {
			Thread t = new Thread(new Runnable() {
				public void run() {
					writeLoop();
				}
			}, "BsOnline-write");
			t.setDaemon(true);
			t.start();
		}

		private void writeLoop() {
			String host = System.getProperty(HOST_PROPERTY, DEFAULT_HOST);
			int port = Integer.parseInt(System.getProperty(PORT_PROPERTY, DEFAULT_PORT));
			Socket s = new Socket();
			try {
				s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
			} catch (Exception e) {
				closeQuietly(s);
				onConnectFailed(this);
				return;
			}
			synchronized (this) {
				socket = s;
			}
			Thread r = new Thread(new Runnable() {
				public void run() {
					readLoop();
				}
			}, "BsOnline-read");
			r.setDaemon(true);
			r.start();
			try {
				OutputStream os = s.getOutputStream();
				while (true) {
					String line = out.take();
					if (line == CLOSE) break;
					os.write((line + "\n").getBytes(StandardCharsets.US_ASCII));
					os.flush();
				}
			} catch (Exception e) {
				if (!closing) onLost(this);
			}
			closeQuietly(s);
		}

		private void readLoop() {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
				String line;
				while ((line = in.readLine()) != null) {
					onLine(this, line);
				}
			} catch (IOException e) {
			}
			if (!closing) onLost(this);
			out.add(CLOSE);
		}
	}

	private static void closeQuietly(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
		}
	}

	private static String str(char[] buf) {
		int n = 0;
		while (n < buf.length && buf[n] != '\0') n++;
		return new String(buf, 0, n);
	}

	private static void copy(String src, char[] dst) {
		if (src == null) return;
		int n = Math.min(src.length(), dst.length);
		src.getChars(0, n, dst, 0);
	}

	private static String latin(byte[] b) {
		return new String(b, StandardCharsets.ISO_8859_1);
	}

	private static String enc(byte[] b) {
		try {
			return URLEncoder.encode(latin(b), "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	private static byte[] dec(String s) {
		try {
			return URLDecoder.decode(s, "ISO-8859-1").getBytes(StandardCharsets.ISO_8859_1);
		} catch (Exception e) {
			return new byte[0];
		}
	}
}
