/*
 * Opens the app database through its factory on a fresh Robolectric context and lists the tables
 * whose names start with "table_" in sqlite_master, which leaves out SQLite's and Android's own
 * tables. ORDER BY name makes the list alphabetical, matching the expected list.
 */
package id.dorvetor.tell.database;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local database; its emptying at logout is in LogoutJobTest. */
@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {

    @Test
    public void firstOpenMakesTheTables() {
        List<String> tables = new ArrayList<>();
        // The first getReadableDatabase call runs table creation; try-with-resources closes the
        // cursor.
        try (Cursor cursor = TellDatabase.factory.create(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name LIKE ? ORDER BY name",
                        new String[] {"table", "table_%"})) {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        }
        assertEquals(List.of("table_ads", "table_chat", "table_history", "table_splash_screen_image"), tables);
    }
}
