/*
 * Checks SupportContent's menu builders, its text size options and its statement splitter, using a
 * plain Application context. Each menu test calls a builder with one set of flags and compares
 * only the action ids of the returned items, in order, so both which entries appear and where they
 * sit are pinned. The splitter test feeds one script that holds a trailing newline, a quoted
 * separator and an empty statement.
 */
package id.dorvetor.tell.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import id.dorvetor.tell.model2.ActionItem;
import id.dorvetor.tell.model2.TellSwitchItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// the data layer needs no more of the app than its context
@Config(application = Application.class)
public class SupportContentTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The shared singleton is used, so every test reads the same instance rather than a fresh one.
     */
    private final SupportContent content = SupportContent.INSTANCE;

    /**
     * Reduces the items to their action ids in list order, so an assert fails on a missing, extra
     * or moved entry; an empty list maps to an empty list.
     */
    private static List<Integer> ids(List<ActionItem> items) {
        List<Integer> ids = new ArrayList<>();
        for (ActionItem item : items) {
            ids.add(item.getActionId());
        }
        return ids;
    }

    @Test
    public void storyMenuDependsOnOwnerMuteBookmarkAndScreen() {
        // Only the boolean flags differ between the three calls; id 6 ends all three lists.
        assertEquals(Arrays.asList(3, 4, 6), ids(content.getStoryMenuItems(context, true, true, true, false)));
        assertEquals(Arrays.asList(1, 2, 5, 7, 6), ids(content.getStoryMenuItems(context, false, true, true, false)));
        assertEquals(Arrays.asList(1, 8, 6), ids(content.getStoryMenuItems(context, false, false, false, true)));
    }

    @Test
    public void commentAndChatMenusDependOnOwnerLevelAndState() {
        assertEquals(Arrays.asList(7, 10), ids(content.getCommentMenuItems(context, true, true, true)));
        // Flipping the last two flags with the first kept true grows the list from two ids to six.
        assertEquals(Arrays.asList(6, 9, 8, 10, 12, 11), ids(content.getCommentMenuItems(context, true, false, false)));
        assertEquals(Arrays.asList(6, 9, 10), ids(content.getCommentMenuItems(context, false, false, true)));
        // Chat menus differ only in their flag: true drops id 10 and keeps 11.
        assertEquals(Arrays.asList(10, 11), ids(content.getChatMenuItems(context, false)));
        assertEquals(Arrays.asList(11), ids(content.getChatMenuItems(context, true)));
    }

    @Test
    public void textSizeOptionsMarkTheStoredTheme() {
        // The theme is passed in upper case; the test expects the second option, not the first, to
        // be enabled for it.
        List<TellSwitchItem> options = content.getTextSizeOptions(context, "TEXT_THEME_LARGE");
        assertFalse(options.get(0).isEnabled());
        assertTrue(options.get(1).isEnabled());
    }

    @Test
    public void statementsSplitOutsideQuotesAndSkipEmptyOnes() {
        // Expected results: the leading newline and space are trimmed, the semicolon inside double
        // quotes does not split, the empty statement between ";;" is dropped, and the last
        // statement is kept without a terminator.
        assertEquals(Arrays.asList("CREATE TABLE a (x TEXT)", "INSERT INTO a VALUES (\"1;2\")", "DELETE FROM a"),
                content.splitStatements("CREATE TABLE a (x TEXT);\n INSERT INTO a VALUES (\"1;2\");;DELETE FROM a", ';'));
    }
}
