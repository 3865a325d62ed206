/*
 * Packs one of two deferred calls into a one-argument function object, chosen by which constructor
 * is used. With the coordinator constructor, invoke ignores its argument and builds a
 * CommunityMuteViewModel. With the table constructor, invoke passes table, conflict algorithm,
 * values and the SupportSQLiteDatabase argument to an AutoClosingSupportSQLiteDatabase helper.
 */
package app.core

import android.content.ContentValues
import androidx.room.support.AutoClosingRoomOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import com.sybevel.compose.ui.screens.community.CommunityMuteViewModel

class ViewModelInitializer : Function1<Any?, Any?> {
    // Selects which of the two bodies invoke runs
    @JvmField
    val kind: Int

    @JvmField
    val number: Int

    @JvmField
    val first: Any?

    @JvmField
    val second: Any?

    constructor(number: Int, first: MuteCoordinator, second: MuteCoordinator) {
        kind = 1
        this.number = number
        this.first = first
        this.second = second
    }

    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                // If the fields or the argument have the wrong types, these casts throw
                // ClassCastException.
                val table = first as String
                val values = second as ContentValues
                val database = p1 as SupportSQLiteDatabase
                return AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.v12_m_feb93d9681ecff(table, number, values, database)
            }
            else -> {
                val firstCoordinator = first as MuteCoordinator
                val secondCoordinator = second as MuteCoordinator
                return CommunityMuteViewModel(number, firstCoordinator, secondCoordinator)
            }
        }
    }

    /**
     * In this mode number holds the conflict algorithm, while first and second hold the table name
     * and values.
     */
    constructor(table: String, conflictAlgorithm: Int, values: ContentValues) {
        kind = 0
        this.first = table
        this.number = conflictAlgorithm
        this.second = values
    }
}
