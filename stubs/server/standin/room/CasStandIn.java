/*
 * Stand-in for CAS, the room server (see RoomStandIn). It keeps each room's users and mics in
 * memory, logs users in (1002 with a fresh session key, then room properties 1016, the user list
 * 1226, 1005 to everyone, the mic states 1171 or 1025/1163, the media config 1009; for the anchor
 * who logs in to publish, the CMS 1057 and the mic 1028; in a PC room a 1028 when all is sent), and
 * relays what users do to everyone in the room: messages 1007, gifts 1217 (1174 in a PC room; paid
 * from the sender's "money", 1046 when it is too low), world gifts (a gift marked "world" in
 * sdk-gifts.json, sent with the same 1045 and paid the same way: 1067 to the room and 4024 through
 * CQS to every room, or 1066 to the sender when refused), package gifts 20001 (from the sender's
 * "package"), free flowers 1183, barrages 1170, likes/follows/shares 1223, 1178, manager actions
 * 1231/1011, user states 1015 and the anchor's mic 1171/1026; in a PC room it tells whether a
 * private mic asked for shows (1030 opt 15). Keep-alives get 1035. A room's "present" users
 * (room-rooms.json) are in it from the start as the users of other clients, on the public ("mic")
 * or private ("private_mic") mic given; a reset Store brings every room back to its data. An anchor leaving
 * the mic ends the show (1011 with its length and takings, to the room and to the anchor); a live room's
 * viewer gets a 1028 without a mic when the entry is done.
 */
package standin.room;

import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.sdk.cmdHandler.pack.PackConstants;
import com.eldanex.commerce.sdk.cmdHandler.utils.ByteBuffer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.data.Store;

class CasStandIn {
	/** A barrage costs this many coins a piece (the app takes the same off its shown balance). */
	static final int BARRAGE_PRICE = 2000;
	static final int HORN_PRICE = 1000;
	/** Gifts worth this much go on every room's runway. */
	static final int RUNWAY_VALUE = 1000;
	static final int FREE_FLOWERS = 5;
	static final int LIVE_MICS = 10;
	static final int PRIVATE_MICS = 2;
	static final int STATE_FORBID_TEXT = 0x02;

	private final RoomStandIn mServer;
	private final Map<Integer, RoomState> mRooms = new HashMap<Integer, RoomState>();
	/** The room data the rooms were made from; another one means the Store was reset. */
	private JSONArray mRoomData;
	private final SecureRandom mRandom = new SecureRandom();

	CasStandIn(RoomStandIn server) {
		mServer = server;
	}

	/** The room with this id from room-rooms.json, or null. A reset Store starts every room afresh. */
	RoomState room(int roomId) throws Exception {
		JSONArray rooms = Store.get().array("room-rooms.json");
		if (rooms != mRoomData) {
			mRooms.clear();
			mRoomData = rooms;
		}
		RoomState room = mRooms.get(roomId);
		if (room == null) {
			for (int i = 0; i < rooms.length(); i++) {
				if (rooms.getJSONObject(i).getInt("room_id") == roomId) {
					room = new RoomState(rooms.getJSONObject(i));
					mRooms.put(roomId, room);
				}
			}
		}
		return room;
	}

	static class Mic {
		final short index;
		long speaker;
		String nick = "";
		String face = "";
		int audio;
		int video;
		long since;
		/** What the speaker's gifts were worth since taking the mic (the show's takings). */
		double takings;

		Mic(int index) {
			this.index = (short) index;
		}
	}

	class RoomState {
		final int id;
		final String name;
		final boolean live;
		final long anchor;
		final String password;
		final String welcome;
		final boolean locked;
		final int maxUsers = 500;
		final List<Session> sessions = new ArrayList<Session>();
		final Set<Long> kicked = new HashSet<Long>();
		final Set<Long> managers = new HashSet<Long>();
		final Mic[] mics;
		final Mic[] privateMics = new Mic[PRIVATE_MICS];

