/*
 * Static helpers over the local chat database. They cover user-info rows, one-way relationship
 * rows keyed by self and user id, the current chat list, and messages between two users. Every
 * call goes through find, count, save and delete on the entity classes or through BaseDatabaseDAO
 * helpers, with numeric ids passed as string query arguments.
 */
package com.eldanex.commerce.sdk.room.im;

import com.eldanex.commerce.lib.db.BaseDatabaseDAO;

import java.util.List;

public class MSGDAO extends BaseDatabaseDAO{


    /**
     * Matches on the uid column and returns the first row, or null when there is none. Any further
     * rows with the same uid are ignored.
     */
    public static LiveUserInfo loadUserInfo(long userID){
        List<LiveUserInfo> liverInfoList= LiveUserInfo.find(LiveUserInfo.class,"uid = ?",String.valueOf(userID));
        if(liverInfoList!=null&&liverInfoList.size()>0){
            return liverInfoList.get(0);
        }
        return null;
    }
    /**
     * Looks up by the row's primary key, not by uid.
     */
    public static LiveUserInfo loadUserInfoByID(long id){
        return LiveUserInfo.findById(LiveUserInfo.class,id);
    }

    public static long addOrUpdataLiveUserInfo(LiveUserInfo liveUserInfo){
        return updateEntry(liveUserInfo);

    }


    /**
     * True only when exactly one matching row exists, so both zero rows and duplicate rows give
     * false. The query is the same one isFriendShip uses.
     */
    public static boolean getUserRelationShip(long selfID,long userID){
        return RelationShip.count(RelationShip.class,"self_id=? and user_id=?",new String[]{String.valueOf(selfID),String.valueOf(userID)})==1;
    }

    public static NowChatList findNowChatListItem(long selfID,long userID){
        return findOnlyByQuery(NowChatList.class,"self_id=? and user_id=?",String.valueOf(selfID),String.valueOf(userID));
    }
    /**
     * Matches only one direction, messages sent by ID to userID.
     */
    public static List<MSG> loadMSGT(long ID,String userID){
        return MSG.find(MSG.class,"sender = ? and receiver = ?",String.valueOf(ID),userID);
    }
    /**
     * Matches both directions between the two users and orders the rows by the date column.
     */
    public static List<MSG> loadMSG(LiveUserInfo self,LiveUserInfo user){
        return findListByLimit(MSG.class,"((sender=? and receiver=?) or (sender=? and receiver=?))",new String[]{self.getStringIDValue(),user.getStringIDValue(),user.getStringIDValue(),self.getStringIDValue()},"","date","");
    }
    public static void addUserRelationShip(long selfID,long userID){
        RelationShip relationShip=new RelationShip();
        relationShip.selfId=selfID;
        relationShip.userId=userID;
        // The existence check keeps a pair that is already stored once from being saved again.
        if(!isFriendShip(selfID,userID)){
            RelationShip.save(relationShip);
        }
    }
    public static boolean isFriendShip(long selfID,long userID){
        return RelationShip.count(RelationShip.class,"self_id=? and user_id=?",new String[]{String.valueOf(selfID),String.valueOf(userID)})==1;
    }
    public static void deleteRelationShip(long selfID,long userID){
        RelationShip relationShip=findOnlyByQuery(RelationShip.class,"self_id = ? and user_id = ?",String.valueOf(selfID),String.valueOf(userID));
        if(relationShip!=null){
            relationShip.delete();
        }
    }

    public static void deleteAllMSG(LiveUserInfo self,LiveUserInfo user){
        // Removes the whole conversation in both directions between the two users.
        deleteAll(MSG.class,"((sender=? and receiver=?) or (sender=? and receiver=?))",self.getStringIDValue(),user.getStringIDValue(),user.getStringIDValue(),self.getStringIDValue());
    }

    public static List<NowChatList> loadChatList(LiveUserInfo self){
        // Filters on self_id alone, using the uid field of self, so every chat-list row owned by
        // that user is returned.
        return LiveUserInfo.find(NowChatList.class,"self_id=?",String.valueOf(self.uid));
    }
}
