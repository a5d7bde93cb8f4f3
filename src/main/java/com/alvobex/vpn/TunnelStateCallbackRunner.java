/*
 * Sends one tunnel event to Dart when run. Action 0 casts the argument to a TunnelState, action 1
 * to TunnelStats, and any other value to a String error message. Each branch reads the shared
 * static NpqVpnPlugin.channelApi and drops the event when it is null. Otherwise it builds the
 * channel name from a fixed pigeon prefix plus an optional dot-suffix and sends a one-element list
 * through the lazily built shared codec. Dart's reply goes to a ConnectionReplyHandler tagged with
 * the same action number.
 */
package com.alvobex.vpn;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MessageCodec;
import kotlin.collections.CollectionsKt;

// Forwards a tunnel event (state, statistics or error) to Flutter over its pigeon channel.
public final class TunnelStateCallbackRunner implements Runnable {
   /**
    * The argument's runtime type must match the branch this value selects, or the cast throws
    * ClassCastException.
    */
   public final int action;
   public final Object argument;

   public TunnelStateCallbackRunner(int action, Object argument) {
      this.action = action;
      this.argument = argument;
   }

   @Override
   public final void run() {
      switch (action) {
         case 0: {
            TunnelState state = (TunnelState) this.argument;
            // Read fresh on each run; when the static field is null at that moment the event is
            // dropped, not queued.
            TunnelStateFlutterApi api = NpqVpnPlugin.channelApi;
            if (api != null) {
               MappingFunction callback = new MappingFunction(0);
               String suffix = api.messageChannelSuffix;
               // With an empty suffix the name is just the prefix; with suffix "x" it becomes the
               // prefix followed by ".x".
               String channelName = "dev.flutter.pigeon.npq_vpn.TunnelStateCallback.onStateChanged"
                     + (suffix.length() > 0 ? ".".concat(suffix) : "");
               // All sends share the codec instance held by TunnelStateFlutterApi's Lazy.
               // ConnectionReplyHandler receives the channel name and the MappingFunction(0)
               // callback to handle the reply.
               new BasicMessageChannel(api.binaryMessenger, channelName, (MessageCodec) TunnelStateFlutterApi.codec.getValue(), null)
                     .send(CollectionsKt.listOf(state), new ConnectionReplyHandler(callback, channelName, 0));
            }
            return;
         }
         case 1: {
            TunnelStats stats = (TunnelStats) this.argument;
            TunnelStateFlutterApi api = NpqVpnPlugin.channelApi;
            if (api != null) {
               MappingFunction callback = new MappingFunction(0);
               String suffix = api.messageChannelSuffix;
               String channelName = "dev.flutter.pigeon.npq_vpn.TunnelStateCallback.onStatisticsUpdated"
                     + (suffix.length() > 0 ? ".".concat(suffix) : "");
               new BasicMessageChannel(api.binaryMessenger, channelName, (MessageCodec) TunnelStateFlutterApi.codec.getValue(), null)
                     .send(CollectionsKt.listOf(stats), new ConnectionReplyHandler(callback, channelName, 1));
            }
            return;
         }
         default: {
            String message = (String) this.argument;
            TunnelStateFlutterApi api = NpqVpnPlugin.channelApi;
            if (api != null) {
               MappingFunction callback = new MappingFunction(0);
               String suffix = api.messageChannelSuffix;
               String channelName = "dev.flutter.pigeon.npq_vpn.TunnelStateCallback.onError"
                     + (suffix.length() > 0 ? ".".concat(suffix) : "");
               new BasicMessageChannel(api.binaryMessenger, channelName, (MessageCodec) TunnelStateFlutterApi.codec.getValue(), null)
                     .send(CollectionsKt.listOf(message), new ConnectionReplyHandler(callback, channelName, 2));
            }
            return;
         }
      }
   }
}