		RoomState(JSONObject data) throws Exception {
			id = data.getInt("room_id");
			name = data.getString("name");
			live = "live".equals(data.getString("kind"));
			anchor = data.getLong("anchor");
			password = data.optString("password", "");
			welcome = data.optString("welcome", "");
			locked = data.optBoolean("locked");
			mics = new Mic[live ? LIVE_MICS : data.optInt("mics", 3)];
			for (int i = 0; i < mics.length; i++) {
				mics[i] = new Mic(i);
			}
			for (int i = 0; i < privateMics.length; i++) {
				privateMics[i] = new Mic(i);
			}
			if (data.optBoolean("on_air")) {
				JSONObject user = Store.get().user(anchor);
				seat(mics[0], anchor, user != null ? user.optString("guagua_name") : name, user != null ? user.optString("face") : "");
			}
			JSONArray present = data.optJSONArray("present");
			for (int i = 0; present != null && i < present.length(); i++) {
				JSONObject entry = present.getJSONObject(i);
				Session s = new Session(null);
				JSONObject user = Store.get().user(entry.getLong("uid"));
				s.uid = entry.getLong("uid");
				s.name = user.optString("guagua_name");
				s.city = user.optString("province");
				s.face = user.optString("face");
				s.enterTime = System.currentTimeMillis();
				s.room = this;
				sessions.add(s);
				if (entry.has("mic")) {
					seat(mics[entry.getInt("mic")], s.uid, s.name, s.face);
				} else if (entry.has("private_mic")) {
					seat(privateMics[entry.getInt("private_mic")], s.uid, s.name, s.face);
				}
			}
		}

		/** Who broadcasts on a mic uses the channels the app's LiveRoomManager.createUploadChannelID gives. */
		void seat(Mic mic, long uid, String nick, String face) {
			mic.speaker = uid;
			mic.nick = nick;
			mic.face = face;
			mic.audio = id * 100 + mic.index * 2;
			mic.video = mic.audio + 1;
			mic.since = System.currentTimeMillis();
			mic.takings = 0;
		}

		int state() {
			return locked ? 1 : 0;
		}

		int micCount() {
			return mics.length;
		}

		int userCount() {
			return sessions.size();
		}

		Session session(long uid) {
			for (Session s : sessions) {
				if (s.uid == uid) {
					return s;
				}
			}
			return null;
		}

		Mic micOf(long uid) {
			for (Mic mic : mics) {
				if (mic.speaker == uid) {
					return mic;
				}
			}
			return null;
		}

		void sendAll(ByteBuffer packet) {
			for (Session s : new ArrayList<Session>(sessions)) {
				s.send(packet);
			}
		}

		/** 1 admin of the site, 6 this room's anchor, 2 a manager the anchor named, 0 anyone else. */
		int managerLevel(long uid) {
			JSONObject user = Store.get().user(uid);
			if (user != null && user.optInt("isAdmin") == 1) {
				return 7;
			}
			return uid == anchor ? 6 : managers.contains(uid) ? 2 : 0;
		}

		/** The PC room's user rule: 60 admin, 50 anchor, 30 manager. */
		int rule(long uid) {
			int level = managerLevel(uid);
			return level == 7 ? 60 : level == 6 ? 50 : level == 2 ? 30 : 0;
		}

		/** Bits 0-7 anchor grade, 8-15 nobility grade, 16-23 manager level (UserGradeUtils). */
		long equip(long uid) {
			JSONObject user = Store.get().user(uid);
			if (user == null) {
				return 0;
			}
			long compere = user.optInt("isanchor") == 1 ? user.optInt("user_level") : 0;
			return compere | ((long) user.optInt("user_grade") << 8) | ((long) managerLevel(uid) << 16);
		}

		ByteBuffer mobileMicState(Mic... list) {
			ByteBuffer packet = RoomStandIn.packet(1171).writeShort(list.length);
			for (Mic mic : list) {
				packet.writeShort(mic.index).writeInt(mic.speaker > 0 ? 1 : 0).writeLong(0).writeShort(0).writeLong(mic.speaker)
						.writeGB2312String(mic.nick).writeInt(mic.audio).writeInt(mic.video).writeGB2312String(mic.face);
			}
			return packet.writeInt(id).writeByte(2);
		}

		ByteBuffer cmsAddress(int micType, int micIndex) {
			return RoomStandIn.packet(1057).writeInt(id).writeByte(micType).writeShort(micIndex)
					.writeGB2312String(RoomStandIn.HOST).writeShort(mServer.cmsPort);
		}

		/** Takes the user out of the room and tells the others; an anchor leaving the mic ends the show. */
		void leave(Session session, int leaveType, String reason) {
			if (!sessions.remove(session)) {
				return;
			}
			session.room = null;
			Mic mic = live ? micOf(session.uid) : null;
			if (mic != null) {
				long liveMillis = System.currentTimeMillis() - mic.since;
				mic.speaker = 0;
				mic.nick = "";
				mic.face = "";
				ByteBuffer offMic = RoomStandIn.packet(1011).writeLong(session.uid).writeLong(0).writeByte(5)
						.writeInt((2 << 16) | mic.index).writeByte(1).writeGB2312String("").writeByte(0).writeLong(liveMillis)
						.writeFloat((float) mic.takings);
				// the anchor who logged out hears it too: the end of the show with its takings
				session.send(offMic);
				sendAll(offMic);
				sendAll(mobileMicState(mic));
			}
			sendAll(RoomStandIn.packet(1006).writeInt(id).writeLong(session.uid).writeByte(leaveType).writeGB2312String(reason)
					.writeGB2312String("").writeInt(0).writeLong(anchor));
		}
	}

