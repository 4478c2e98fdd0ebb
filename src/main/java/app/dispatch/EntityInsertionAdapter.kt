/*
 * Runs one shared insert statement per entity: insert acquires the statement, has the subclass
 * bind the entity's values, executes it, then releases it.
 */
package app.dispatch

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement
import androidx.sqlite.db.SupportSQLiteStatement

abstract class EntityInsertionAdapter<T>(database: RoomDatabase) :
    SharedSQLiteStatement(database) {
    fun insert(entity: T) {
        val statement = acquire()
        // The statement is released even when bind or executeInsert throws.
        try {
            bind(statement, entity)
            statement.executeInsert()
        } finally {
            release(statement)
        }
    }

    /**
     * Subclasses write the entity's column values into the statement here.
     */
    protected abstract fun bind(statement: SupportSQLiteStatement?, entity: T?)
}
