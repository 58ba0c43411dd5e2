/*
 * Room access to the trans2pc_game and trans2pc_file tables. Games are inserted or updated as
 * lists and files singly or as lists. Games of one gameType are read back together with their
 * files. Both tables can be emptied and counted separately.
 */
package com.galtenor.kxqp.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

import com.galtenor.kxqp.pc.bean.Trans2PCFileBean
import com.galtenor.kxqp.pc.bean.Trans2PCGameBean
import com.galtenor.kxqp.pc.bean.Trans2PCGameWithFiles

@Dao
interface Trans2PCDao {

    /**
     * Under IGNORE, games that clash are skipped and get -1 at their index in the returned array.
     * Callers can use that to pick the ones to pass to updateGames.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertGames(games: List<Trans2PCGameBean>): LongArray

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateGames(games: List<Trans2PCGameBean>)

    @Insert
    fun insertFiles(files: List<Trans2PCFileBean>)

    @Insert
    fun insertFile(file: Trans2PCFileBean)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateFiles(files: List<Trans2PCFileBean>)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateFile(bean: Trans2PCFileBean)

    @Transaction
    @Query("SELECT * FROM trans2pc_game WHERE gameType = :gameType")
    fun getGamesWithFiles(gameType: Int): List<Trans2PCGameWithFiles>

    @Query("SELECT COUNT(*) FROM trans2pc_game")
    fun count(): Int

    /**
     * This deletes only files. Games are cleared separately through deleteAllGames.
     */
    @Query("DELETE FROM trans2pc_file")
    fun deleteAllFiles()

    @Query("DELETE FROM trans2pc_game")
    fun deleteAllGames()
}
