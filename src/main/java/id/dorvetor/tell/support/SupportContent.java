/*
 * A stateless singleton that builds hardcoded content for the UI: tab, option and action-menu
 * lists labelled from a Context's string resources, a random tip quote, prompt texts and the
 * navigation drawer model. It also offers two text utilities, one reading a whole InputStream into
 * a String and one splitting SQL text into statements on a delimiter. Each list-returning method
 * builds a new ArrayList on every call, so callers can change a result without affecting later
 * calls. Apart from getRandomQuote drawing on buildQuotes, the methods do not depend on each
 * other.
 */
package id.dorvetor.tell.support;

import android.content.Context;

import kotlin.text.StringsKt;

import id.dorvetor.tell.R;
import id.dorvetor.tell.model2.ActionItem;
import id.dorvetor.tell.model2.TellMenuModel;
import id.dorvetor.tell.model2.TellSwitchItem;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Scanner;

/**
 * Helper/factory for various hardcoded content
 */
public final class SupportContent {

    /**
     * The one shared instance; the private constructor below blocks any other instantiation.
     */
    public static final SupportContent INSTANCE = new SupportContent();

    private SupportContent() {
    }

    /**
     * Rebuilds the same 22 quotes in a fixed order on every call; getRandomQuote depends on that
     * fixed size and order.
     */
    private List<String> buildQuotes() {
        List<String> quotes = new ArrayList<>();

        quotes.add("\"Start by being grateful for what you already have, and start there.\" -Tellizen");
        quotes.add("\"Life is already cruel, so please spread loves and good vibes on your stories.\" -Tellizen");
        quotes.add("\"A journey of a thousand miles begins with a single step.\" -Lao Tzu");
        quotes.add("Tell your stories! Ones that bless, cheer, educate and amaze others.");
        quotes.add("Hey, Thanks for using Tell! <3");
        quotes.add("Tell is a place to share your amazing stories, not gender & age 😉");
        quotes.add("Let's fight sexual content with Baba, let's make Tell better for us.");
        quotes.add("SARA isn't good for your health, also for other's.");
        quotes.add("Peace is one of our needs, please don't make any conflicts between users.");
        quotes.add("We remind you to be careful when meet up with strangers, we don't want any bad things happen to you. 😕");
        quotes.add("Tell isn't a place to share your sexual stories, please keep it by yourself.");
        quotes.add("Hey, don't let other people ruins your smile today, keep smiling!");
        quotes.add("Any interesting stories today?");
        quotes.add("You don't look great when you share sexual story.");
        quotes.add("Any stories related to sexual would be take down. Watch your stories!");
        quotes.add("Your smile is very valuable, why a single stranger could steal your smile?");
        quotes.add("Thanks for choosing Tell as your anonymous social media. 😘\n");
        quotes.add("Please report story that violate terms & conditions, it would help us and other tellizen.");
        quotes.add("Spreading hatred is prohibited, please watch your stories!");
        quotes.add("Your chat could be reported, please watch your chats!");
        quotes.add("Hey, it's a good day to spread positive stories, isn't it?");
        quotes.add("Spread positive stories could bring a good vibes to you too! 😉");

        return quotes;
    }

    public String readStream(InputStream is) {
        // "\\A" matches only the input start, so the whole stream is read as one token
        Scanner s = new Scanner(is).useDelimiter("\\A");
        // Scanner.next() throws NoSuchElementException when the stream is empty, because there is
        // then no token to return.
        return s.next();
    }


    /**
     * Returns three prompt entries in display order, the third being an empty string.
     */
    public ArrayList<String> getPromptTexts() {
        ArrayList<String> promptTexts = new ArrayList<>();

        promptTexts.add("I feel so lonely and i need to tell the people anonymously about my story");
        promptTexts.add("One day i meet new people and get responses from people nearby after share awesome story");
        promptTexts.add("");

        return promptTexts;
    }

    /**
     * Tab ids are 1 to 3 in display order, and only the second tab, id 2, is built with true as
     * its third argument.
     */
    public List<TellSwitchItem> getFeedTabs(Context context) {
        List<TellSwitchItem> tabValues = new ArrayList<>();
        tabValues.add(new TellSwitchItem(1, context.getString(R.string.mine), false));
        tabValues.add(new TellSwitchItem(2, context.getString(R.string.new_text), true));
        tabValues.add(new TellSwitchItem(3, context.getString(R.string.best), false));

        return tabValues;
    }

