/*
 * Stand-in for the app's room servers on this machine: CQS (the query server: which CAS serves a
 * room, the gift runway and horns of all rooms, the logic server session) and CAS (the room
 * server: login, user lists, mic states, media config, CMS addresses, chat, gifts, likes, follows,
 * shares, manager actions, keep-alive). Both speak the app's own packet code (TcpPackBuffer frames
 * and AES, ByteBuffer fields, the PackConstants types) on 127.0.0.1 (-Dstandin.ip), ports 18801 (CQS) and 18802
 * (CAS), or the system properties standin.cqs.port / standin.cas.port. The getserver.do reply
 * (room-servers.json, served by the HTTP stand-in from the Store) names the CQS; CQS hands out the
 * CAS address. Rooms come from stubs/data/room-rooms.json, users and balances from the shared
 * Store (users.json), gift prices from sdk-gifts.json. There is no media server: the CMS address
 * handed out (port 18803 or standin.cms.port) is data for the native player's stand-in.
 */
package standin.room;

import com.eldanex.commerce.lib.encrypt.CipherType;
import com.eldanex.commerce.lib.net.tcp.TcpPackBuffer;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.sdk.cmdHandler.utils.ByteBuffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.data.Store;

public class RoomStandIn {
	public static final String HOST = System.getProperty("standin.ip", "127.0.0.1");
	/** The CQS key, the same bytes CqsCmdHandler uses. */
	static final String CQS_KEY = "CQS_AES_KEY_PLACEHOLDER";

	private static RoomStandIn sInstance;

	public final int cqsPort;
	public final int casPort;
	public final int cmsPort;
	final CqsStandIn cqs;
	final CasStandIn cas;
	private final List<Conn> mConns = new CopyOnWriteArrayList<Conn>();

	private RoomStandIn(int cqsPort, int casPort, int cmsPort) {
		this.cqsPort = cqsPort;
		this.casPort = casPort;
		this.cmsPort = cmsPort;
		cqs = new CqsStandIn(this);
		cas = new CasStandIn(this);
	}

	/** Starts both servers once per JVM; later calls return the running ones (and name them again in a reset Store). */
	public static synchronized RoomStandIn start() throws Exception {
		if (sInstance == null) {
			RoomStandIn server = new RoomStandIn(Integer.getInteger("standin.cqs.port", 18801),
					Integer.getInteger("standin.cas.port", 18802), Integer.getInteger("standin.cms.port", 18803));
			server.listen(server.cqsPort, "CQS");
			server.listen(server.casPort, "CAS");
			sInstance = server;
		}
		sInstance.pointServerListHere();
		return sInstance;
	}

	/**
	 * Where a live room's anchor is on the air, as the HTTP lists' live_data tells it (read by the app's
	 * UIUtils.getLiveData): the CMS and the anchor's mic and channels; "" when the anchor is off the air.
	 */
	public static String liveData(int roomId) throws Exception {
		CasStandIn.RoomState room = sInstance.cas.room(roomId);
		CasStandIn.Mic mic = room == null ? null : room.micOf(room.anchor);
		return mic == null ? "" : "MicType=2&CmsAddr=" + HOST + "&CmsPort=" + sInstance.cmsPort + "&MicIndex=" + mic.index
				+ "&AudioChannelID=" + mic.audio + "&VideoChannelID=" + mic.video;
	}

	/** Cuts every CQS connection from the server's side, as a restart of CQS would (tests of the reconnect paths). */
	public void cutCqs() {
		for (Conn conn : mConns) {
			if (conn instanceof CqsStandIn.Client) {
				conn.close();
			}
		}
	}

	/** Cuts this user's CAS connections from the server's side, as a network cut would. */
	public void cutCas(long uid) {
		for (Conn conn : mConns) {
			if (conn instanceof CasStandIn.Session && ((CasStandIn.Session) conn).uid == uid) {
				conn.close();
			}
		}
	}

