/*
 * Holds the Room migration from version 90 to 91, which creates the download task, segment and
 * history tables with their indexes, then copies rows from a legacy download table into them.
 * transferLegacyDownloads first reads every legacy row into in-memory lists, then writes them
 * through the three insert helpers, each of which replaces a row that has the same key. The legacy
 * rows are deleted only after all inserts have run, and the legacy helper is closed in every case.
 */
package com.galtenor.kxqp.database

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import mapper.DownBeanMapper

import com.galtenor.kxqp.gs.multi.down.model.DownBean
import com.galtenor.kxqp.gs.multi.down.model.DownloadHistory
import com.galtenor.kxqp.gs.multi.down.model.DownloadSegment
import com.galtenor.kxqp.gs.multi.down.model.DownloadTask
import com.galtenor.kxqp.gs.util.DownInfoParser

import legacydb.LegacyDbHelper

import com.zero.support.core.AppContext

/**
 * Database migrations for the Room database.
 */
object Migrations {

    /**
     * Migration v90 -> v91: creates the download tables and moves the legacy download records into them.
     */
    @JvmField
    val MIGRATION_90_91: Migration = object : Migration(90, 91) {
        // The tables must exist before the transfer runs because the insert helpers write into
        // them; IF NOT EXISTS lets these statements run even where a table is already present.
        override fun migrate(db: SupportSQLiteDatabase) {
            // create download_tasks table
            db.execSQL("""
            CREATE TABLE IF NOT EXISTS download_tasks (
                taskId TEXT PRIMARY KEY NOT NULL,
                filePath TEXT NOT NULL,
                mainUrl TEXT NOT NULL,
                backupUrl TEXT,
                sourceType INTEGER NOT NULL DEFAULT 0,
                childType INTEGER NOT NULL DEFAULT 0,
                downloadSource TEXT,
                downloadSpecialSource INTEGER NOT NULL DEFAULT 0,
                appId INTEGER NOT NULL DEFAULT 0,
                appName TEXT,
                packageName TEXT,
                index_number INTEGER NOT NULL DEFAULT 0,
                versionCode INTEGER NOT NULL DEFAULT 0,
                isGzip INTEGER NOT NULL DEFAULT 0,
                isZip INTEGER NOT NULL DEFAULT 0,
                splitName TEXT,
                extra TEXT,
                biAppUploadInfo TEXT,
                md5 TEXT,
                sha BLOB,
                totalBytes INTEGER NOT NULL DEFAULT 0,
                downloadedBytes INTEGER NOT NULL DEFAULT 0,
                status INTEGER NOT NULL DEFAULT 0,
                subState INTEGER NOT NULL DEFAULT 0,
                speed INTEGER NOT NULL DEFAULT 0,
                retryCount INTEGER NOT NULL DEFAULT 0,
                priority INTEGER NOT NULL DEFAULT 0,
                oldMd5 TEXT,
                newMd5 TEXT,
                oldFilePath TEXT,
                patchedFilePath TEXT
            )
        """)

            // create download_segments table
            db.execSQL("""
            CREATE TABLE IF NOT EXISTS download_segments (
                id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                taskId TEXT NOT NULL,
                startByte INTEGER NOT NULL,
                endByte INTEGER NOT NULL,
                downloadedBytes INTEGER NOT NULL DEFAULT 0,
                isUsingBackup INTEGER NOT NULL DEFAULT 0,
                FOREIGN KEY(taskId) REFERENCES download_tasks(taskId) ON DELETE CASCADE
            )
        """)

            // create download_history table
            db.execSQL("""
            CREATE TABLE IF NOT EXISTS download_history (
                taskId TEXT PRIMARY KEY NOT NULL,
                sourceType INTEGER NOT NULL DEFAULT 0
            )
        """)

            // create index
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_download_tasks_taskId ON download_tasks(taskId)")
            db.execSQL("CREATE INDEX IF NOT EXISTS index_download_tasks_status ON download_tasks(status)")
            db.execSQL("CREATE INDEX IF NOT EXISTS index_download_segments_taskId ON download_segments(taskId)")



            // Run legacy data transfer
            transferLegacyDownloads(db)
        }
    }

    /**
     * Rows are keyed by taskId, so if the legacy table repeats a libname, one history row per name
     * remains, holding the last type written.
     */
    private fun insertHistory(db: SupportSQLiteDatabase, history: DownloadHistory) {
        val values = android.content.ContentValues()
        values.put("taskId", history.taskId)
        values.put("sourceType", history.sourceType)
        db.insert("download_history", 5, values) // 5 = CONFLICT_REPLACE
    }

    /**
     * Maps a task to column values. Columns it does not set, such as index_number,
     * biAppUploadInfo, oldMd5, newMd5, oldFilePath and patchedFilePath, take the table default of
     * 0 or NULL. Booleans are stored as 1 or 0 to fit the INTEGER columns, and a repeated taskId
     * overwrites the earlier row.
     */
    private fun insertTask(db: SupportSQLiteDatabase, task: DownloadTask) {
        val values = android.content.ContentValues()
        values.put("taskId", task.taskId)
        values.put("filePath", task.filePath)
        values.put("mainUrl", task.mainUrl)
        values.put("backupUrl", task.backupUrl)
        values.put("sourceType", task.sourceType)
        values.put("childType", task.childType)
        values.put("downloadSource", task.downloadSource)
        values.put("downloadSpecialSource", task.downloadSpecialSource)
        values.put("appId", task.appId)
        values.put("appName", task.appName)
        values.put("packageName", task.packageName)
        values.put("versionCode", task.versionCode)
        values.put("isGzip", if (task.isGzip) 1 else 0)
        values.put("isZip", if (task.isZip) 1 else 0)
        values.put("splitName", task.splitName)
        values.put("extra", task.extra)
        values.put("md5", task.md5)
        values.put("sha", task.sha)
        values.put("totalBytes", task.totalBytes)
        values.put("downloadedBytes", task.downloadedBytes)
        values.put("status", task.status)
        values.put("subState", task.subState)
        values.put("speed", task.speed)
        values.put("retryCount", task.retryCount)
        values.put("priority", task.priority)
        
        db.insert("download_tasks", 5, values)
    }