    /**
     * Both options start disabled and at most one is enabled. The match ignores case, so
     * "TEXT_THEME_LARGE" enables id 2, while null or any other value leaves both disabled.
     */
    public List<TellSwitchItem> getTextSizeOptions(Context context, String currentSize) {
        List<TellSwitchItem> tabValues = new ArrayList<>();
        tabValues.add(new TellSwitchItem(1, context.getString(R.string.normal), false));
        tabValues.add(new TellSwitchItem(2, context.getString(R.string.large), false));

        if (StringsKt.equals(currentSize, "text_theme_normal", true)) {
            tabValues.get(0).setEnabled(true);
        } else if (StringsKt.equals(currentSize, "text_theme_large", true)) {
            tabValues.get(1).setEnabled(true);
        }

        return tabValues;
    }

    /**
     * A closed chat gets only the copy item (id 11); an open one gets report (10) then copy (11).
     */
    public List<ActionItem> getChatMenuItems(Context context, boolean isClosed) {
        List<ActionItem> menuItems = new ArrayList<>();

        if (!isClosed) {
            menuItems.add(new ActionItem(10, context.getString(R.string.report_chat)));
        }

        menuItems.add(new ActionItem(11, context.getString(R.string.copy_text)));

        return menuItems;
    }

    /**
     * Ids only mean something within this menu; here 10 is copy, while in the chat menu 10 is
     * report. For example, canBlockUser=true, isMine=false and isRootLevel=false give ids 6, 9, 8,
     * 10, 12, 11 in that order.
     */
    public List<ActionItem> getCommentMenuItems(Context context, boolean canBlockUser, boolean isMine,
                                                boolean isRootLevel) {
        List<ActionItem> menuItems = new ArrayList<>();

        if (!isMine) {
            menuItems.add(new ActionItem(6, context.getString(R.string.send_private_message)));
            menuItems.add(new ActionItem(9, context.getString(R.string.report_comment)));
        } else {
            menuItems.add(new ActionItem(7, context.getString(R.string.delete_comment)));
        }

        // Blocking is only offered on another user's comment, even when canBlockUser is true.
        if (canBlockUser && !isMine) {
            menuItems.add(new ActionItem(8, context.getString(R.string.block_user)));
        }

        menuItems.add(new ActionItem(10, context.getString(R.string.copy_text)));

        // Detail (12) is added before reply (11), so menu position does not follow id order.
        if (!isRootLevel) {
            menuItems.add(new ActionItem(12, context.getString(R.string.detail_comment)));
            menuItems.add(new ActionItem(11, context.getString(R.string.reply_comment)));
        }


        return menuItems;
    }

    /**
     * For the user's own story the result is delete (3), edit (4), copy (6), and the other flags
     * are ignored. For another user's story, report (1) comes first. Private message (2) is added
     * only outside the detail screen, and the mute_story item (5) only when isMuted is true. Then
     * comes either remove (7) or add (8) bookmark, and copy (6) ends every variant.
     */
    public List<ActionItem> getStoryMenuItems(
            Context context,
            boolean isMine,
            boolean isMuted,
            boolean isBookmarked,
            boolean isDetail) {

        List<ActionItem> menuItems = new ArrayList<>();

        if (isMine) {
            menuItems.add(new ActionItem(3, context.getString(R.string.delete_story)));
            menuItems.add(new ActionItem(4, context.getString(R.string.edit_story)));
        } else {
            menuItems.add(new ActionItem(1, context.getString(R.string.report_story)));


            if (!isDetail) {
                menuItems.add(new ActionItem(2, context.getString(R.string.send_private_message)));
            }

            if (isMuted) {
                menuItems.add(new ActionItem(5, context.getString(R.string.mute_story)));
            }

            if (isBookmarked) {
                menuItems.add(new ActionItem(7, context.getString(R.string.remove_from_bookmark)));
            } else {
                menuItems.add(new ActionItem(8, context.getString(R.string.add_to_bookmark)));
            }
        }

        menuItems.add(new ActionItem(6, context.getString(R.string.copy_text)));

        return menuItems;
    }