	class Session extends RoomStandIn.Conn {
		long uid;
		String name = "";
		String city = "";
		String face = "";
		int state;
		int key;
		int flowers = FREE_FLOWERS;
		boolean publish;
		long enterTime;
		RoomState room;

		Session(Socket socket) throws IOException {
			super(socket, RoomStandIn.codec(PackConstants.CAS_LOGIN_KEY));
		}

		private ByteBuffer user(ByteBuffer packet) {
			return packet.writeLong(uid).writeGB2312String(name).writeShort(0).writeByte(room.rule(uid)).writeInt(state)
					.writeLong(room.equip(uid)).writeShort(0).writeLong(room.equip(uid));
		}

		private double money(JSONObject user) {
			return user.optDouble("money", 0);
		}

		@Override
		void handle(int type, ByteBuffer p) throws Exception {
			if (type == PackConstants.CAS_LOGIN_ROOM_RQ) {
				login(p.readLong(), p.readInt(), ByteBuffer.readGB2312String(p), ByteBuffer.readGB2312String(p),
						ByteBuffer.readGB2312String(p), p.readByte() == 1, ByteBuffer.readGB2312String(p), ByteBuffer.readGB2312String(p));
				return;
			}
			if (type == PackConstants.CAS_LOGOUT_ROOM_RQ) {
				if (room != null) {
					room.leave(this, 0, "");
				}
				return;
			}
			if (room == null) {
				return;
			}
			p.readInt();
			long sender = p.readLong();
			switch (type) {
				case PackConstants.CAS_PACKAGE_PRESENT_RQ:
					packagePresent(p.readLong(), p.readInt(), p.readInt(), p.readInt());
					break;
				case PackConstants.CAS_MANAGER_ON_USER_V4_RQ:
					long manager = p.readLong();
					managerV4(manager, p.readLong(), p.readByte(), p.readInt(), ByteBuffer.readGB2312String(p));
					break;
				case PackConstants.CAS_KEEP_LIVE_RQ:
					send(RoomStandIn.packet(1035).writeInt(room.id).writeLong(uid).writeInt(key));
					break;
				case PackConstants.CAS_MESSAGE_RQ:
					message(p.readLong(), p.readByte() == 1, p.readInt(), p.readShort(), p.readInt(), ByteBuffer.readGB18030String(p),
							ByteBuffer.readGB18030String(p));
					break;
				case PackConstants.CAS_PRESENT_GOODS_RQ:
					present(p.readLong(), ByteBuffer.readGB2312String(p), p.readInt(), p.readInt(), p.readInt());
					break;
				case PackConstants.CAS_ASK_ACTION_RQ:
					askAction(p.readLong(), p.readByte(), p.readInt());
					break;
				case PackConstants.CAS_LIVE_BROADCAST_RQ:
					liveBroadcast(p.readShort(), p.readLong(), ByteBuffer.readGB2312String(p));
					break;
				case PackConstants.CAS_SHARE_VIDEO_RQ:
					room.sendAll(RoomStandIn.packet(1178).writeLong(uid).writeLong(p.readLong()));
					break;
				case PackConstants.CAS_MANAGER_ON_USER_RQ:
					managerPc(p.readLong(), p.readByte(), p.readInt(), ByteBuffer.readGB2312String(p));
					break;
				case PackConstants.CAS_USER_STATE_RQ:
					state = p.readInt();
					room.sendAll(RoomStandIn.packet(1015).writeInt(room.id).writeLong(uid).writeInt(0).writeInt(state));
					break;
				case PackConstants.CAS_MIC_USER_CHANGE_RQ:
					micUserChange(p.readShort(), p.readInt(), p.readInt());
					break;
				case PackConstants.CAS_CMS_ADDRESS_RQ:
					long speaker = p.readLong();
					int micType = p.readByte();
					int micIndex = p.readShort();
					if (p.readByte() == 1) {
						if (!room.live && micType == 2) {
							privateMicShow(speaker, micIndex);
						}
						send(room.cmsAddress(micType, micIndex));
					}
					break;
				case PackConstants.CAS_DEPLETE_GOODS_RQ:
					barrage(p.readByte(), p.readByte(), p.readInt(), p.readInt(), ByteBuffer.readGB18030String(p), p.readLong());
					break;
				case PackConstants.CAS_SEND_BUGLE_RQ:
					bugle(ByteBuffer.readGB2312String(p), p.readByte(), p.readByte(), p.readByte(), p.readByte(), p.readLong(),
							ByteBuffer.readGB2312String(p), ByteBuffer.readGB2312String(p), ByteBuffer.readGB2312String(p),
							p.readShort(), p.readShort(), p.readInt(), p.readInt());
					break;
				case PackConstants.CAS_ROOM_MOBILE_ON_MIC_INFO_RQ:
					mobileOnMicInfo(sender, p.readLong(), ByteBuffer.readGB2312String(p), p.readInt());
					break;
				default:
					break;
			}
		}

