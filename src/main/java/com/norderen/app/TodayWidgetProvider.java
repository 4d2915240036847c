/*
 * Draws the home-screen widget for the current day from a WidgetSnapshot loaded through
 * WidgetSupport. Both onUpdate and onAppWidgetOptionsChanged rebuild the whole RemoteViews with
 * buildViews, which reads the widget size from its options, hides the status pill and hero, then
 * fills one state: signed out, done today, routine scheduled, rest day or no routines. The buttons
 * and shortcuts built here get activity PendingIntents for MainActivity that carry the action in
 * the extra MainActivity reads, each with its own request code and data URI. When the snapshot
 * names a hero asset, a cropped, rounded and faded bitmap is drawn from the Flutter assets.
 */
package com.norderen.app;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.view.View;
import android.widget.RemoteViews;

import java.io.InputStream;

import org.json.JSONObject;

import unnamed.WidgetSnapshot;
import unnamed.WidgetSupport;

public final class TodayWidgetProvider extends AppWidgetProvider {

    /**
     * Accent colour shared by the brand's middle word and the coloured part of every title.
     */
    public static final int accentColor = Color.parseColor("#FFB98BFF");

    @Override
    public final void onUpdate(Context context,
                               AppWidgetManager appWidgetManager,
                               int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // Each widget id is rebuilt with its own options, so instances of different sizes get
            // different layouts.
            appWidgetManager.updateAppWidget(
                    appWidgetId,
                    buildViews(context, appWidgetManager.getAppWidgetOptions(appWidgetId)));
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context,
                                                AppWidgetManager appWidgetManager,
                                                int appWidgetId,
                                                Bundle newOptions) {
        appWidgetManager.updateAppWidget(appWidgetId, buildViews(context, newOptions));
    }

