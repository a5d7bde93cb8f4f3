// Stand-in for the Flutter embedding's FlutterEngine (no registry serves Flutter, and no Dart VM
// runs here): its messenger routes encoded messages by channel name between the app's plugins and
// whoever plays the Dart side, and its plugin registry attaches plugins to it and to an activity.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FlutterEngine {
    private final Messenger messenger = new Messenger();
    private final Plugins plugins;

    public FlutterEngine(Context context) {
        plugins = new Plugins(new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), messenger));
    }

    public BinaryMessenger getDartExecutor() {
        return messenger;
    }

    public Plugins getPlugins() {
        return plugins;
    }

    /** Detaches every plugin from the activity and the engine. */
    public void destroy() {
        plugins.detachFromActivity();
        plugins.removeAll();
    }

    private static final class Messenger implements BinaryMessenger {
        private static final class Route {
            final BinaryMessageHandler handler;
            final ExecutorService queue;

            Route(BinaryMessageHandler handler, ExecutorService queue) {
                this.handler = handler;
                this.queue = queue;
            }
        }

        private final Map<String, Route> routes = new ConcurrentHashMap<>();
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        @Override
        public void send(String channel, ByteBuffer message, BinaryReply callback) {
            Route route = routes.get(channel);
            if (route == null) {
                if (callback != null) {
                    callback.reply(null);
                }
                return;
            }
            if (message != null) {
                message.rewind();
            }
            Runnable delivery = () -> route.handler.onMessage(message, reply -> {
                if (reply != null) {
                    reply.rewind();
                }
                if (callback != null) {
                    callback.reply(reply);
                }
            });
            // A handler with a task queue runs off the main thread; the others on the main thread.
            if (route.queue != null) {
                route.queue.execute(delivery);
            } else if (Looper.myLooper() == Looper.getMainLooper()) {
                delivery.run();
            } else {
                mainHandler.post(delivery);
            }
        }

        @Override
        public void setMessageHandler(String channel, BinaryMessageHandler handler, TaskQueue taskQueue) {
            if (handler == null) {
                routes.remove(channel);
            } else {
                routes.put(channel, new Route(handler, taskQueue == null ? null : ((Queue) taskQueue).executor));
            }
        }

        @Override
        public TaskQueue makeBackgroundTaskQueue() {
            return new Queue();
        }

        private static final class Queue implements TaskQueue {
            final ExecutorService executor = Executors.newSingleThreadExecutor();
        }
    }

    public static final class Plugins {
        private final FlutterPlugin.FlutterPluginBinding binding;
        private final Map<Class<?>, FlutterPlugin> plugins = new LinkedHashMap<>();
        private final List<PluginRegistry.ActivityResultListener> resultListeners = new ArrayList<>();
        private Activity activity;

        Plugins(FlutterPlugin.FlutterPluginBinding binding) {
            this.binding = binding;
        }

        public void add(FlutterPlugin plugin) {
            if (plugins.containsKey(plugin.getClass())) {
                return;
            }
            plugins.put(plugin.getClass(), plugin);
            plugin.onAttachedToEngine(binding);
            if (activity != null && plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(activityBinding());
            }
        }

        public boolean has(Class<? extends FlutterPlugin> pluginClass) {
            return plugins.containsKey(pluginClass);
        }

        public FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass) {
            return plugins.get(pluginClass);
        }

        public void removeAll() {
            for (FlutterPlugin plugin : new ArrayList<>(plugins.values())) {
                plugin.onDetachedFromEngine(binding);
            }
            plugins.clear();
        }

        public void attachToActivity(Activity activity) {
            this.activity = activity;
            for (FlutterPlugin plugin : plugins.values()) {
                if (plugin instanceof ActivityAware) {
                    ((ActivityAware) plugin).onAttachedToActivity(activityBinding());
                }
            }
        }

        public void detachFromActivity() {
            if (activity == null) {
                return;
            }
            for (FlutterPlugin plugin : plugins.values()) {
                if (plugin instanceof ActivityAware) {
                    ((ActivityAware) plugin).onDetachedFromActivity();
                }
            }
            resultListeners.clear();
            activity = null;
        }

        /** Hands an activity result to the listeners until one of them takes it. */
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            for (PluginRegistry.ActivityResultListener listener : new ArrayList<>(resultListeners)) {
                if (listener.onActivityResult(requestCode, resultCode, data)) {
                    return true;
                }
            }
            return false;
        }

        private ActivityPluginBinding activityBinding() {
            Activity current = activity;
            return new ActivityPluginBinding() {
                @Override
                public Activity getActivity() {
                    return current;
                }

                @Override
                public void addActivityResultListener(PluginRegistry.ActivityResultListener listener) {
                    resultListeners.add(listener);
                }
            };
        }
    }
}