		private ByteBuffer loginReply(long userId, int roomId, int result, String error, byte[] sessionKey, RoomState r) {
			ByteBuffer reply = RoomStandIn.packet(1002).writeLong(userId).writeInt(roomId).writeByte(result)
					.writeGB2312String(error).writeInt(key).writeShort(sessionKey.length).write(sessionKey)
					.writeShort(r != null ? r.maxUsers : 0).writeInt(0).writeInt(r != null ? (r.state() | 1 << 5) : 0).writeInt(0)
					.writeByte(r != null ? r.micCount() : 0).writeByte(r != null ? r.micCount() : 0);
			if (r != null && !r.live) {
				reply.writeGB2312String(RoomStandIn.HOST).writeShort(mServer.cmsPort);
			} else {
				reply.writeGB2312String("").writeShort(0);
			}
			return reply.writeLong(0).writeGB2312String("");
		}

		private void login(long userId, int roomId, String nick, String token, String password, boolean wantPublish,
				String userCity, String userFace) throws Exception {
			RoomState r = room(roomId);
			JSONObject user = Store.get().user(userId);
			String error = null;
			int result = 0;
			if (r == null) {
				error = "房间不存在";
			} else if (user == null || token.isEmpty() || !token.equals(user.optString("meck"))) {
				error = "登录已失效，请重新登录";
			} else if (user.optInt("accountStatus") != 0) {
				result = 11;
				error = "您的账号已被封禁";
			} else if (r.kicked.contains(userId)) {
				result = 2;
				error = "您已被管理员踢出该房间";
			} else if (r.locked) {
				error = "房间已锁定";
			} else if (!r.password.isEmpty() && !r.password.equals(password)) {
				error = "房间密码不正确";
			}
			byte[] sessionKey = new byte[16];
			mRandom.nextBytes(sessionKey);
			key = mRandom.nextInt(Integer.MAX_VALUE);
			if (error != null) {
				send(loginReply(userId, roomId, result, error, sessionKey, null));
				codec = RoomStandIn.codec(sessionKey);
				return;
			}
			if (room != null) {
				room.leave(this, 0, "");
			}
			Session old = r.session(userId);
			if (old != null) {
				r.sessions.remove(old);
				old.room = null;
			}
			uid = userId;
			name = user.optString("guagua_name", nick);
			city = userCity;
			face = userFace;
			state = 0;
			publish = wantPublish;
			enterTime = System.currentTimeMillis();
			room = r;
			r.sessions.add(this);
			send(loginReply(userId, roomId, 1, "", sessionKey, r));
			codec = RoomStandIn.codec(sessionKey);

			byte[] roomName = r.name.getBytes("GB2312");
			byte[] welcome = r.welcome.getBytes("GB2312");
			send(RoomStandIn.packet(1016).writeByte(2).writeShort(2).writeShort(roomName.length).write(roomName)
					.writeShort(3).writeShort(welcome.length).write(welcome));
			ByteBuffer list = RoomStandIn.packet(1226).writeInt(r.id).writeShort(r.sessions.size());
			for (Session s : r.sessions) {
				s.user(list).writeInt(0).writeLong(s.enterTime / 1000).writeGB2312String(s.city).writeGB2312String(s.face)
						.writeLong(Store.get().user(s.uid).optInt("user_grade"));
			}
			send(list);
			r.sendAll(RoomStandIn.packet(1005).writeInt(r.id).writeLong(uid).writeGB2312String(name).writeShort(0)
					.writeByte(r.rule(uid)).writeInt(state).writeLong(r.equip(uid)).writeShort(0).writeGB2312String("")
					.writeLong(r.equip(uid)).writeGB2312String(city).writeGB2312String(face).writeLong(0)
					.writeLong(user.optInt("user_grade")));
			if (r.live) {
				send(r.mobileMicState(r.mics));
				if (publish) {
					if (uid == r.anchor) {
						send(r.cmsAddress(2, 0));
						send(RoomStandIn.packet(1028).writeInt(r.id).writeLong(uid).writeByte(0).writeInt(0).writeInt(0)
								.writeGB2312String(""));
					} else {
						send(RoomStandIn.packet(1028).writeInt(r.id).writeLong(uid).writeByte(0).writeInt(0).writeInt(-1)
								.writeGB2312String("您不是该直播间的主播"));
					}
				}
				send(mediaConfig(r.id, 2, 30));
			} else {
				ByteBuffer micState = RoomStandIn.packet(1025).writeShort(r.mics.length);
				for (Mic mic : r.mics) {
					micState.writeShort(mic.index).writeInt(mic.speaker > 0 ? 1 : 0).writeLong(0).writeShort(0)
							.writeLong(mic.speaker).writeInt(mic.audio).writeInt(mic.video);
				}
				send(micState.writeInt(r.id).writeByte(0));
				ByteBuffer privateState = RoomStandIn.packet(1163).writeShort(r.privateMics.length);
				for (Mic mic : r.privateMics) {
					privateState.writeShort(mic.index).writeInt(0).writeLong(0).writeShort(0).writeLong(mic.speaker)
							.writeGB2312String(mic.nick).writeInt(mic.audio).writeInt(mic.video);
				}
				send(privateState.writeInt(r.id).writeByte(2));
				send(mediaConfig(r.id, 0, r.micCount()));
				send(mediaConfig(r.id, 2, 15));
				// the room is entered: a command result that asks for nothing
				send(RoomStandIn.packet(1028).writeInt(r.id).writeLong(uid).writeByte(0).writeInt(0).writeInt(0)
						.writeGB2312String(""));
			}
			if (r.live && !publish) {
				// the entry is done: a viewer, who takes no mic, gets no mic index (the screens wait for this
				// before showing horns and runway news)
				send(RoomStandIn.packet(1028).writeInt(r.id).writeLong(uid).writeByte(0).writeInt(0).writeInt(-1)
						.writeGB2312String(""));
			}
		}

