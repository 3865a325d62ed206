/*
 * Wraps a no-argument function so it can be called as a one-argument function.
 */
package app.core

import androidx.room.RoomDatabase
import androidx.sqlite.SQLiteConnection

class KeyboardActionLambda(val originalFn: Function0<Unit>, val arity: Int) : Function1<Any?, Any?> {
    /**
     * For arity 0 to 3 the argument is ignored. Any other arity casts it to SQLiteConnection,
     * which throws if it is not one.
     */
    override fun invoke(p1: Any?): Any? = when (arity) { 0 -> { originalFn.invoke() }; 1 -> { originalFn.invoke() }; 2 -> { originalFn.invoke() }; 3 -> { originalFn.invoke() }; else -> { RoomDatabase.v12_m_001d735bd1dfce(originalFn, p1 as SQLiteConnection) } }
}
