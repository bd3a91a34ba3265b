/*
 * Adds execution to the program wrapper: bindings go through the superclass, and c runs the
 * statement once with execute.
 */
package app.db;

import android.database.sqlite.SQLiteStatement;

class SqliteStatementWrapper extends SqliteProgramWrapper implements Z.e_2 {
    /**
     * Kept with the narrower type because execute exists on SQLiteStatement, not on SQLiteProgram.
     */
    private final SQLiteStatement mDelegate;

    SqliteStatementWrapper(SQLiteStatement delegate) {
        super(delegate);
        this.mDelegate = delegate;
    }

    @Override
    public void c() {
        this.mDelegate.execute();
    }
}