		/** Audio: AAC 44.1 kHz mono 16 bit; video: H.264 360x640 15 fps. */
		private ByteBuffer mediaConfig(int roomId, int micType, int micCount) {
			return RoomStandIn.packet(1009).writeInt(roomId).writeByte(1).writeInt(44100).writeShort(1).writeShort(16)
					.writeShort(64).writeShort(20).writeByte(1).writeByte(1).writeShort(360).writeShort(640).writeShort(0)
					.writeShort(15).writeByte(3).writeByte(micType).writeByte(micCount);
		}

		private ByteBuffer askActionRs(long dst, int opt, int param, int result, String describe) {
			return RoomStandIn.packet(1030).writeInt(room.id).writeLong(uid).writeInt(key).writeLong(dst).writeByte(opt)
					.writeInt(param).writeInt(result).writeGB2312String(describe);
		}

		private void message(long dst, boolean isPrivate, int color, short size, int effects, String font, String text)
				throws Exception {
			if ((state & STATE_FORBID_TEXT) != 0) {
				send(askActionRs(0, 0, 0, 0, "您已被禁言，不能发言"));
				return;
			}
			long to = dst > 0 ? dst : 0;
			byte[] bytes = text.getBytes(java.nio.charset.Charset.forName("GB18030"));
			ByteBuffer packet = RoomStandIn.packet(1007).writeInt(room.id).writeLong(uid).writeInt(key).writeLong(to)
					.writeByte(isPrivate ? 1 : 0).writeShort(0).writeShort(bytes.length).writeInt(color).writeShort(size)
					.writeInt(effects).writeGB18030String(font).writeGB18030String(text);
			if (isPrivate) {
				Session target = room.session(to);
				if (target != null) {
					target.send(packet);
				} else {
					// kept for the receiver's getofflinemsg.do (ImApi)
					Store.get().array("im-offline.json").put(new JSONObject().put("sender_id", uid).put("receiver_id", to)
							.put("content", text).put("time", System.currentTimeMillis()));
				}
				send(packet);
			} else {
				room.sendAll(packet);
			}
		}

		/** The gift of sdk-gifts.json with this base goods id, or null. */
		private JSONObject gift(int baseGoodsId) {
			try {
				JSONArray gifts = Store.get().object("sdk-gifts.json").getJSONArray("list");
				for (int i = 0; i < gifts.length(); i++) {
					JSONObject gift = gifts.getJSONObject(i);
					if (String.valueOf(baseGoodsId).equals(gift.optString("base_goods_id"))) {
						return gift;
					}
				}
			} catch (Exception e) {
				LogUtils.w("CasStandIn", "no gift list: " + e.getMessage());
			}
			return null;
		}

