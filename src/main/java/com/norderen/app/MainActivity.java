/*
 * Hosts the Flutter engine and connects it to native code through three method channels: home
 * widget actions, a steps bridge and a wear link. A widget action that comes with the launching
 * intent, or arrives before the widget channel exists, is kept in pendingWidgetAction; once the
 * channel exists, later actions go straight to Dart as onAction calls. The steps bridge's pending
 * permission call is answered from onRequestPermissionsResult. The wear link's message listener is
 * added when the engine is configured and removed when it is cleaned up.
 */
package com.norderen.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import io.flutter.plugin.common.MethodChannel;

import unnamed.ApiClient;
import unnamed.ApiDescriptor;
import unnamed.ApiSettings;
import unnamed.ChannelCallHandler;
import unnamed.ChannelMessenger;
import unnamed.Checks;
import unnamed.EngineHandle;
import unnamed.FlutterHostActivity;
import unnamed.FlutterHostFragment;
import unnamed.ListenerKey;
import unnamed.LooperHandler;
import unnamed.NoApiOptions;
import unnamed.PluginRegistrant;
import unnamed.StepsBridge;
import unnamed.WearLink;
import unnamed.WearMessageClient;
import unnamed.WearableApis;

public final class MainActivity extends FlutterHostActivity {

    public static final int NO_REQUEST_CODE = 0;

    /**
     * Null until configureFlutterEngine runs; onNewIntent uses that to choose between sending an
     * action now and buffering it.
     */
    public MethodChannel widgetChannel;
    public StepsBridge stepsHandler;
    public WearLink wearLink;
    /**
     * Set from the launch intent only on a fresh start, or by onNewIntent while no widget channel
     * exists; a newer buffered action replaces an older one.
     */
    public String pendingWidgetAction;

    @Override
    public final void configureFlutterEngine(EngineHandle engine) {
        FlutterHostFragment fragment = flutterFragment;
        if (fragment == null) {
            fragment = (FlutterHostFragment) hostFragmentManager().findFragmentByTag("flutter_fragment");
        }
        // Plugins are registered only when no fragment was found or its engine was not supplied by
        // the host.
        if (fragment == null || !fragment.delegate.engineFromHost) {
            PluginRegistrant.registerAll(engine);
        }

        ChannelMessenger messenger = engine.dartRunner.messenger;
        MethodChannel channel =
                new MethodChannel(messenger, "musclevibe/home_widgets");
        channel.setMethodCallHandler(new ChannelCallHandler(8, this));
        widgetChannel = channel;

        StepsBridge steps = new StepsBridge(this);
        MethodChannel stepsChannel =
                new MethodChannel(messenger, "musclevibe/steps");
        stepsChannel.setMethodCallHandler(new ChannelCallHandler(9, steps));
        stepsHandler = steps;

        Context context = getApplicationContext();
        MethodChannel wearChannel =
                new MethodChannel(messenger, "musclevibe/wear");
        WearLink link = new WearLink(context, wearChannel);
        wearChannel.setMethodCallHandler(new ChannelCallHandler(29, link));
        // If the wearable message client cannot be created or registered, the failure is only
        // logged: the wear channel handler is already set and wearLink is still stored.
        try {
            ApiSettings settings = ApiSettings.DEFAULT;
            ApiDescriptor api = WearableApis.API;
            NoApiOptions options = NoApiOptions.INSTANCE;
            new WearMessageClient(context, api, options, settings).addMessageListener(link);
        }
        catch (Exception e) {
            Log.w("WearLink", "Sin Data Layer: " + e.getMessage());
        }
        wearLink = link;
    }

    @Override
    public final void cleanUpFlutterEngine(EngineHandle engine) {
        WearLink link = wearLink;
        if (link != null) {
            // The handler is cleared first so Dart calls stop reaching the link even if
            // unregistering the listener below fails; such failures are ignored and wearLink is
            // nulled either way.
            link.channel.setMethodCallHandler(null);
            try {
                Context context = link.context;
                ApiSettings settings = ApiSettings.DEFAULT;
                ApiDescriptor api = WearableApis.API;
                NoApiOptions options = NoApiOptions.INSTANCE;
                ApiClient client = new WearMessageClient(context, api, options, settings);
                Looper looper = client.looper;
                Checks.checkNotNull("Looper must not be null", looper);
                new LooperHandler(looper);
                Checks.checkNotEmpty("MessageListener");
                client.unregisterListener(new ListenerKey("MessageListener", link), 24007);
            }
            catch (Exception e) {
            }
        }
        wearLink = null;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // A recreated activity passes a non-null bundle, so the launch extra is not read again and
        // the action is not replayed.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            pendingWidgetAction = intent != null
                    ? intent.getStringExtra("musclevibe_widget_action") : null;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this one.
        setIntent(intent);

        String action = intent.getStringExtra("musclevibe_widget_action");
        if (action == null) {
            return;
        }

        MethodChannel channel = widgetChannel;
        // Once the engine is configured the action is sent at once, with no result callback.
        if (channel != null) {
            channel.invokeMethod("onAction", action, null);
        } else {
            pendingWidgetAction = action;
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                                 String[] permissions,
                                                 int[] grantResults) {
        StepsBridge steps = stepsHandler;
        // Only request code 4711 belongs to the steps bridge, and only once the bridge exists;
        // every other result goes to the superclass.
        if (steps == null || requestCode != 4711) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // Only the first permission counts. An empty result array, as
        // with a cancelled request, counts as denied.
        boolean granted = grantResults.length != 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        MethodChannel.Result pending = steps.pendingResult;
        if (pending != null) {
            pending.success(granted);
        }
        // Cleared after answering so a later result cannot answer the same call twice.
        steps.pendingResult = null;
    }
}
