/*
 * Declares the Room queries for stored circle messages. It offers a batch insert that replaces
 * rows on key conflict, newest-first reads filtered by owner rid, a ten-row page below a given id,
 * and the highest push_msgid for one owner.
 */
package com.galtenor.kxqp.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.galtenor.kxqp.bean.CircleMsgBean;

import java.util.List;

@Dao
public interface CircleMsgDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addMsgBeans(List<CircleMsgBean> msgBeans);

    @Query("select * from game_circle_msg where msg_owner_rid like :rid order by id desc limit 10")
    List<CircleMsgBean> getTopTenMsg(int rid);

    @Query("select * from game_circle_msg where msg_owner_rid like :rid order by id desc limit :limit")
    List<CircleMsgBean> getTopNewMsg(int rid,int limit);

    /**
     * Candidate rows are picked by id but returned sorted by push_msgid.
     */
    @Query("select * from game_circle_msg where id < :id and msg_owner_rid like :rid order by push_msgid desc limit 10")
    List<CircleMsgBean> getMsgPages(long id,int rid);
    @Query("select push_msgid from game_circle_msg where msg_owner_rid like :rid order by push_msgid desc limit 1")
    long getTopMsgPushId(int rid);
}