    /**
     * id is left out so SQLite assigns it through AUTOINCREMENT; taskId must match a row already
     * in download_tasks for the foreign key to hold.
     */
    private fun insertSegment(db: SupportSQLiteDatabase, segment: DownloadSegment) {
        val values = android.content.ContentValues()
        values.put("taskId", segment.taskId)
        values.put("startByte", segment.startByte)
        values.put("endByte", segment.endByte)
        values.put("downloadedBytes", segment.downloadedBytes)
        values.put("isUsingBackup", segment.isUsingBackup)
        
        db.insert("download_segments", 5, values)
    }

    /**
     * Reads the whole legacy table into three lists before writing anything to the Room database,
     * so use has closed the cursor before the first insert.
     */
    private fun transferLegacyDownloads(db: SupportSQLiteDatabase) {
        val tasksToInsert = ArrayList<DownloadTask>()
        val segmentsToInsert = ArrayList<DownloadSegment>()
        val historyToInsert = ArrayList<DownloadHistory>()

        // Read legacy data
        val context = AppContext.getAppContext()
        // The legacy database is opened writable because its table is cleared after the copy.
        val legacyHelper = LegacyDbHelper(context)
        val legacyDb = legacyHelper.writableDatabase
        try {
        legacyDb.query("download_pro_2", null, null, null, null, null, null).use { cursor ->
            while (cursor.moveToNext()) {
                // getColumnIndex returns -1 when a column is missing. A row is skipped without
                // libname or downloadinfo columns, while a missing type column falls back to 0.
                val libnameIdx = cursor.getColumnIndex("libname")
                if (libnameIdx == -1) continue
                val libname = cursor.getString(libnameIdx)

                val typeIdx = cursor.getColumnIndex("type")
                    val type = if (typeIdx != -1) cursor.getInt(typeIdx) else 0
                    
                    val downloadInfoIdx = cursor.getColumnIndex("downloadinfo")
                    if (downloadInfoIdx == -1) continue
                    val downloadInfo = cursor.getString(downloadInfoIdx)

                    // History is recorded for every row that reaches this point, including rows
                    // whose download info is blank or fails the segment check below, so such rows
                    // produce history but no task.
                    historyToInsert.add(DownloadHistory(libname, type))

                    if (!downloadInfo.isNullOrBlank()) {
                        val downBean = DownBean()
                        downBean.name = libname
                        downBean.type = type
                        // Parse data
                        DownInfoParser.parseInto(downloadInfo, downBean)

                        val size = downBean.size

                        val threadNum = downBean.threadNum
                        val startPos = downBean.startPos
                        val endPos = downBean.endPos

                        // A task and its segments are created only when size and thread count are
                        // positive and both position arrays hold exactly threadNum entries;
                        // otherwise the row yields history alone.
                        if (size > 0 && threadNum > 0 && startPos != null && startPos.size == threadNum && endPos != null && endPos.size == threadNum) {
                            // Split size among threads
                            val intervalSize = size / threadNum
                            for (i in 0 until threadNum) {
                                // Segment i starts at i * intervalSize and ends at the stored end
                                // position. Example: size 1000 and threadNum 4 give intervalSize
                                // 250, so segment 1 starts at 250; with endPos[1] = 499 it ends at
                                // 499. Integer division drops any remainder, so size 1003 also
                                // gives 250.
                                val segmentStartByte = i * intervalSize
                                val segmentEndByte = endPos[i]
                                
                                // A start position beyond the end marks the segment as complete,
                                // so its full length counts: with startPos[1] = 500, the result is
                                // 499 - 250 + 1 = 250 bytes. Otherwise the count is the distance
                                // from the segment start: with startPos[1] = 400, the result is
                                // 400 - 250 = 150 bytes.
                                val downloadedBytes:Long = if (startPos[i] >= segmentEndByte + 1) {
                                    segmentEndByte - segmentStartByte + 1
                                } else {
                                    startPos[i] - segmentStartByte
                                }

                                val segment = DownloadSegment(
                                    taskId = downBean.name,
                                    startByte = segmentStartByte,
                                    endByte = segmentEndByte,
                                    downloadedBytes = downloadedBytes
                                )
                                segmentsToInsert.add(segment)
                            }
                            tasksToInsert.add(DownBeanMapper.toTask(downBean))
                        }
                    }
            }
        }

        // Write to target database
                for (task in tasksToInsert) {
                    insertTask(db, task)
                }
                for (segment in segmentsToInsert) {
                    insertSegment(db, segment)
                }
                for (history in historyToInsert) {
                    insertHistory(db, history)
                }
        // Legacy rows are deleted only after every insert has run. An exception anywhere above
        // skips this delete, so the old data stays in place, and finally still closes the helper.
        legacyDb.delete("download_pro_2", null,null)
        } finally {
            legacyHelper.close()
        }

    }
    }
