/*
 * Base SQLite helper that builds a new schema through the subclass's createTables. It upgrades an
 * existing schema by running SQL scripts from the app assets. Subclasses supply the table code,
 * the asset folder and the script prefix; onUpgrade combines the last two into file names and runs
 * each file's statements in ascending version order. A missing or unreadable script comes out as
 * its IOException, rethrown unchecked.
 */
package id.dorvetor.tell.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import id.dorvetor.tell.support.SupportContent;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public abstract class DatabaseHelper extends SQLiteOpenHelper {

    private final Context context;

    /**
     * Called only for a brand-new database, and no upgrade scripts run after it, so it must build
     * the current schema directly.
     */
    public abstract void createTables(SQLiteDatabase sqLiteDatabase);

    public abstract String getFolder();

    public abstract String getScriptPrefix();


    public DatabaseHelper(Context context, String dbName, int dbVersion) {
        super(context, dbName, null, dbVersion);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        if (sqLiteDatabase != null) {
            createTables(sqLiteDatabase);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        if (sqLiteDatabase != null) {
            runScripts(getScriptPrefix(), getFolder(), sqLiteDatabase, oldVersion, newVersion);
        }
    }

    // Runs the asset scripts <folder>/<prefix>_<folder>_<version>.sql for each version after oldVersion
    private void runScripts(final String scriptPrefix, final String folder, final SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Example with TellDatabase's values: oldVersion 1 and newVersion 3 run i=1 and i=2,
        // opening migration/kivo_tell_migration_2.sql and then
        // migration/kivo_tell_migration_3.sql.
        for (int i = oldVersion; i < newVersion; i++) {
            if (oldVersion < newVersion) {
                InputStream stream = null;
                try {
                    stream = context.getAssets().open(folder + "/" + scriptPrefix + "_" + folder + "_" + String.valueOf(i + 1) + ".sql");
                    String text = SupportContent.INSTANCE.readStream(stream);
                    List<String> cmds = SupportContent.INSTANCE.splitStatements(text, ';');

                    int length = cmds.size();

                    for (int j = 0; j < length; j++) {
                        boolean empty = true;
                        String statement = cmds.get(j);
                        int start = 0;
                        int last = statement.length() - 1;
                        boolean startFound = false;

                        // trim whitespace and control characters from both ends
                        while(start <= last) {
                            // Characters at or below 32 (space and ASCII control codes) count as
                            // padding. start moves right to the first other character, then last
                            // moves left to the final one; for a piece of only spaces and
                            // newlines, start passes last.
                            int padChar = statement.charAt(!startFound ? start : last) <= 32 ? 1 : 0;
                            if (!startFound) {
                                if (padChar == 0) {
                                    startFound = true;
                                } else {
                                    ++start;
                                }
                            } else {
                                if (padChar == 0) {
                                    break;
                                }

                                --last;
                            }
                        }

                        // The trimmed length only decides whether to run. A piece made only of
                        // padding gives count 0 and is skipped.
                        int count = statement.subSequence(start, last + 1).length();
                        if (!(count <= 0)) {
                            empty = false;
                        }

                        // blank statements are skipped
                        if (!empty) {
                            // Runs the untrimmed piece; SQLite's tokenizer ignores the surrounding
                            // whitespace.
                            sqLiteDatabase.execSQL(cmds.get(j));
                        }
                    }
                } catch (IOException exception) {
                    // The exception leaves onUpgrade, and SQLiteOpenHelper runs upgrades inside a
                    // transaction, so the stored version stays at oldVersion.
                    throw sneakyThrow(exception);
                }
            }
        }


    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original checked exception is thrown
        // unchanged. The RuntimeException return type lets callers write throw sneakyThrow(e) to
        // satisfy flow analysis.
        throw (T) thrown;
    }
}
