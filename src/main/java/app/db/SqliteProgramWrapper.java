/*
 * Adapts an Android SQLiteProgram to the Z.c_2 interface by forwarding each bind and close call
 * unchanged to the wrapped program, so indexes keep SQLite's 1-based numbering.
 */
package app.db;

import android.database.sqlite.SQLiteProgram;

class SqliteProgramWrapper implements Z.c_2 {
    private final SQLiteProgram sqLiteProgram;

    SqliteProgramWrapper(SQLiteProgram program) {
        this.sqLiteProgram = program;
    }

    @Override
    public void O(int index, long value) {
        this.sqLiteProgram.bindLong(index, value);
    }

    @Override
    public void close() {
        this.sqLiteProgram.close();
    }

    /**
     * SQLiteProgram.bindString rejects a null value with IllegalArgumentException, so nulls must
     * be bound through k0 instead.
     */
    @Override
    public void f(int index, String value) {
        this.sqLiteProgram.bindString(index, value);
    }

    @Override
    public void k0(int index) {
        this.sqLiteProgram.bindNull(index);
    }
}
