package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norderen.app.MainActivity;
import com.norderen.app.TodayWidgetProvider;
import com.norderen.app.WeekWidgetProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the snapshot that the Dart side sends for the home-screen widgets, and redraws them.
 */
public final class WidgetSupport {

    private static final String PREFS = "musclevibe_widgets";
    private static final String KEY = "snapshot";

    /** The stored snapshot, or null when nothing usable is stored. */
    public static WidgetSnapshot loadSnapshot(Context context) {
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
        try {
            return json != null ? new WidgetSnapshot(new JSONObject(json)) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    public static void storeSnapshot(Context context, String json) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, json).apply();
    }

    /** Redraws every Today and Week widget on the home screen from the stored snapshot. */
    public static void updateWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        new TodayWidgetProvider().onUpdate(context, manager,
                manager.getAppWidgetIds(new ComponentName(context, TodayWidgetProvider.class)));
        new WeekWidgetProvider().onUpdate(context, manager,
                manager.getAppWidgetIds(new ComponentName(context, WeekWidgetProvider.class)));
    }

    /**
     * Opens MainActivity with the widget action; built like TodayWidgetProvider.bindShortcut's,
     * with the request code in the data URI so each PendingIntent stays distinct.
     */
    public static PendingIntent actionIntent(int requestCode, Context context, String action) {
        Intent intent = new Intent(context, MainActivity.class)
                .setAction("com.norderen.app.WIDGET")
                .setData(Uri.parse("musclevibe://widget/" + requestCode))
                .putExtra("musclevibe_widget_action", action)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
