package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the Dart side last sent for the home-screen widgets. The JSON keys are the field names.
 */
public final class WidgetSnapshot {

    public final boolean signedIn;
    /** Labels in the app's language, and the array weekdayLetters. */
    public final JSONObject strings;
    /** "" when no routine is scheduled today. */
    public final String todayRoutine;
    public final String routineId;
    public final String subtitleOverride;
    public final String heroAsset;
    public final String stepsText;
    public final int daysDone;
    public final int weeklyGoal;
    public final int streak;
    public final int todayIndex;
    public final boolean doneToday;
    public final boolean restDay;
    /** Weekday indexes, 0 to 6, of the days done this week. */
    public final List<Integer> doneDays = new ArrayList<>();

    public WidgetSnapshot(JSONObject json) throws JSONException {
        signedIn = json.optBoolean("signedIn");
        strings = json.getJSONObject("strings");
        String routine = text(json, "todayRoutine");
        todayRoutine = routine != null ? routine : "";
        routineId = text(json, "routineId");
        subtitleOverride = text(json, "subtitleOverride");
        heroAsset = text(json, "heroAsset");
        stepsText = text(json, "stepsText");
        daysDone = json.optInt("daysDone");
        weeklyGoal = json.optInt("weeklyGoal");
        streak = json.optInt("streak");
        todayIndex = json.optInt("todayIndex", -1);
        doneToday = json.optBoolean("doneToday");
        restDay = json.optBoolean("restDay");
        JSONArray days = json.optJSONArray("doneDays");
        for (int i = 0; days != null && i < days.length(); i++) {
            doneDays.add(days.getInt(i));
        }
    }

    /** Item i of the array key in strings; "" when there is none. */
    public String listItem(int i, String key) {
        JSONArray list = strings.optJSONArray(key);
        return list != null ? list.optString(i) : "";
    }

    /** The text under key, or null when it is absent or JSON null. */
    private static String text(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }
}
