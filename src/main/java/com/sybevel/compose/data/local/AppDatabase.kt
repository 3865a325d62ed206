/*
 * Provides the app's Room database holding the download_tasks table. getInstance hands out one
 * database per application context, built under a lock. AppDatabase_Impl is the concrete class
 * Room instantiates. It supplies a lazily created DownloadDao and an invalidation tracker on the
 * one table. Its open delegate creates and drops the table, starts invalidation tracking on every
 * open, and checks that the table has every column in DownloadDao.COLUMNS.
 */
package com.sybevel.compose.data.local

import android.content.Context
import androidx.room.InvalidationTracker
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.RoomOpenDelegateMarker
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import app.core.DownloadDao

/** The app's Room database: the download tasks of the offline cache. */
abstract class AppDatabase : RoomDatabase() {
    abstract fun downloadDao(): DownloadDao

    companion object {
        /**
         * The context is stored with the database so that a call with a different application
         * context builds a new one instead of reusing it.
         */
        @Volatile private var instance: Pair<Context, AppDatabase>? = null

        /** One database per application. */
        fun getInstance(context: Context): AppDatabase = synchronized(this) {
            val app = context.applicationContext
            // This uses an identity comparison. If the cached pair belongs to another application
            // context, a new database is built and replaces the cached pair.
            instance?.takeIf { it.first === app }?.second
                ?: Room.databaseBuilder(app, AppDatabase::class.java, "sybevel_app.db").build().also { instance = app to it }
        }
    }
}

/**
 * What Room's compiler generates for [AppDatabase] (the build runs no annotation processor); Room
 * finds it by this name.
 */
@Suppress("ClassName")
class AppDatabase_Impl : AppDatabase() {
    /**
     * The DAO is created on the first downloadDao call and reused after that.
     */
    private val dao by lazy { DownloadDao(this) }

    override fun downloadDao(): DownloadDao = dao

    override fun createInvalidationTracker(): InvalidationTracker = InvalidationTracker(this, TABLE)

    override fun clearAllTables() = performClear(false, TABLE)

    /**
     * This is schema version 1. IDENTITY is passed as both the identity hash and the legacy hash,
     * which Room compares with the hash stored in the database file.
     */
    override fun createOpenDelegate(): RoomOpenDelegateMarker = object : RoomOpenDelegate(1, IDENTITY, IDENTITY) {
        override fun createAllTables(connection: SQLiteConnection) {
            connection.execSQL(CREATE_TABLE)
        }

        override fun dropAllTables(connection: SQLiteConnection) {
            connection.execSQL("DROP TABLE IF EXISTS `$TABLE`")
        }

        override fun onCreate(connection: SQLiteConnection) {}

        override fun onOpen(connection: SQLiteConnection) {
            // This runs on each open so that observers of download_tasks are told about changes.
            internalInitInvalidationTracker(connection)
        }

        override fun onPreMigrate(connection: SQLiteConnection) {}

        override fun onPostMigrate(connection: SQLiteConnection) {}

        /** The table must hold every column the DAO reads. */
        override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
            val found = connection.prepare("PRAGMA table_info(`$TABLE`)").use { statement ->
                buildSet { while (statement.step()) add(statement.getText(1)) }
            }
            // Extra columns in the table are allowed; only missing ones fail the check.
            val missing = DownloadDao.COLUMNS.filterNot { it in found }
            // For example, if the table lacks totalBytes, validation fails with "download_tasks
            // missing [totalBytes]".
            return ValidationResult(missing.isEmpty(), if (missing.isEmpty()) null else "$TABLE missing $missing")
        }
    }

    private companion object {
        const val TABLE = "download_tasks"
        const val IDENTITY = "download_tasks_v1"
        /**
         * The IF NOT EXISTS clause leaves an existing table untouched. id is the primary key, so
         * each task id occurs at most once.
         */
        const val CREATE_TABLE = "CREATE TABLE IF NOT EXISTS `download_tasks` (`id` TEXT NOT NULL, `sourceType` TEXT NOT NULL, " +
            "`comicId` TEXT NOT NULL, `chapterId` TEXT NOT NULL, `comicName` TEXT NOT NULL, `chapterName` TEXT NOT NULL, " +
            "`coverUrl` TEXT NOT NULL, `coverPath` TEXT NOT NULL, `chapterFilePath` TEXT NOT NULL, `chapterOrder` INTEGER NOT NULL, " +
            "`totalImages` INTEGER NOT NULL, `finishedImages` INTEGER NOT NULL, `totalChapters` INTEGER NOT NULL, " +
            "`status` TEXT NOT NULL, `message` TEXT NOT NULL, `totalBytes` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, " +
            "`updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))"
    }
}
