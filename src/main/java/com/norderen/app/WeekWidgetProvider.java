/*
 * Draws the weekly progress widget: for each widget id it loads the snapshot, sets a root tap that
 * sends the progress action, and fills the views. When signed in it shows the week label, an
 * optional step count, days done against the goal, a status line chosen from goal and streak, and
 * one dot per weekday. Otherwise it shows a placeholder with blank dots and a sign-in or open-app
 * hint. Each widget is updated with its own freshly built RemoteViews.
 */
package com.norderen.app;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Locale;

import org.json.JSONObject;

import unnamed.WidgetSnapshot;
import unnamed.WidgetSupport;

public final class WeekWidgetProvider extends AppWidgetProvider {

    /**
     * Seven dots; index i is matched against the snapshot's doneDays and todayIndex.
     */
    public final int[] dotIds = {
            R.id.widget_dot0, R.id.widget_dot1, R.id.widget_dot2, R.id.widget_dot3,
            R.id.widget_dot4, R.id.widget_dot5, R.id.widget_dot6
    };

    @Override
    public final void onUpdate(Context context,
                               AppWidgetManager appWidgetManager,
                               int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_week);
            views.setOnClickPendingIntent(R.id.widget_root,
                    WidgetSupport.actionIntent(3, context, "progress"));
            // The snapshot is loaded again for each widget id.
            WidgetSnapshot snapshot =
                    WidgetSupport.loadSnapshot(context);

            if (snapshot != null && snapshot.signedIn) {
                JSONObject s = snapshot.strings;
                int goal = snapshot.weeklyGoal;
                int done = snapshot.daysDone;

                String week = s.optString("week");
                week.getClass();
                String weekUpper = week.toUpperCase(Locale.ROOT);
                weekUpper.getClass();
                views.setTextViewText(R.id.widget_eyebrow, weekUpper);

                String steps = snapshot.stepsText;
                // A null step text hides the row and clears its text.
                views.setViewVisibility(R.id.widget_steps,
                        steps != null ? View.VISIBLE : View.GONE);
                views.setTextViewText(R.id.widget_steps, steps != null ? steps : "");
                views.setTextViewText(R.id.widget_days, String.valueOf(done));

                String daysOfGoal = s.optString("daysOf");
                daysOfGoal.getClass();
                views.setTextViewText(R.id.widget_goal,
                        daysOfGoal.replace("{goal}", String.valueOf(goal)));

                String status;
                // Reaching the goal wins over any streak text, so a goal of 0 always counts as
                // met. With goal 4, 2 days done and a streak of 3, the status is streakMany with
                // {count} replaced by 3. A streak of 1 or 0 uses its own label.
                if (done >= goal) {
                    String goalMet = s.optString("goalMet");
                    goalMet.getClass();
                    status = goalMet;
                } else {
                    int streak = snapshot.streak;
                    if (streak != 0) {
                        if (streak != 1) {
                            String streakMany = s.optString("streakMany");
                            streakMany.getClass();
                            status = streakMany.replace("{count}", String.valueOf(streak));
                        } else {
                            String streakOne = s.optString("streakOne");
                            streakOne.getClass();
                            status = streakOne;
                        }
                    } else {
                        String streakZero = s.optString("streakZero");
                        streakZero.getClass();
                        status = streakZero;
                    }
                }
                views.setTextViewText(R.id.widget_status, status);

                for (int i = 0; i < dotIds.length; i++) {
                    int dotId = dotIds[i];
                    boolean isDone = snapshot.doneDays.contains(i);
                    boolean isToday = i == snapshot.todayIndex;
                    views.setTextViewText(dotId, snapshot.listItem(i, "weekdayLetters"));
                    // A done day takes the filled background even when it is today. Only a today
                    // that is not done gets the today background, and both cases get white text.
                    views.setInt(dotId, "setBackgroundResource",
                            isDone ? R.drawable.widget_dot_on
                                    : isToday ? R.drawable.widget_dot_today
                                    : R.drawable.widget_dot_off);
                    int textColor = isDone || isToday
                            ? Color.WHITE
                            : Color.parseColor("#FF8581A8");
                    views.setTextColor(dotId, textColor);
                }
            } else {
                views.setTextViewText(R.id.widget_eyebrow, "MUSCLEVIBE 360");
                views.setTextViewText(R.id.widget_days, "\u2013");
                views.setTextViewText(R.id.widget_goal, "");
                String text = snapshot != null
                        ? snapshot.strings.optString("signIn")
                        : context.getString(R.string.widget_open_app);
                text.getClass();
                views.setTextViewText(R.id.widget_status, text);
                // Every dot is blanked and set to the off background.
                for (int i : dotIds) {
                    views.setTextViewText(i, "");
                    views.setInt(i, "setBackgroundResource", R.drawable.widget_dot_off);
                }
            }

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
