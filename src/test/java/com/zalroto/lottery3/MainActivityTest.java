/*
 * Drives MainActivity through Robolectric as a user would: it clicks the start/stop button, the
 * toolbar's settings and clear items, and the buttons of the dialogs they open. It then reads the
 * text views, the result log, toasts and the default shared preferences to check the drawing
 * rules. Each test builds a fresh activity with launch(). Values that setRange commits before
 * launch act as the stored range, and a second launch in the same test reads what the first one
 * saved. Expected strings are rebuilt from the app's string resources by rangeLine, nextLine and
 * logLine.
 */
package com.zalroto.lottery3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Robolectric gives each test a fresh application, so stored preferences and the latest dialog and
 * toast start empty.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * With no stored range the activity is expected to offer 1 to 100, count the next draw as 1,
     * show three question marks in the digit slots and have an empty log.
     */
    @Test
    public void startShowsDefaultRangeAndEmptyLog() {
        MainActivity activity = launch();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(str(R.string.app_name), toolbar.getTitle().toString());
        // Idling the main looper lets any posted menu creation run before the count of two items
        // is checked.
        ShadowLooper.idleMainLooper();
        Menu menu = toolbar.getMenu();
        assertEquals(2, menu.size());
        assertEquals(str(R.string.action_settings), menu.findItem(R.id.action_settings).getTitle().toString());
        assertEquals(str(R.string.action_clear), menu.findItem(R.id.action_clear).getTitle().toString());
        assertEquals(rangeLine(1, 100), text(activity, R.id.range));
        assertEquals(nextLine(1), text(activity, R.id.next));
        assertEquals("???", slots(activity));
        assertEquals(str(R.string.start), text(activity, R.id.start_stop));
        assertEquals(List.of(), log(activity));
    }

    /**
     * One click starts and a second stops and draws. The drawn number is read back from the
     * "result" preference and must appear zero-padded across the slots, e.g. 7 as "007", and as
     * the log's only line for draw 1.
     */
    @Test
    public void stopDrawsShowsLogsAndSaves() {
        MainActivity activity = launch();
        Button button = activity.findViewById(R.id.start_stop);

        button.performClick();
        assertEquals(str(R.string.stop), button.getText().toString());
        button.performClick();

        // If nothing was saved, parseInt of "" throws, so the test fails rather than passing
        // silently.
        int number = Integer.parseInt(prefs().getString("result", ""));
        assertTrue(number >= 1 && number <= 100);
        assertEquals(String.format("%03d", number), slots(activity));
        assertEquals(List.of(logLine(1, number)), log(activity));
        assertEquals(nextLine(2), text(activity, R.id.next));
        assertEquals(str(R.string.start), button.getText().toString());
    }

    /**
     * With range 1 to 3, three draws must give 1, 2 and 3 in some order, so no number repeats. A
     * fourth Start is refused with the over toast, and the button stays on Start.
     */
    @Test
    public void usedUpRangeDrawsEachNumberOnceThenRefuses() {
        setRange(1, 3);
        MainActivity activity = launch();

        assertEquals(Set.of(1, 2, 3), drawAll(activity, 3));
        assertEquals(str(R.string.next) + " ---", text(activity, R.id.next));

        activity.findViewById(R.id.start_stop).performClick();
        assertEquals(str(R.string.message_over), ShadowToast.getTextOfLatestToast());
        assertEquals(str(R.string.start), text(activity, R.id.start_stop));
    }

    @Test
    public void restartRestoresDrawsAndDrawsOnlyTheRest() {
        setRange(1, 3);
        MainActivity first = launch();
        Set<Integer> drawn = drawAll(first, 2);
        List<String> firstLog = log(first);

        MainActivity second = launch();
        assertEquals(firstLog, log(second));
        assertEquals(nextLine(3), text(second, R.id.next));
        // If the restored activity could draw a used number again, the set would end with fewer
        // than three members.
        drawn.addAll(drawAll(second, 1));
        assertEquals(Set.of(1, 2, 3), drawn);
    }

    /**
     * Each bad range must give its own toast and leave the dialog open: an empty min, min above
     * max, a ten-digit max, and 0 to 1000. A later test accepts 0 to 300, so 0 to 1000 fails on
     * its upper end.
     */
    @Test
    public void settingsRejectsEmptyReversedAndOutOfBoundsAndClosesOnUnchanged() {
        MainActivity activity = launch();

        AlertDialog dialog = settings(activity, "", "100");
        assertEquals(str(R.string.message_range_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        settings(activity, "50", "10");
        assertEquals(str(R.string.message_range), ShadowToast.getTextOfLatestToast());

        settings(activity, "1", "9999999999");
        assertEquals(str(R.string.message_range_limit), ShadowToast.getTextOfLatestToast());
        settings(activity, "0", "1000");
        assertEquals(str(R.string.message_range_limit), ShadowToast.getTextOfLatestToast());

        // Reopening shows the stored 1 and 100. Pressing OK with them unchanged just closes the
        // dialog, and because the latest dialog is still this one, no confirmation was opened.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("1", ((EditText) dialog.findViewById(R.id.setting_min)).getText().toString());
        assertEquals("100", ((EditText) dialog.findViewById(R.id.setting_max)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Widening asks whether to clear. No still applies the new range, keeps the log and already
     * stores range_max 200. Yes also empties the log, sets "result" to an empty string and resets
     * the next count to 1.
     */
    @Test
    public void widerRangeIsKeptAndClearsOnlyOnOk() {
        MainActivity activity = launch();
        drawAll(activity, 1);

        settings(activity, "1", "200");
        assertEquals(str(R.string.message_clear), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(rangeLine(1, 200), text(activity, R.id.range));
        assertEquals(1, log(activity).size());
        assertEquals(200, prefs().getInt("range_max", 0));

        settings(activity, "0", "300");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(rangeLine(0, 300), text(activity, R.id.range));
        assertEquals(List.of(), log(activity));
        assertEquals("", prefs().getString("result", null));
        assertEquals(nextLine(1), text(activity, R.id.next));
    }

    /**
     * Narrowing opens a separate confirmation with the narrow-clear message. Unlike widening, No
     * here keeps the old range as well as the log. After Yes, ten draws must cover 990 to 999
     * exactly and an eleventh is refused.
     */
    @Test
    public void narrowerRangeAsksFirstAndReaches999() {
        MainActivity activity = launch();
        drawAll(activity, 1);

        AlertDialog settingsDialog = settings(activity, "990", "999");
        assertNotSame(settingsDialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(str(R.string.message_narrow_clear), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(rangeLine(1, 100), text(activity, R.id.range));
        assertEquals(1, log(activity).size());

        settings(activity, "990", "999");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(rangeLine(990, 999), text(activity, R.id.range));
        assertEquals(List.of(), log(activity));

        assertEquals(IntStream.rangeClosed(990, 999).boxed().collect(Collectors.toSet()), drawAll(activity, 10));
        activity.findViewById(R.id.start_stop).performClick();
        assertEquals(str(R.string.message_over), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The clear item asks first. No leaves two log lines and a next count of 3. Yes empties the
     * log and "result" but keeps 5 to 9.
     */
    @Test
    public void clearAsksThenDropsDrawsButKeepsRange() {
        setRange(5, 9);
        MainActivity activity = launch();
        drawAll(activity, 2);

        shadowOf(activity).clickMenuItem(R.id.action_clear);
        assertEquals(str(R.string.message_clear), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, log(activity).size());
        assertEquals(nextLine(3), text(activity, R.id.next));

        shadowOf(activity).clickMenuItem(R.id.action_clear);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(), log(activity));
        assertEquals("", prefs().getString("result", null));
        assertEquals(nextLine(1), text(activity, R.id.next));
        assertEquals(rangeLine(5, 9), text(activity, R.id.range));
        // drawAll returns a set, so a size of 5 means five distinct numbers, the whole of 5 to 9.
        assertEquals(5, drawAll(activity, 5).size());
    }

    /**
     * Connect and start must be logged once setup is done, and end and disconnect only after stop,
     * so the view action spans the time the activity is visible.
     */
    @Test
    public void appIndexingViewActionSpansTheVisibleLifetime() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(List.of("connect", "start"), indexingLog());
        // The first AppIndexApi line carries the action's text, which must include the page name
        // "Main Page".
        assertTrue(ShadowLog.getLogsForTag("AppIndexApi").get(0).msg.contains("name=Main Page"));

        controller.stop();
        assertEquals(List.of("connect", "start", "end", "disconnect"), indexingLog());
    }

    /**
     * setup() runs create, start, resume and visible, so the views exist when this returns.
     */
    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static void setRange(int min, int max) {
        // commit() writes synchronously, so the values are stored before launch() builds the
        // activity that reads them.
        prefs().edit().putInt("range_min", min).putInt("range_max", max).commit();
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String slots(MainActivity activity) {
        // Joins the three digit views, e.g. "0", "4", "2" into "042", or "???" before any draw.
        return text(activity, R.id.num0) + text(activity, R.id.num1) + text(activity, R.id.num2);
    }

    /**
     * rangeLine(1, 100) is the range label, " : ", 1, the from_to text, then 100.
     */
    private static String rangeLine(int min, int max) {
        return str(R.string.range) + " : " + min + str(R.string.from_to) + max;
    }

    private static String nextLine(int count) {
        return str(R.string.next) + " " + count + str(R.string.times);
    }

    /**
     * logLine(2, 57) is "2", the times text, then " : 57".
     */
    private static String logLine(int count, int number) {
        return count + str(R.string.times) + " : " + number;
    }

    /**
     * Lines come in child order, top first, and drawAll expects the newest draw at index 0.
     */
    private static List<String> log(MainActivity activity) {
        LinearLayout log = activity.findViewById(R.id.result_log);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < log.getChildCount(); i++) {
            lines.add(((TextView) log.getChildAt(i)).getText().toString());
        }
        return lines;
    }

    /** Presses Start and Stop {@code times} times; returns the numbers drawn, checking the log's top line each time. */
    private static Set<Integer> drawAll(MainActivity activity, int times) {
        Button button = activity.findViewById(R.id.start_stop);
        Set<Integer> drawn = new HashSet<>();
        for (int i = 0; i < times; i++) {
            button.performClick();
            button.performClick();
            // parseInt drops leading zeros, so "007" becomes 7.
            int number = Integer.parseInt(slots(activity));
            // The newest line sits at index 0, and its count equals the log's size, e.g. the third
            // draw puts "3", the times text and " : n" on top.
            assertEquals(logLine(log(activity).size(), number), log(activity).get(0));
            drawn.add(number);
        }
        return drawn;
    }

    private static AlertDialog settings(MainActivity activity, String min, String max) {
        // Opens settings from the toolbar menu, fills both fields and presses OK. Any toast or
        // confirmation dialog comes from that click.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.setting_min)).setText(min);
        ((EditText) dialog.findViewById(R.id.setting_max)).setText(max);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Returned so callers can check whether the dialog still shows after a rejected range.
        return dialog;
    }

    private static void answer(int button) {
        // Acts on the newest dialog, which after settings() or the clear item is the confirmation.
        // Idling runs what the click posted before the caller asserts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static List<String> indexingLog() {
        // Keeps only the first word of each line under the two tags, e.g. "connect" or "start", so
        // only the order of calls is compared.
        return ShadowLog.getLogs().stream()
                .filter(log -> log.tag.equals("GoogleApiClient") || log.tag.equals("AppIndexApi"))
                .map(log -> log.msg.split(" ")[0])
                .collect(Collectors.toList());
    }
}