    /**
     * Splits on the delimiter only outside double-quoted spans. Delimiter characters are dropped,
     * while quote characters are kept. Empty segments between adjacent delimiters are skipped. A
     * whitespace-only segment still has length above zero, so it is added as an empty string after
     * trimming. With ';', the input a;;"x;y"; gives ["a", "\"x;y\""], and a; b; gives ["a", "b",
     * ""]. Single quotes are not tracked.
     */
    public List<String> splitStatements(String sql, char delimiter) {
        List<String> list = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        boolean inString = false;

        char[] chars = sql.toCharArray();

        for (int i = 0, len = sql.length(); i < len; i++) {
            // The toggle runs before the delimiter test, and a quote character is never the
            // delimiter match here, so it falls into the append branch.
            if (chars[i] == '"') inString = !inString;
            if ((chars[i] == delimiter) && !inString) {
                if (sb.length() > 0) {
                    String sql_statement = sb.toString();
                    list.add(sql_statement.trim());
                    // Starting a new builder clears the current segment, so each statement holds
                    // only the text since the last delimiter outside quotes.
                    sb = new StringBuilder();
                }
            } else {
                sb.append(chars[i]);
            }
        }
        // Flushes the final segment, which has no trailing delimiter after it.
        if (sb.length() > 0) {
            String sql_statement = sb.toString();
            list.add(sql_statement.trim());
        }
        return list;
    }

    public String getRandomQuote() {
        // nextInt(22) yields 0 to 21. The second buildQuotes call produces an identical list, so
        // the index stays in range.
        int quoteIndex = new Random().nextInt(buildQuotes().size());

        return buildQuotes().get(quoteIndex);
    }


    /**
     * Builds five top-level entries with ids 1 to 5, whose sixth constructor arguments are 4, 1,
     * 2, 3 and 3. Entries 3 to 5 carry child lists in their last argument. Each child has an id
     * from 101 to 106, a drawable, a label, and 0 as its sixth argument.
     */
    public List<TellMenuModel> buildNavigationMenu(Context context) {
        List<TellMenuModel> menuModels = new ArrayList<>();

        menuModels.add(new TellMenuModel(
                1, null, null, "", null,
                4, null, null));

        menuModels.add(new TellMenuModel(2, null, "", "", null,
                1, null, null));


        // Nothing in this method adds to this list, so entry 3 is returned with an empty child
        // list.
        List<TellMenuModel> menuCategoryStory = new ArrayList<>();

        menuModels.add(new TellMenuModel(3, null, null, null, null,
                2, null, menuCategoryStory));

        // The three entries are home (101), bookmark (102) and subscribe (103), kept in that
        // order.
        List<TellMenuModel> menuExploreList = new ArrayList<>();
        menuExploreList.add(new TellMenuModel(101,
                R.drawable.ic_home_new, context.getString(R.string.home), null, null,
                0, null, null));
        menuExploreList.add(new TellMenuModel(102,
                R.drawable.ic_bookmark_new, context.getString(R.string.bookmark), null, null,
                0, null, null));
        menuExploreList.add(new TellMenuModel(103,
                R.drawable.ic_subscribe_new, context.getString(R.string.subscibe), null, null,
                0, null, null));
        menuModels.add(new TellMenuModel(4, null, null, null, null,
                3, null, menuExploreList));

        // The three entries are likes (104), chat (105) and settings (106), in that order.
        List<TellMenuModel> menuMessages = new ArrayList<>();
        menuMessages.add(new TellMenuModel(104, R.drawable.ic_love_new,
                context.getString(R.string.likes), null, null, 0,
                null, null));
        menuMessages.add(new TellMenuModel(105,
                R.drawable.ic_message_new, context.getString(R.string.chat), null, null,
                0, null, null));
        menuMessages.add(new TellMenuModel(106, R.drawable.ic_setting_new,
                context.getString(R.string.settings), null, null, 0,
                null, null));
        menuModels.add(new TellMenuModel(5, null, null, null, null,
                3, null, menuMessages));

        return menuModels;
    }

    /**
     * Always returns a single item, end chat, with id 1.
     */
    public List<ActionItem> getEndChatItems(Context context) {
        List<ActionItem> chatMenus = new ArrayList<>();
        chatMenus.add(new ActionItem(1, context.getString(R.string.end_chat)));

        return chatMenus;
    }
}