		private void present(long recv, String recvName, int goodsId, int baseGoodsId, int count) throws Exception {
			JSONObject sender = Store.get().user(uid);
			JSONObject receiver = Store.get().user(recv);
			JSONObject data = gift(baseGoodsId);
			int price = data != null ? data.optInt("price") : -1;
			boolean world = data != null && data.optBoolean("world");
			String error = null;
			if (price < 0 || count <= 0) {
				error = "礼物不存在";
			} else if (receiver == null) {
				error = "收礼用户不存在";
			} else if (money(sender) < (double) price * count) {
				error = "余额不足，请充值";
			}
			if (error != null) {
				if (world) {
					// the app reads every 1066 as a refusal (its describe shown, or the recharge offer)
					send(RoomStandIn.packet(1066).writeInt(room.id).writeInt(key).writeLong(uid).writeByte(0).writeLong(recv)
							.writeGB2312String(recvName).writeInt(goodsId).writeInt(baseGoodsId).writeInt(count).writeInt(0)
							.writeInt(0).writeByte(0).writeGB2312String(error).writeFloat(0).writeFloat(0));
				} else {
					send(RoomStandIn.packet(1046).writeInt(room.id).writeLong(uid).writeInt(0).writeLong(recv).writeByte(0)
							.writeInt(goodsId).writeInt(baseGoodsId).writeInt(count).writeByte(0).writeGB2312String(error));
				}
				return;
			}
			double cost = (double) price * count;
			sender.put("money", money(sender) - cost);
			receiver.put("beans", receiver.optDouble("beans", 0) + cost);
			Mic onMic = room.live ? room.micOf(recv) : null;
			if (onMic != null) {
				onMic.takings += cost;
			}
			String recvNick = receiver.optString("guagua_name", recvName);
			if (world) {
				// to the room: both users (station 0), the gift, the count, the beans the receiver got
				room.sendAll(RoomStandIn.packet(1067).writeInt(room.id).writeByte(0).writeLong(uid).writeGB2312String(name)
						.writeByte(0).writeLong(recv).writeGB2312String(recvNick).writeInt(goodsId).writeInt(baseGoodsId)
						.writeInt(count).writeGB2312String("").writeInt(0).writeInt(0).writeInt(0).writeInt(count)
						.writeFloat((float) cost).writeFloat(0));
				mServer.cqs.addWorldGift(room.id, room.name, uid, name, room.equip(uid), recv, recvNick, room.equip(recv), goodsId,
						baseGoodsId, count);
				return;
			}
			// a PC room's client reads the gift as 1174, a live room's as 1217 (1174 and more)
			ByteBuffer gift = RoomStandIn.packet(room.live ? 1217 : 1174).writeInt(room.id).writeLong(uid).writeGB2312String(name)
					.writeByte(room.rule(uid)).writeInt(state).writeLong(room.equip(uid)).writeLong(recv).writeGB2312String(recvNick)
					.writeByte(room.rule(recv)).writeInt(0).writeLong(room.equip(recv)).writeInt(goodsId).writeInt(baseGoodsId)
					.writeInt(count).writeGB2312String("").writeInt(count);
			if (room.live) {
				// the receiver's balance after the gift goes with the money id the app reads (1915)
				gift.writeShort(0).writeShort(0).writeInt(0).writeDouble(money(sender)).writeInt(1915)
						.writeDouble(receiver.optDouble("beans", 0));
			}
			room.sendAll(gift);
			if (cost >= RUNWAY_VALUE) {
				mServer.cqs.addRunway(room.id, room.name, uid, name, recv, recvNick, goodsId, baseGoodsId, count);
			}
		}

		/** A gift from the sender's package ("package" of users.json): count of it are taken out. */
		private void packagePresent(long recv, int goodsId, int baseGoodsId, int count) throws Exception {
			JSONObject receiver = Store.get().user(recv);
			String recvNick = receiver != null ? receiver.optString("guagua_name") : "";
			JSONObject held = null;
			JSONArray items = Store.get().user(uid).optJSONArray("package");
			for (int i = 0; items != null && i < items.length(); i++) {
				if (items.optJSONObject(i).optString("goodsid").equals(String.valueOf(goodsId))) {
					held = items.optJSONObject(i);
				}
			}
			String error = receiver == null ? "收礼用户不存在"
					: count <= 0 || held == null || held.optInt("goodsnum") < count ? "背包中的礼物不足" : null;
			if (error == null) {
				held.put("goodsnum", held.optInt("goodsnum") - count);
			}
			ByteBuffer packet = RoomStandIn.packet(20001).writeInt(0).writeInt(room.id).writeInt(key).writeLong(uid).writeLong(recv)
					.writeLong(System.currentTimeMillis()).writeInt(baseGoodsId).writeInt(goodsId).writeInt(error == null ? count : 0)
					.writeInt(count).writeByte(error == null ? 1 : 0).writeGB2312String(error == null ? "" : error)
					.writeLong(room.equip(uid)).writeLong(room.equip(uid)).writeLong(room.equip(recv)).writeLong(room.equip(recv))
					.writeByte(room.rule(uid)).writeByte(room.rule(recv)).writeInt(state).writeInt(0)
					.writeGB2312String(room.name).writeGB2312String(recvNick).writeGB2312String(name);
			if (error == null) {
				room.sendAll(packet);
			} else {
				send(packet);
			}
		}

