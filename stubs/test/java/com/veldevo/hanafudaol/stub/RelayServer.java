package com.veldevo.hanafudaol.stub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the online-battle server: a TCP relay on 127.0.0.1 for the BsOnline replacement
 * (stubs/main/java/ValroVel/BsOnline.java, which describes the line protocol). Pairs the first two
 * clients of one session into a room (seat 0 = first), passes SEND payloads to the other seat as DATA
 * ("500 PLEASE RESEND !!" included), turns QUIT or BYE into LEFT for the other seat, drops POLLING.
 * A seat whose link drops may REJOIN within the grace time, else the other seat gets ABORT.
 * Not a test; holds no assertions.
 */
public class RelayServer {
	private static final long GRACE_MILLIS = 30000;

	private ServerSocket server;
	private ScheduledExecutorService timer;
	private final Map<String, Room> waiting = new HashMap<String, Room>();
	private final Map<String, Room> rooms = new HashMap<String, Room>();
	private final List<Peer> peers = new ArrayList<Peer>();
	private int nextRoom = 1;

	private static class Room {
		String id;
		String session;
		final Peer[] seats = new Peer[2];
		final String[] hello = new String[2];
		final ScheduledFuture<?>[] grace = new ScheduledFuture<?>[2];
		boolean closed;
	}

	private static class Peer {
		final Socket socket;
		Room room;
		int seat;
		boolean gone;

		Peer(Socket socket) {
			this.socket = socket;
		}

		synchronized void send(String line) {
			try {
				OutputStream os = socket.getOutputStream();
				os.write((line + "\n").getBytes(StandardCharsets.US_ASCII));
				os.flush();
			} catch (IOException e) {
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/** Listens on 127.0.0.1; port 0 picks a free port (see getPort()). */
	public synchronized void start(int port) throws IOException {
		server = new ServerSocket();
		server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		timer = Executors.newSingleThreadScheduledExecutor();
		final ServerSocket ss = server;
		Thread t = new Thread(new Runnable() {
			public void run() {
				acceptLoop(ss);
			}
		}, "RelayServer-accept");
		t.setDaemon(true);
		t.start();
	}

	public synchronized int getPort() {
		return server == null ? -1 : server.getLocalPort();
	}

	public synchronized void stop() {
		if (server == null) return;
		try {
			server.close();
		} catch (IOException e) {
		}
		server = null;
		timer.shutdownNow();
		for (Peer p : peers) p.close();
		peers.clear();
		waiting.clear();
		rooms.clear();
	}

	private void acceptLoop(ServerSocket ss) {
		while (true) {
			final Socket s;
			try {
				s = ss.accept();
			} catch (IOException e) {
				return;
			}
			final Peer p = new Peer(s);
			synchronized (this) {
				peers.add(p);
			}
			Thread t = new Thread(new Runnable() {
				public void run() {
					readLoop(p);
				}
			}, "RelayServer-peer");
			t.setDaemon(true);
			t.start();
		}
	}

	private void readLoop(Peer p) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(p.socket.getInputStream(), StandardCharsets.US_ASCII));
			String line;
			while ((line = in.readLine()) != null) {
				onLine(p, line);
			}
		} catch (IOException e) {
		}
		onLost(p);
		p.close();
	}

	private synchronized void onLine(Peer p, String line) {
		String[] f = line.split(" ", -1);
		String cmd = f[0];
		if (cmd.equals("HELLO")) {
			if (f.length < 5 || p.room != null) {
				p.send("FAIL");
				return;
			}
			String hello = f[2] + " " + f[3] + " " + f[4];
			Room r = waiting.get(f[1]);
			if (r == null) {
				r = new Room();
				r.session = f[1];
				r.seats[0] = p;
				r.hello[0] = hello;
				waiting.put(f[1], r);
				p.room = r;
				p.seat = 0;
				p.send("WAIT");
			} else {
				waiting.remove(f[1]);
				r.id = String.valueOf(nextRoom++);
				r.seats[1] = p;
				r.hello[1] = hello;
				rooms.put(r.id, r);
				p.room = r;
				p.seat = 1;
				p.send("WAIT");
				for (int i = 0; i < 2; i++) {
					r.seats[i].send("MATCH " + r.id + " " + i + " " + r.hello[0] + " " + r.hello[1]);
				}
			}
		} else if (cmd.equals("SEND") && f.length >= 2) {
			String text = decode(f[1]);
			if (text.equals("QUIT")) {
				leave(p);
			} else if (!text.equals("POLLING")) {
				Peer other = other(p);
				if (other != null && !other.gone) other.send("DATA " + f[1]);
			}
		} else if (cmd.equals("BYE")) {
			leave(p);
		} else if (cmd.equals("REJOIN") && f.length >= 3) {
			Room r = rooms.get(f[1]);
			int seat = -1;
			try {
				seat = Integer.parseInt(f[2]);
			} catch (NumberFormatException e) {
			}
			if (r == null || r.closed || seat < 0 || seat > 1 || p.room != null) {
				p.send("NOROOM");
				return;
			}
			Peer old = r.seats[seat];
			r.seats[seat] = p;
			p.room = r;
			p.seat = seat;
			if (r.grace[seat] != null) {
				r.grace[seat].cancel(false);
				r.grace[seat] = null;
			}
			if (old != null && old != p) {
				old.gone = true;
				old.close();
			}
			p.send("REJOINED");
		}
	}

	private Peer other(Peer p) {
		Room r = p.room;
		if (r == null || r.closed || r.seats[p.seat] != p) return null;
		return r.seats[1 - p.seat];
	}

	// Deliberate leave: the other seat is told at once.
	private void leave(Peer p) {
		Room r = p.room;
		if (p.gone || r == null || r.seats[p.seat] != p) return;
		p.gone = true;
		if (r.id == null) {
			waiting.remove(r.session);
			return;
		}
		if (r.closed) return;
		closeRoom(r);
		Peer other = r.seats[1 - p.seat];
		if (other != null && !other.gone) other.send("LEFT");
	}

	// Link lost: hold the seat for a REJOIN, then tell the other seat.
	private synchronized void onLost(final Peer p) {
		peers.remove(p);
		final Room r = p.room;
		if (p.gone || r == null || r.seats[p.seat] != p) return;
		p.gone = true;
		if (r.id == null) {
			waiting.remove(r.session);
			return;
		}
		if (r.closed || timer == null || timer.isShutdown()) return;
		final int seat = p.seat;
		r.grace[seat] = timer.schedule(new Runnable() {
			public void run() {
				synchronized (RelayServer.this) {
					if (r.closed || r.seats[seat] != p) return;
					closeRoom(r);
					Peer other = r.seats[1 - seat];
					if (other != null && !other.gone) other.send("ABORT");
				}
			}
		}, GRACE_MILLIS, TimeUnit.MILLISECONDS);
	}

	private void closeRoom(Room r) {
		r.closed = true;
		rooms.remove(r.id);
		for (int i = 0; i < 2; i++) {
			if (r.grace[i] != null) r.grace[i].cancel(false);
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "ISO-8859-1");
		} catch (Exception e) {
			return "";
		}
	}
}
