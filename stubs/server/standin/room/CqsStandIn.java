/*
 * Stand-in for CQS, the room query server (see RoomStandIn): 4005 is answered with 4023, the CAS
 * address of each room asked for; 4008 polls with the gift runway (kind 0: 4010), world gifts
 * (kind 10: 4024, a gift marked "world" given in any room, with its world gift id) and horns
 * (kind 18: 4211) the CAS stand-in recorded after the client's last id (all ids rise together).
 * 6001 opens the logic server session, and a second session of the same account puts the first
 * one off (6003).
 */
package standin.room;

import com.eldanex.commerce.sdk.cmdHandler.pack.PackConstants;
import com.eldanex.commerce.sdk.cmdHandler.utils.ByteBuffer;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

class CqsStandIn {
	/** Items older than this are not handed to a client that has seen none yet. */
	private static final long NEWS_TIME = 60 * 1000;
	private static final short RLSP_LOGIN_RQ = com.eldanex.commerce.sdk.room.pack.PackConstants.RLSP_LOGIN_RQ;
	private static final short RLSP_SVR_FORCE_DISCONNECT = com.eldanex.commerce.sdk.room.pack.PackConstants.RLSP_SVR_FORCE_DISCONNECT;

	private final RoomStandIn mServer;
	/** Big gifts (4010), world gifts (4024) and horns (4211), each with its id and time. */
	private final List<News> mRunway = new ArrayList<News>();
	private final List<News> mWorldGifts = new ArrayList<News>();
	private final List<News> mHorns = new ArrayList<News>();
	private final List<Client> mLogicSessions = new ArrayList<Client>();
	private int mLastNewsId;

	CqsStandIn(RoomStandIn server) {
		mServer = server;
	}

	private static class News {
		final int id;
		final long time = System.currentTimeMillis();
		final ByteBuffer packet;

		News(int id, ByteBuffer packet) {
			this.id = id;
			this.packet = packet;
		}
	}

	/** A gift worth a place on every room's runway (4010). */
	void addRunway(int roomId, String roomName, long sendUid, String sendNick, long recvUid, String recvNick, int goodsId,
			int baseGoodsId, int count) {
		int id = ++mLastNewsId;
		ByteBuffer packet = RoomStandIn.packet(4010).writeInt(roomId).writeGB2312String(roomName).writeLong(sendUid)
				.writeGB2312String(sendNick).writeLong(recvUid).writeGB2312String(recvNick).writeInt(goodsId)
				.writeInt(baseGoodsId).writeInt(count).writeLong(System.currentTimeMillis() / 1000).writeInt(id).writeInt(0)
				.writeLong(0).writeLong(0).writeLong(0).writeLong(0).writeLong(0).writeGB2312String("");
		mRunway.add(new News(id, packet));
	}

	/** A world gift to every room (4024): both users on station 0, the gift, the time and its world gift id. */
	void addWorldGift(int roomId, String roomName, long sendUid, String sendNick, long sendEquip, long recvUid, String recvNick,
			long recvEquip, int goodsId, int baseGoodsId, int count) {
		int id = ++mLastNewsId;
		ByteBuffer packet = RoomStandIn.packet(4024).writeInt(roomId).writeGB2312String(roomName).writeByte(0)
				.writeGB2312String("").writeByte(0).writeGB2312String("").writeLong(sendUid).writeGB2312String(sendNick)
				.writeByte(0).writeGB2312String("").writeLong(recvUid).writeGB2312String(recvNick).writeInt(goodsId)
				.writeInt(baseGoodsId).writeInt(count).writeLong(System.currentTimeMillis() / 1000).writeLong(id).writeInt(0)
				.writeGB2312String("").writeInt(0).writeInt(0).writeLong(sendEquip).writeLong(sendEquip).writeLong(recvEquip)
				.writeLong(recvEquip);
		mWorldGifts.add(new News(id, packet));
	}

	/** A horn to every room (4211), carrying where the anchor is live. */
	void addHorn(long uid, String nick, int roomId, byte type, byte backPic, byte scope, byte repeat, String text, long anchorUid,
			String anchorName, String anchorFace, boolean isAnchor, int level, int grade, String cmsIp, short cmsPort,
			short micIndex, int audio, int video) {
		int id = ++mLastNewsId;
		ByteBuffer packet = RoomStandIn.packet(4211).writeInt(id).writeLong(uid).writeGB2312String(nick).writeInt(roomId)
				.writeByte(type).writeByte(backPic).writeByte(scope).writeByte(repeat).writeGB2312String("宋体").writeByte(12)
				.writeInt(0).writeGB2312String(text).writeLong(anchorUid).writeGB2312String(anchorName)
				.writeGB2312String(anchorFace).writeByte(isAnchor ? 1 : 0).writeInt(level).writeInt(grade)
				.writeGB2312String(cmsIp).writeShort(cmsPort).writeShort(micIndex).writeInt(audio).writeInt(video);
		mHorns.add(new News(id, packet));
	}

	class Client extends RoomStandIn.Conn {
		private long mLogicUid;

		Client(Socket socket) throws IOException {
			super(socket, RoomStandIn.codec(RoomStandIn.CQS_KEY));
		}

		@Override
		void handle(int type, ByteBuffer packet) throws Exception {
			if (type == PackConstants.CQS_ROOM_CAS_RQ) {
				int count = packet.readShort();
				List<CasStandIn.RoomState> rooms = new ArrayList<CasStandIn.RoomState>();
				for (int i = 0; i < count; i++) {
					CasStandIn.RoomState room = mServer.cas.room(packet.readInt());
					if (room != null) {
						rooms.add(room);
					}
				}
				ByteBuffer reply = RoomStandIn.packet(4023).writeLong(0).writeInt(0).writeByte(2).writeInt(0).writeInt(0)
						.writeInt(rooms.size());
				for (CasStandIn.RoomState room : rooms) {
					reply.writeInt(room.id).writeGB2312String(room.name).writeByte(0).writeInt(0).writeInt(room.state())
							.writeByte(1).writeInt(RoomStandIn.ipToInt(RoomStandIn.HOST)).writeShort(mServer.casPort)
							.writeByte(room.micCount()).writeShort(room.maxUsers).writeShort(room.userCount()).writeByte(0)
							.writeInt(0).writeInt(0).writeInt(0).writeInt(0).writeInt(0);
				}
				send(reply);
			} else if (type == PackConstants.CQS_RUN_AWAY_RQ) {
				short kind = packet.readShort();
				long lastId = packet.readLong();
						List<News> news = kind == 0 ? mRunway : kind == 10 ? mWorldGifts : kind == 18 ? mHorns : new ArrayList<News>();
				long now = System.currentTimeMillis();
				for (News item : news) {
					if (item.id > lastId && (lastId > 0 || now - item.time < NEWS_TIME)) {
						send(item.packet);
					}
				}
			} else if (type == RLSP_LOGIN_RQ) {
				mLogicUid = packet.readLong();
				for (Client other : new ArrayList<Client>(mLogicSessions)) {
					if (other.mLogicUid == mLogicUid) {
						other.send(RoomStandIn.packet(RLSP_SVR_FORCE_DISCONNECT).writeInt(1));
						mLogicSessions.remove(other);
					}
				}
				mLogicSessions.add(this);
			}
		}

		@Override
		void ended() {
			mLogicSessions.remove(this);
		}
	}
}
