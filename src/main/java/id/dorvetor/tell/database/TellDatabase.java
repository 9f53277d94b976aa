/*
 * Defines the app's SQLite database tell_db at schema version 1, with four tables for chats,
 * history, splash screen images and ads. createTables builds them on first creation. Once the
 * version is raised, the base class looks up upgrade scripts as
 * migration/kivo_tell_migration_<version>.sql. Instances come from factory.create, and
 * clearAllTables empties every table but keeps the schema.
 */
package id.dorvetor.tell.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class TellDatabase extends DatabaseHelper {


    public static final TellDatabaseFactory factory = new TellDatabaseFactory();
    private Context context;


    public final static class TellDatabaseFactory {
        private TellDatabaseFactory() {
        }

        /**
         * Only constructs the helper; the database file is opened or created on the first
         * getWritableDatabase or getReadableDatabase call.
         */
        public final TellDatabase create(Context context) {
            return new TellDatabase(context);
        }
    }

    public TellDatabase(Context context) {
        // Raising the version to N on an installed database runs scripts 2 through N. createTables
        // must be updated alongside so new installs start at the same schema.
        super(context, "tell_db", 1);
        this.context = context;
    }

    @Override
    public String getFolder() {
        return "migration";
    }

    @Override
    public void createTables(SQLiteDatabase sqLiteDatabase) {

        // A column declared INTEGER and named in PRIMARY KEY becomes an alias of SQLite's rowid,
        // so inserts that omit chat_id get the next id. chat_status defaults to 1.
        sqLiteDatabase.execSQL(
                "CREATE TABLE table_chat ("
                        + "chat_id INTEGER, "
                        + "chat_sender TEXT,"
                        + "chat_receiver TEXT, "
                        + "chat_message TEXT, "
                        + "chat_time INTEGER, "
                        + "chat_status INTEGER DEFAULT 1,"
                        + "PRIMARY KEY (chat_id)"
                        + ")"
        );

        // The declared type LONG matches none of SQLite's affinity keywords, so the column gets
        // NUMERIC affinity, which still stores whole-number times as integers.
        sqLiteDatabase.execSQL(
                "CREATE TABLE table_history ("
                        + "history_id INTEGER, "
                        + "history_name TEXT, "
                        + "history_date_time LONG, "
                        + "PRIMARY KEY (history_id)"

                        + ")"
        );

        sqLiteDatabase.execSQL(
                "CREATE TABLE table_splash_screen_image ("
                        + "splash_screen_id INTEGER,"
                        + "splash_screen_image_url TEXT, "
                        + "splash_screen_image_path TEXT, "
                        + "PRIMARY KEY (splash_screen_id)"
                        + ")"
        );

        sqLiteDatabase.execSQL(
                "CREATE TABLE table_ads ("
                        + "ads_id INTEGER,"
                        + "ads_name TEXT,"
                        + "ads_title TEXT,"
                        + "ads_message TEXT,"
                        + "ads_image_url TEXT,"
                        + "ads_image_url_local TEXT,"
                        + "ads_date_time INTEGER,"
                        + "PRIMARY KEY (ads_id)"
                        + ")"
        );
    }

    @Override
    public String getScriptPrefix() {
        return "kivo_tell";
    }

    /**
     * Each DELETE runs as its own statement with no explicit transaction, and the tables
     * themselves remain. getWritableDatabase returns the same open connection on each call.
     */
    public final void clearAllTables() {
        getWritableDatabase().execSQL("DELETE FROM table_chat");
        getWritableDatabase().execSQL("DELETE FROM table_history");
        getWritableDatabase().execSQL("DELETE FROM table_splash_screen_image");
        getWritableDatabase().execSQL("DELETE FROM table_ads");
    }
}