		private void askAction(long dst, int opt, int param) {
			if (opt == 17) {
				send(askActionRs(dst, 17, flowers, 1, ""));
			} else if (opt == 18) {
				if (param > 0 && param <= flowers) {
					flowers -= param;
					send(askActionRs(dst, 18, param, 1, ""));
					send(askActionRs(0, 17, flowers, 1, ""));
					// to the room: who gave whom how many (1183: the 1029 fields, both users, three extras)
					ByteBuffer notice = RoomStandIn.packet(1183).writeInt(room.id).writeLong(uid).writeInt(key).writeLong(dst)
							.writeByte(18).writeInt(param);
					user(notice).writeLong(enterTime / 1000);
					Session target = room.session(dst);
					if (target != null) {
						target.user(notice).writeLong(target.enterTime / 1000);
					} else {
						JSONObject user = Store.get().user(dst);
						notice.writeLong(dst).writeGB2312String(user != null ? user.optString("guagua_name") : "").writeShort(0)
								.writeByte(room.rule(dst)).writeInt(0).writeLong(room.equip(dst)).writeShort(0)
								.writeLong(room.equip(dst)).writeLong(0);
					}
					room.sendAll(notice.writeLong(0).writeInt(0).writeInt(0));
				} else {
					send(askActionRs(dst, 18, 0, 0, "鲜花不足"));
				}
			}
		}

		/** PC room: whether the private mic asked for shows its speaker (1030 opt 15; from the speaker, param 1). */
		private void privateMicShow(long speaker, int micIndex) {
			boolean on = micIndex >= 0 && micIndex < room.privateMics.length && speaker > 0
					&& room.privateMics[micIndex].speaker == speaker;
			send(RoomStandIn.packet(1030).writeInt(room.id).writeLong(speaker).writeInt(key).writeLong(uid).writeByte(15)
					.writeInt(on ? 1 : 0).writeInt(on ? 1 : 0).writeGB2312String(on ? "" : "该私麦已下麦"));
		}

		private void liveBroadcast(short opt, long dst, String dstName) {
			if (opt == 6) {
				if (room.managerLevel(uid) < 6) {
					return;
				}
				room.managers.add(dst);
			}
			room.sendAll(RoomStandIn.packet(1223).writeShort(opt).writeLong(uid).writeGB2312String(name).writeLong(dst)
					.writeGB2312String(dstName));
		}

		/** Puts the user out of the room; they may not come back while the room runs. */
		private void kick(Session target, String reason) {
			room.kicked.add(target.uid);
			room.leave(target, 1, reason);
		}

		private void managerV4(long manager, long dst, byte opt, int param, String reason) {
			Session target = room.session(dst);
			boolean allowed = manager == uid && room.managerLevel(uid) >= 2 && room.managerLevel(uid) > room.managerLevel(dst)
					&& target != null && opt >= 22 && opt <= 25;
			ByteBuffer reply = RoomStandIn.packet(1231).writeLong(uid).writeLong(dst).writeByte(opt).writeInt(param)
					.writeLong(room.id).writeByte(allowed ? 0 : 1).writeGB2312String(allowed ? reason : "您没有权限执行此操作");
			if (!allowed) {
				send(reply);
				return;
			}
			room.sendAll(reply);
			if (opt == 22) {
				target.state |= STATE_FORBID_TEXT;
				room.sendAll(RoomStandIn.packet(1015).writeInt(room.id).writeLong(dst).writeInt(0).writeInt(target.state));
			} else {
				kick(target, reason);
			}
		}

		/** PC room: 0 put out of the room, 3 forbid (param 0) or allow (param 1) text. */
		private void managerPc(long dst, byte opt, int param, String reason) {
			Session target = room.session(dst);
			boolean allowed = room.managerLevel(uid) >= 2 && room.managerLevel(uid) > room.managerLevel(dst) && target != null
					&& (opt == 0 || opt == 3);
			ByteBuffer reply = RoomStandIn.packet(1011).writeLong(uid).writeLong(dst).writeByte(opt).writeInt(param)
					.writeByte(allowed ? 1 : 0).writeGB2312String(allowed ? reason : "您没有权限执行此操作").writeByte(0)
					.writeLong(0).writeFloat(0);
			if (!allowed) {
				send(reply);
				return;
			}
			room.sendAll(reply);
			if (opt == 0) {
				kick(target, reason);
			} else {
				target.state = param == 0 ? target.state | STATE_FORBID_TEXT : target.state & ~STATE_FORBID_TEXT;
				room.sendAll(RoomStandIn.packet(1015).writeInt(room.id).writeLong(dst).writeInt(0).writeInt(target.state));
			}
		}

