/*
 * Tests both home-screen widgets through Robolectric's widget host. Each test starts with one
 * Today widget, one Week widget and a running MainActivity wired to DartSide. push() sends the
 * sample snapshot over the home widgets channel, with chosen keys overridden. That call stores the
 * snapshot and redraws both widgets before replying, so the rendered views can be read straight
 * after. The helpers read a view's text, visibility or background resource, and resizeToday feeds
 * new size options to the Today provider as the host does on a resize.
 */
package com.norderen.app;

import static com.norderen.app.DartSide.HOME_WIDGETS;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(context);
    private final ShadowAppWidgetManager home = shadowOf(manager);
    /**
     * Both widgets exist before any push, so the redraw finds their ids through getAppWidgetIds.
     */
    private final int today = home.createWidget(TodayWidgetProvider.class, R.layout.widget_today);
    private final int week = home.createWidget(WeekWidgetProvider.class, R.layout.widget_week);
    private final ActivityController<MainActivity> app =
            Robolectric.buildActivity(MainActivity.class).setup();
    private final DartSide dart = new DartSide(app.get());

    /** The start's sample snapshot with the given keys and values replaced. */
    private void push(Object... keysAndValues) throws Exception {
        // The path is relative, so it resolves against the working directory the tests run from.
        JSONObject snapshot = new JSONObject(
                new String(Files.readAllBytes(Paths.get("src/start/sample-snapshot.json")), UTF_8));
        // Arguments pair up as key then value, so push("streak", 0) sets streak to 0; an odd count
        // would index past the end of the array.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            snapshot.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        assertTrue(dart.call(HOME_WIDGETS, "update", snapshot.toString()).answered);
    }

    private View view(int widget, int id) {
        return home.getViewFor(widget).findViewById(id);
    }

    /** The text of a shown view, or null for a hidden one. */
    private String text(int widget, int id) {
        View view = view(widget, id);
        // GONE and INVISIBLE both give null; the cast assumes the id names a TextView.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    private int background(int widget, int id) {
        return shadowOf(view(widget, id).getBackground()).getCreatedFromResId();
    }

    private void resizeToday(int minWidth, int maxHeight) {
        Bundle options = new Bundle();
        // These keys are the values of AppWidgetManager's OPTION_APPWIDGET_MIN_WIDTH and
        // OPTION_APPWIDGET_MAX_HEIGHT constants.
        options.putInt("appWidgetMinWidth", minWidth);
        options.putInt("appWidgetMaxHeight", maxHeight);
        new TodayWidgetProvider().onAppWidgetOptionsChanged(context, manager, today, options);
    }

    @Test
    public void pushedSnapshotRedrawsBothWidgets() throws Exception {
        // Before any push, the Today widget already shows the signed-out subtitle.
        assertEquals("Open the app to sign in", text(today, R.id.widget_subtitle));
        push();
        assertEquals("Today: Push day", text(today, R.id.widget_title));
        // The sample gives 2 of 4 days and a streak of 3, joined by a middle dot with two spaces
        // on each side.
        assertEquals("2 of 4 days  \u00b7  \ud83d\udd25 3", text(today, R.id.widget_subtitle));
        assertEquals("THIS WEEK", text(week, R.id.widget_eyebrow));
        assertEquals("of 4 days", text(week, R.id.widget_goal));
    }

    @Test
    public void todayBranchesFollowTheirPrecedence() throws Exception {
        // doneToday outranks restDay: with both true, the widget shows the done title and the
        // green pill.
        push("doneToday", true, "restDay", true);
        assertEquals("Well done", text(today, R.id.widget_title));
        assertEquals("Done", text(today, R.id.widget_status));
        assertEquals(R.drawable.widget_pill_green, background(today, R.id.widget_status));
        assertEquals("Open", text(today, R.id.widget_button));

        // With no routine, the rest day wins; subtitleOverride replaces the days text, but the
        // streak is still appended.
        push("todayRoutine", "", "restDay", true, "subtitleOverride", "Deload week");
        assertEquals("Rest day", text(today, R.id.widget_title));
        assertEquals(R.drawable.widget_pill_violet, background(today, R.id.widget_status));
        assertEquals("Deload week  \u00b7  \ud83d\udd25 3", text(today, R.id.widget_subtitle));

        // With neither, the title falls back to the days count, the zero streak adds no streak
        // suffix, and the status pill is hidden.
        push("todayRoutine", "", "streak", 0);
        assertEquals("2 of 4 days", text(today, R.id.widget_title));
        assertEquals("No routines yet", text(today, R.id.widget_subtitle));
        assertNull(text(today, R.id.widget_status));

        // Signed out, the subtitle and button take their labels from the replaced strings, and the
        // shortcuts row is hidden.
        push("strings", new JSONObject().put("signIn", "Sign in").put("open", "Go"), "signedIn", false);
        assertEquals("Today", text(today, R.id.widget_title));
        assertEquals("Sign in", text(today, R.id.widget_subtitle));
        assertEquals("Go", text(today, R.id.widget_button));
        assertEquals(View.GONE, view(today, R.id.widget_shortcuts).getVisibility());
    }

    @Test
    public void shortcutsAndTitleLinesFollowTheSize() throws Exception {
        push();
        // Width, height, then the shortcuts' visibility and the title's lines.
        int[][] sizes = {{320, 160, View.VISIBLE, 1}, {320, 190, View.VISIBLE, 2},
                {280, 190, View.GONE, 2}, {320, 140, View.GONE, 2}};
        // From the rows: 320 by 160 shows the shortcuts with a one-line title, raising the height
        // to 190 allows two lines, and narrowing to 280 or lowering to 140 hides the shortcuts.
        for (int[] size : sizes) {
            resizeToday(size[0], size[1]);
            assertEquals(size[2], view(today, R.id.widget_shortcuts).getVisibility());
            assertEquals(size[3], ((TextView) view(today, R.id.widget_title)).getMaxLines());
        }
    }

    @Test
    public void titleColoursTheAccentOrAllButTheFirstWord() {
        // Each case gives the prefix, the accent and where the coloured span must start. "Today:"
        // plus a space puts the accent at 7, "Rest day" without an accent is coloured from 5,
        // after its first word, and the single word "Done" is coloured from 0.
        String[][] cases = {{"Today:", "Push day", "7"}, {"Rest day", null, "5"}, {"Done", null, "0"}};
        for (String[] c : cases) {
            SpannableStringBuilder title = TodayWidgetProvider.buildTitle(c[0], c[1]);
            ForegroundColorSpan accent = title.getSpans(0, title.length(), ForegroundColorSpan.class)[0];
            assertEquals(Integer.parseInt(c[2]), title.getSpanStart(accent));
            assertEquals(title.length(), title.getSpanEnd(accent));
        }
    }

    @Test
    public void heroIsSampledCroppedOrLeftHidden() throws Exception {
        push();
        // The 160 by 190 target needs about 300 times 160 / 190, or 252 columns, of the 400-wide
        // sample, so 148 columns are cut, 74 from each side.
        String drawn = shadowOf(((BitmapDrawable) ((ImageView) view(today, R.id.widget_hero))
                .getDrawable()).getBitmap()).getDescription();
        // 800 x 600 sampled by 2 to 400 x 300, a wider source cut evenly to the 160 x 190 aspect.
        assertTrue(drawn, drawn.contains("inSampleSize=2 at (0,0) with height=190 and width=160"
                + " taken from Rect(74, 0 - 326, 300)"));
        // Here the crop is 400 by 200; of the 100 spare rows, 20 lie above it.
        resizeToday(600, 150);
        drawn = shadowOf(((BitmapDrawable) ((ImageView) view(today, R.id.widget_hero))
                .getDrawable()).getBitmap()).getDescription();
        // A taller source keeps 20% of its excess above.
        assertTrue(drawn, drawn.contains("taken from Rect(0, 20 - 400, 220)"));

        // An asset that cannot be found hides the hero instead of drawing it.
        push("heroAsset", "assets/images/missing.png");
        assertEquals(View.GONE, view(today, R.id.widget_hero).getVisibility());
    }

    @Test
    public void weekShowsStatusStepsAndDots() throws Exception {
        push();
        assertEquals("3 week streak", text(week, R.id.widget_status));
        assertEquals("6,240 steps", text(week, R.id.widget_steps));
        // In the sample, dot 1 is a done day, dot 2 is today and dot 3 is neither, and each takes
        // its letter from weekdayLetters.
        int[] dots = {R.id.widget_dot1, R.id.widget_dot2, R.id.widget_dot3};
        int[] backgrounds = {R.drawable.widget_dot_on, R.drawable.widget_dot_today, R.drawable.widget_dot_off};
        int[] colours = {Color.WHITE, Color.WHITE, 0xFF8581A8};
        for (int i = 0; i < dots.length; i++) {
            assertEquals("TWT".substring(i, i + 1), text(week, dots[i]));
            assertEquals(backgrounds[i], background(week, dots[i]));
            assertEquals(colours[i], ((TextView) view(week, dots[i])).getCurrentTextColor());
        }

        // Reaching the weekly goal of 4 replaces the streak text.
        push("daysDone", 4);
        assertEquals("Goal met!", text(week, R.id.widget_status));
        // JSON null makes stepsText null, and the steps line is then hidden.
        push("streak", 1, "stepsText", JSONObject.NULL);
        assertEquals("1 week streak", text(week, R.id.widget_status));
        assertNull(text(week, R.id.widget_steps));
        push("streak", 0);
        assertEquals("Start a streak today", text(week, R.id.widget_status));

        // Signed out, dot0 shows no letter and uses the off background.
        push("signedIn", false);
        assertEquals("Sign in to see your week", text(week, R.id.widget_status));
        assertEquals("", text(week, R.id.widget_dot0));
        assertEquals(R.drawable.widget_dot_off, background(week, R.id.widget_dot0));
    }

    @Test
    public void tapActionReachesDartColdOrRunning() throws Exception {
        push();
        // Clicking fires the shortcut's PendingIntent, which Robolectric records as a started
        // activity instead of launching it.
        view(today, R.id.widget_sc_routines).performClick();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Launching a new activity with that intent acts as a cold start; its pending action is
        // handed over once and then cleared.
        DartSide cold = new DartSide(Robolectric.buildActivity(MainActivity.class, tap).setup().get());
        assertEquals("routines", cold.call(HOME_WIDGETS, "pendingAction", null).value);
        assertNull(cold.call(HOME_WIDGETS, "pendingAction", null).value);

        view(today, R.id.widget_button).performClick();
        // Handing the tap to the running activity through newIntent makes the app call onAction on
        // Dart instead.
        app.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        view(week, R.id.widget_root).performClick();
        app.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(List.of(HOME_WIDGETS + " onAction start:r42", HOME_WIDGETS + " onAction progress"),
                dart.received);
    }
}