	/** The getserver.do data names this CQS (its port may come from a system property). */
	private void pointServerListHere() throws JSONException {
		synchronized (Store.get()) {
			JSONObject servers = Store.get().object("room-servers.json").getJSONObject("server");
			for (Iterator<String> it = servers.keys(); it.hasNext(); ) {
				JSONArray list = servers.getJSONObject(it.next()).getJSONArray("cqs");
				for (int i = 0; i < list.length(); i++) {
					list.getJSONObject(i).put("address", HOST).put("port", cqsPort);
				}
			}
		}
	}

	private void listen(int port, final String name) throws IOException {
		final ServerSocket serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(InetAddress.getByName(HOST), port));
		Thread accept = new Thread(new Runnable() {
			public void run() {
				while (true) {
					try {
						Socket socket = serverSocket.accept();
						Conn conn = "CQS".equals(name) ? cqs.new Client(socket) : cas.new Session(socket);
						for (Conn ended : mConns) {
							if (ended.closed) {
								mConns.remove(ended);
							}
						}
						mConns.add(conn);
						conn.start(name);
					} catch (IOException e) {
						LogUtils.printStackTrace(e);
						return;
					}
				}
			}
		}, "standin-" + name);
		accept.setDaemon(true);
		accept.start();
	}

	/** IPv4 "a.b.c.d" as CQS 4023 carries it: an int with the first byte lowest. */
	static int ipToInt(String ip) {
		String[] parts = ip.split("\\.");
		int value = 0;
		for (int i = 3; i >= 0; i--) {
			value = (value << 8) | Integer.parseInt(parts[i]);
		}
		return value;
	}

	static ByteBuffer packet(int type) {
		return new ByteBuffer().writeShort(type);
	}

	/** The codec for a fixed key given as text (its GB2312 bytes, as the app encodes it). */
	static TcpPackBuffer codec(String key) {
		return codec(key.getBytes(Charset.forName("GB2312")));
	}

	static TcpPackBuffer codec(byte[] key) {
		return TcpPackBuffer.newCProtocolsInstance(key, CipherType.AES_C);
	}

	/**
	 * One client connection: frames are read and unpacked with the current codec and handled one
	 * at a time while holding the Store lock; send packs with the current codec. Without a socket it
	 * stands for a user the stand-in keeps in a room (see CasStandIn), to whom nothing is sent.
	 */
	abstract static class Conn {
		final Socket socket;
		private final OutputStream mOut;
		volatile TcpPackBuffer codec;
		volatile boolean closed;

		Conn(Socket socket, TcpPackBuffer codec) throws IOException {
			this.socket = socket;
			this.codec = codec;
			mOut = socket != null ? socket.getOutputStream() : null;
			closed = socket == null;
		}

		void start(String name) {
			Thread reader = new Thread(new Runnable() {
				public void run() {
					readLoop();
				}
			}, "standin-" + name + "-" + socket.getPort());
			reader.setDaemon(true);
			reader.start();
		}

		private void readLoop() {
			try {
				InputStream in = new BufferedInputStream(socket.getInputStream());
				byte[] body;
				while ((body = TcpPackBuffer.readFrame(in)) != null) {
					byte[] data;
					try {
						data = codec.unpack(body);
					} catch (IOException e) {
						LogUtils.w("RoomStandIn", "packet dropped: " + e.getMessage());
						continue;
					}
					ByteBuffer packet = new ByteBuffer(data);
					synchronized (Store.get()) {
						handle(packet.readShort(), packet);
					}
				}
			} catch (Exception e) {
				if (!closed) {
					LogUtils.i("RoomStandIn", "connection ended: " + e);
				}
			}
			close();
		}

		abstract void handle(int type, ByteBuffer packet) throws Exception;

		/** Called once when the connection ends, holding the Store lock. */
		void ended() {
		}

		void send(ByteBuffer packet) {
			synchronized (this) {
				if (closed) {
					return;
				}
				try {
					mOut.write(codec.pack(packet.toByteArray()));
					mOut.flush();
				} catch (Exception e) {
					LogUtils.i("RoomStandIn", "send failed: " + e);
				}
			}
		}

		void close() {
			synchronized (this) {
				if (closed) {
					return;
				}
				closed = true;
			}
			try {
				socket.close();
			} catch (IOException e) {
				LogUtils.printStackTrace(e);
			}
			synchronized (Store.get()) {
				ended();
			}
		}
	}
}