		/** The anchor who logged in to publish takes the mic with its channels. */
		private void micUserChange(short micIndex, int audio, int video) {
			if (!room.live || !publish || uid != room.anchor || micIndex < 0 || micIndex >= room.mics.length) {
				return;
			}
			Mic mic = room.mics[micIndex];
			room.seat(mic, uid, name, face);
			mic.audio = audio;
			mic.video = video;
			room.sendAll(room.mobileMicState(mic));
			room.sendAll(RoomStandIn.packet(1026).writeInt(room.id).writeLong(uid).writeInt(0).writeShort(micIndex).writeInt(audio)
					.writeInt(video).writeByte(2));
		}

		private void barrage(byte kind, byte scope, int baseGoodsId, int count, String text, long recv) throws Exception {
			JSONObject sender = Store.get().user(uid);
			double cost = (double) BARRAGE_PRICE * count;
			boolean paid = count > 0 && money(sender) >= cost;
			if (paid) {
				sender.put("money", money(sender) - cost);
			}
			ByteBuffer packet = RoomStandIn.packet(1170).writeInt(room.id).writeLong(uid).writeGB18030String(name).writeByte(kind)
					.writeByte(scope).writeInt(baseGoodsId).writeInt(count).writeGB18030String("宋体").writeByte(12).writeInt(0)
					.writeGB18030String(text).writeLong(room.equip(uid)).writeLong(room.equip(uid)).writeLong(recv)
					.writeLong(room.equip(recv)).writeLong(room.equip(recv)).writeInt(76).writeDouble(paid ? cost : 0)
					.writeByte(paid ? 1 : 0).writeGB18030String(paid ? "" : "余额不足，请充值");
			if (paid) {
				room.sendAll(packet);
			} else {
				send(packet);
			}
		}

		private void bugle(String text, byte kind, byte backPic, byte scope, byte repeat, long anchorUid, String anchorName,
				String anchorFace, String cmsIp, short cmsPort, short micIndex, int audio, int video) throws Exception {
			JSONObject sender = Store.get().user(uid);
			boolean paid = money(sender) >= HORN_PRICE;
			if (paid) {
				sender.put("money", money(sender) - HORN_PRICE);
				JSONObject anchorUser = Store.get().user(anchorUid);
				mServer.cqs.addHorn(uid, name, room.id, kind, backPic, scope, repeat, text, anchorUid, anchorName, anchorFace,
						uid == room.anchor, anchorUser != null ? anchorUser.optInt("user_level") : 0,
						sender.optInt("user_grade"), cmsIp, cmsPort, micIndex, audio, video);
			}
			send(RoomStandIn.packet(1049).writeLong(uid).writeInt(room.id).writeByte(paid ? 1 : 0).writeFloat(paid ? HORN_PRICE : 0)
					.writeGB2312String(paid ? "" : "余额不足，请充值"));
		}

		/** Where the anchor recv is live (1229), for the "transmit" to that room. */
		private void mobileOnMicInfo(long recv, long senderUid, String senderNick, int baseGoodsId) {
			for (RoomState r : mRooms.values()) {
				Mic mic = r.live ? r.micOf(recv) : null;
				if (mic != null) {
					JSONObject anchorUser = Store.get().user(recv);
					send(RoomStandIn.packet(1229).writeInt(r.id).writeGB2312String(r.name).writeLong(recv).writeGB2312String(mic.nick)
							.writeLong(mic.since / 1000).writeInt(r.userCount()).writeByte(0).writeByte(mic.index).writeByte(2)
							.writeGB2312String(RoomStandIn.HOST).writeShort(mServer.cmsPort).writeInt(mic.audio).writeInt(mic.video)
							.writeLong(System.currentTimeMillis() / 1000).writeGB2312String(anchorUser != null ? anchorUser.optString("province") : "")
							.writeInt(anchorUser != null ? anchorUser.optInt("user_level") : 0).writeShort(0).writeGB2312String(mic.face)
							.writeLong(senderUid).writeGB2312String(senderNick).writeInt(baseGoodsId));
					return;
				}
			}
		}

		@Override
		void ended() {
			if (room != null) {
				room.leave(this, 0, "");
			}
		}
	}
}