    public static RemoteViews buildViews(Context context,
                                         Bundle options) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_today);
        WidgetSnapshot snapshot =
                WidgetSupport.loadSnapshot(context);
        // Width comes from the minimum width and height from the maximum height. getInt gives 0
        // for a missing key, so a missing or non-positive value falls back to 320 by 190 dp. For
        // example, a minWidth of 250 gives widthDp 250, while null options keep 320.
        Integer minWidth = null;
        int widthDp = 320;
        if (options != null) {
            int i = options.getInt("appWidgetMinWidth");
            minWidth = i > 0 ? i : null;
        }
        if (minWidth != null) {
            widthDp = minWidth;
        }
        Integer maxHeight = null;
        int heightDp = 190;
        if (options != null) {
            int i = options.getInt("appWidgetMaxHeight");
            maxHeight = i > 0 ? i : null;
        }
        if (maxHeight != null) {
            heightDp = maxHeight;
        }

        // A tap anywhere on the widget sends the open action; the button bound below can send a
        // different one.
        views.setOnClickPendingIntent(R.id.widget_root,
                WidgetSupport.actionIntent(1, context, "open"));

        SpannableStringBuilder brand = new SpannableStringBuilder();
        brand.append("MUSCLE");
        brand.append("VIBE", new ForegroundColorSpan(accentColor), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        brand.append(" 360", new ForegroundColorSpan(Color.parseColor("#FFBCB8D9")),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        views.setTextViewText(R.id.widget_brand, brand);
        // The status pill and hero start hidden and are shown only by the branches that fill them.
        views.setViewVisibility(R.id.widget_status, View.GONE);
        views.setViewVisibility(R.id.widget_hero, View.GONE);

        if (snapshot != null && snapshot.signedIn) {
            JSONObject s = snapshot.strings;
            String todayRoutine = snapshot.todayRoutine;
            String overrideSubtitle = snapshot.subtitleOverride;

            // With the defaults, 320 by 190 is large, so shortcuts show and the title keeps two
            // lines. At 320 by 160 it is still large, but the title drops to one line. At 280 wide
            // the shortcuts hide.
            boolean isLarge = widthDp >= 300 && heightDp >= 150;
            views.setViewVisibility(R.id.widget_shortcuts, isLarge ? View.VISIBLE : View.GONE);
            views.setInt(R.id.widget_title, "setMaxLines",
                    heightDp < 170 && isLarge ? 1 : 2);

            // optString gives an empty string for a missing key, so a missing label shows as blank
            // rather than failing.
            String sc = s.optString("routinesShortcut");
            sc.getClass();
            // Request codes 4 to 7 are also the data URI suffixes, which keeps the four shortcut
            // PendingIntents distinct.
            bindShortcut(context, views, R.id.widget_sc_routines, R.id.widget_sc_routines_label,
                    sc, "routines", 4);
            String sc1 = s.optString("progressShortcut");
            sc1.getClass();
            bindShortcut(context, views, R.id.widget_sc_progress, R.id.widget_sc_progress_label,
                    sc1, "progress", 5);
            String sc2 = s.optString("measuresShortcut");
            sc2.getClass();
            bindShortcut(context, views, R.id.widget_sc_measures, R.id.widget_sc_measures_label,
                    sc2, "measures", 6);
            String sc3 = s.optString("newsShortcut");
            sc3.getClass();
            bindShortcut(context, views, R.id.widget_sc_news, R.id.widget_sc_news_label,
                    sc3, "news", 7);

            String heroPath = snapshot.heroAsset;
            if (heroPath != null) {
                // Decode the asset with a reduced sample size, crop it to the target
                // aspect ratio, round the right corners and fade it in from the left.
                Bitmap bitmap;
                try {
                    float density = context.getResources().getDisplayMetrics().density;
                    float heightPx = heightDp * density;
                    // The rendered height is capped at 360 px.
                    float scale = Math.min(1.0F, 360.0F / heightPx) * density;
                    // Below the cap the scale is just the density. At density 1.5 and a height of
                    // 190 dp, heightPx is 285, so the target is (int)(160 × 1.5) = 240 by 285 px,
                    // using only half the widget width. Taller widgets are scaled down so the
                    // height comes out at about 360 px.
                    int targetWidth = Math.max(1, (int) (widthDp / 2.0F * scale));
                    int targetHeight = Math.max(1, (int) (heightDp * scale));
                    String assetPath = "flutter_assets/".concat(heroPath);

                    // The first pass reads only the dimensions. The sample size doubles while
                    // halving again still meets both targets. A 1200 by 1600 asset with a 240 by
                    // 285 target tries 2 (600 by 800) and 4 (300 by 400), stops before 8 (150
                    // wide), and decodes at 4.
                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    bounds.inJustDecodeBounds = true;
                    try (InputStream stream = context.getAssets().open(assetPath)) {
                        BitmapFactory.decodeStream(stream, null, bounds);
                    }
                    int sampleSize = 1;
                    while (bounds.outWidth / (sampleSize * 2) >= targetWidth
                            && bounds.outHeight / (sampleSize * 2) >= targetHeight) {
                        sampleSize *= 2;
                    }

                    Bitmap source;
                    // The asset is opened again because the bounds pass consumed the first stream.
                    try (InputStream stream = context.getAssets().open(assetPath)) {
                        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                        decodeOptions.inSampleSize = sampleSize;
                        source = BitmapFactory.decodeStream(stream, null, decodeOptions);
                    }
                    if (source == null) {
                        // A failed decode is turned into an exception so the catch below leaves
                        // the hero hidden.
                        throw new IllegalStateException("Imagen ilegible");
                    }

                    float width = targetWidth;
                    float height = targetHeight;
                    float aspect = width / height;
                    Rect sourceRect;
                    // A source wider than the target is cropped evenly left and right. A taller
                    // one keeps its full width and takes a band starting 20% of the way into the
                    // extra height. For a 300 by 400 source and a 240 by 285 target, the aspect is
                    // about 0.842, cropHeight is 356 and top is (int)(44 × 0.2) = 8, giving the
                    // rect 0, 8, 300, 364.
                    if ((float) source.getWidth() / source.getHeight() > aspect) {
                        int cropWidth = (int) (source.getHeight() * aspect);
                        int left = (source.getWidth() - cropWidth) / 2;
                        sourceRect = new Rect(left, 0, cropWidth + left, source.getHeight());
                    } else {
                        int cropHeight = (int) (source.getWidth() / aspect);
                        int top = (int) ((source.getHeight() - cropHeight) * 0.2F);
                        sourceRect = new Rect(0, top, source.getWidth(), cropHeight + top);
                    }

                    bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    Path clip = new Path();
                    // 26 dp in widget pixels, scaled by the ratio of bitmap height to widget
                    // height, so the radius shrinks with the bitmap when the 360 px cap applies.
                    float radius = 26.0F * density * height / heightPx;
                    clip.addRoundRect(new RectF(0.0F, 0.0F, width, height),
                            new float[]{0.0F, 0.0F, radius, radius, radius, radius, 0.0F, 0.0F},
                            Path.Direction.CW);
                    canvas.clipPath(clip);
                    canvas.drawBitmap(source, sourceRect, new Rect(0, 0, targetWidth, targetHeight),
                            new Paint(Paint.FILTER_BITMAP_FLAG));
                    // The decoded source is no longer needed once drawn into the target bitmap.
                    source.recycle();

                    Paint shade = new Paint();
                    // Darkens the lower 45% of the image, from transparent at 55% of the height to
                    // a dark tint at the bottom.
                    shade.setShader(new LinearGradient(0.0F, height * 0.55F, 0.0F, height,
                            Color.TRANSPARENT,
                            Color.argb(140, 10, 9, 24), Shader.TileMode.CLAMP));
                    canvas.drawRect(0.0F, 0.0F, width, height, shade);

                    Paint fade = new Paint();
                    fade.setShader(new LinearGradient(0.0F, 0.0F, width * 0.6F, 0.0F,
                            new int[]{Color.TRANSPARENT, Color.argb(150, 0, 0, 0), Color.BLACK},
                            new float[]{0.0F, 0.45F, 1.0F}, Shader.TileMode.CLAMP));
                    // DST_IN keeps the drawn pixels scaled by the gradient's alpha. The image is
                    // transparent at the left edge, alpha 150 at 27% of the width, and opaque from
                    // 60% on.
                    fade.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                    canvas.drawRect(0.0F, 0.0F, width, height, fade);
                } catch (Exception e) {
                    // Any failure, such as a missing asset or an unreadable image, leaves the hero
                    // hidden instead of failing the whole widget.
                    bitmap = null;
                }
                if (bitmap != null) {
                    views.setImageViewBitmap(R.id.widget_hero, bitmap);
                    views.setViewVisibility(R.id.widget_hero, View.VISIBLE);
                }
            }

            // With daysDone 3, a daysOf label of "of {goal} days" and weeklyGoal 4, this gives "3
            // of 4 days". The streak suffix, a separator and icon followed by the count, is added
            // only for a positive streak.
            String daysText = snapshot.daysDone + " " + s.optString("daysOf")
                    .replace("{goal}", String.valueOf(snapshot.weeklyGoal));
            String streakText = snapshot.streak > 0
                    ? "  \u00b7  \ud83d\udd25 " + snapshot.streak
                    : "";

            // The states are checked in order, so a finished day wins over a scheduled routine,
            // and a routine wins over a rest day. todayRoutine must be non-null here, since its
            // length is read.
            if (snapshot.doneToday) {
                String statusDone = s.optString("statusDone");
                statusDone.getClass();
                setStatusPill(views, statusDone, true);
                String done = s.optString("done");
                done.getClass();
                views.setTextViewText(R.id.widget_title, buildTitle(done, null));
                // The subtitle override replaces the day count only in the done and rest states;
                // the streak is appended either way.
                views.setTextViewText(R.id.widget_subtitle,
                        (overrideSubtitle == null ? daysText : overrideSubtitle)
                                .concat(streakText));
                bindOpenButton(context, views, snapshot);
            } else if (todayRoutine.length() > 0) {
                String statusToday = s.optString("statusToday");
                statusToday.getClass();
                setStatusPill(views, statusToday, true);
                String today = s.optString("today");
                today.getClass();
                views.setTextViewText(R.id.widget_title, buildTitle(today, todayRoutine));
                views.setTextViewText(R.id.widget_subtitle, daysText.concat(streakText));
                String start = s.optString("start");
                start.getClass();
                views.setTextViewText(R.id.widget_button, start);
                // The start button uses request code 2 and its own data URI. FLAG_UPDATE_CURRENT
                // replaces the extras, so the button starts the routine id from the latest
                // snapshot.
                Intent startIntent = new Intent(context, MainActivity.class)
                        .setAction(TodayWidgetProvider.intentAction)
                        .setData(Uri.parse("musclevibe://widget/2"))
                        .putExtra(TodayWidgetProvider.EXTRA_ACTION,
                                "start:" + snapshot.routineId)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startIntent.getClass();
                PendingIntent startPending = PendingIntent
                        .getActivity(context, 2, startIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                startPending.getClass();
                views.setOnClickPendingIntent(R.id.widget_button, startPending);
            } else if (snapshot.restDay) {
                String statusRest = s.optString("statusRest");
                statusRest.getClass();
                setStatusPill(views, statusRest, false);
                String rest = s.optString("rest");
                rest.getClass();
                views.setTextViewText(R.id.widget_title, buildTitle(rest, null));
                views.setTextViewText(R.id.widget_subtitle,
                        (overrideSubtitle == null ? daysText : overrideSubtitle)
                                .concat(streakText));
                bindOpenButton(context, views, snapshot);
            } else {
                // With no routine, the day count becomes the title and no status pill is shown.
                views.setTextViewText(R.id.widget_title, buildTitle(daysText, null));
                String noRoutines = s.optString("noRoutines");
                noRoutines.getClass();
                views.setTextViewText(R.id.widget_subtitle, noRoutines);
                bindOpenButton(context, views, snapshot);
            }
        } else {
            // Signed out, or with no snapshot: labels come from the snapshot's strings when one
            // exists, otherwise from app resources, and the shortcuts are hidden. The hero and
            // status pill stay hidden from the reset above.
            String todayLabel = context.getString(R.string.widget_today_label);
            todayLabel.getClass();
            views.setTextViewText(R.id.widget_title, buildTitle(todayLabel, null));
            String signInLabel = snapshot != null
                    ? snapshot.strings.optString("signIn")
                    : context.getString(R.string.widget_open_app);
            signInLabel.getClass();
            views.setTextViewText(R.id.widget_subtitle, signInLabel);
            views.setViewVisibility(R.id.widget_shortcuts, View.GONE);
            String openLabel = snapshot != null
                    ? snapshot.strings.optString("open")
                    : context.getString(R.string.widget_open);
            openLabel.getClass();
            views.setTextViewText(R.id.widget_button, openLabel);
            views.setOnClickPendingIntent(R.id.widget_button,
                    WidgetSupport.actionIntent(1, context, "open"));
        }

        return views;
    }

    /**
     * Binds the button to the open action with request code 1 and data URI suffix 1, the pair used
     * by every state without a start action.
     */
    public static void bindOpenButton(Context context, RemoteViews views, WidgetSnapshot snapshot) {
        JSONObject s = snapshot.strings;
        String openLabel = s.optString("open");
        openLabel.getClass();
        views.setTextViewText(R.id.widget_button, openLabel);
        Intent intent = new Intent(context, MainActivity.class)
                .setAction(TodayWidgetProvider.intentAction)
                .setData(Uri.parse("musclevibe://widget/1"))
                .putExtra(TodayWidgetProvider.EXTRA_ACTION,
                        "open")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.getClass();
        PendingIntent pendingIntent = PendingIntent
                .getActivity(context, 1, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        pendingIntent.getClass();
        views.setOnClickPendingIntent(R.id.widget_button, pendingIntent);
    }

    /**
     * The request code doubles as the data URI suffix, so shortcuts with different codes never
     * share a PendingIntent; FLAG_UPDATE_CURRENT refreshes the extra on each rebuild.
     */
    public static void bindShortcut(Context context, RemoteViews views,
                                    int rowId, int labelId,
                                    String labelText, String action, int requestCode) {
        views.setTextViewText(labelId, labelText);
        Intent intent = new Intent(context, MainActivity.class)
                .setAction(TodayWidgetProvider.intentAction)
                .setData(Uri.parse("musclevibe://widget/" + requestCode))
                .putExtra(TodayWidgetProvider.EXTRA_ACTION, action)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.getClass();
        PendingIntent pendingIntent = PendingIntent
                .getActivity(context, requestCode, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        pendingIntent.getClass();
        views.setOnClickPendingIntent(rowId, pendingIntent);
    }

    public static void setStatusPill(RemoteViews views, String label, boolean isGreen) {
        // An empty label leaves the pill at the GONE visibility that buildViews sets first.
        if (label.isEmpty()) {
            return;
        }
        views.setViewVisibility(R.id.widget_status, View.VISIBLE);
        views.setTextViewText(R.id.widget_status, label);
        // Green is used for the done and today states, violet for rest.
        views.setInt(R.id.widget_status, "setBackgroundResource",
                isGreen ? R.drawable.widget_pill_green : R.drawable.widget_pill_violet);
        views.setTextViewCompoundDrawablesRelative(R.id.widget_status,
                isGreen ? R.drawable.widget_status_dot_green : R.drawable.widget_status_dot_violet,
                0, 0, 0);
        views.setTextColor(R.id.widget_status,
                Color.parseColor(isGreen ? "#FF4ADE80" : "#FFD7C2FF"));
    }

    /**
     * With an accent, the prefix plus a space is plain and the accent is coloured. Without one,
     * the first word is plain and the rest coloured, e.g. "Rest day" gives "Rest " and "day". With
     * no space, the whole text is coloured. The whole title is bold.
     */
    public static SpannableStringBuilder buildTitle(String prefix,
                                                    String accent) {
        Pair<String, String> split;
        if (accent != null) {
            split = new Pair<>(prefix.concat(" "), accent);
        } else {
            int breakAt = prefix.indexOf(' ');
            if (breakAt < 0) {
                split = new Pair<>("", prefix);
            } else {
                int lineBreak = breakAt + 1;
                String base = prefix.substring(0, lineBreak);
                String remainder = prefix.substring(lineBreak);
                split = new Pair<>(base, remainder);
            }
        }
        String body = split.first;
        String word = split.second;
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(body);
        builder.append(word, new ForegroundColorSpan(accentColor), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, builder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * The extra key matches the one MainActivity reads in onCreate and onNewIntent.
     */
    private static final String intentAction = "com.norderen.app.WIDGET";
    private static final String EXTRA_ACTION = "musclevibe_widget_action";
}
