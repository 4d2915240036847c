package com.norderen.app;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Starts the app: Robolectric plays the Android host, which places one Today and one Week widget
 * on the home screen and launches MainActivity; DartSide plays the Flutter UI, which sends the
 * snapshot file named by -Dsnapshot over musclevibe/home_widgets and asks for a pending widget
 * action. Prints both widgets' views and every call the app sent to Dart.
 * Run: mvn -q test -Dtest=Start -Dsnapshot=src/start/sample-snapshot.json
 */
@RunWith(RobolectricTestRunner.class)
public final class Start {

    @Test
    public void start() throws Exception {
        ShadowAppWidgetManager home =
                shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int today = home.createWidget(TodayWidgetProvider.class, R.layout.widget_today);
        int week = home.createWidget(WeekWidgetProvider.class, R.layout.widget_week);

        DartSide dart = new DartSide(Robolectric.buildActivity(MainActivity.class).setup().get());
        String snapshot = new String(Files.readAllBytes(Paths.get(System.getProperty("snapshot"))), UTF_8);
        System.out.println("update -> " + dart.call(DartSide.HOME_WIDGETS, "update", snapshot));
        System.out.println("pendingAction -> " + dart.call(DartSide.HOME_WIDGETS, "pendingAction", null));

        System.out.println("Today widget:");
        print(home.getViewFor(today));
        System.out.println("Week widget:");
        print(home.getViewFor(week));
        System.out.println("Calls sent to Dart: " + dart.received.size());
        dart.received.forEach(System.out::println);
    }

    private static void print(View view) {
        String name = view.getId() != View.NO_ID ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view.getVisibility() != View.VISIBLE) {
            System.out.println("  " + name + ": (hidden)");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView) {
            System.out.println("  " + name + ": " + ((TextView) view).getText());
        } else if (view instanceof ImageView) {
            System.out.println("  " + name + ": image shown");
        }
    }
}
