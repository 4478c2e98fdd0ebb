package app.dispatch

abstract class EntityInsertionAdapter<T>(database: RoomDatabase) :
    LoadTitleTask(database) {
    fun insert(entity: T) {
        val statement = acquire()
        // The statement is released even when bind or y0 throws.
        try {
            bind(statement, entity)
            statement.y0()
        } finally {
            release(statement)
        }
    }

    protected abstract fun bind(statement: t1.f_2?, entity: T?)
}
