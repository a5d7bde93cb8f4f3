// Stand-in for the Flutter embedding's BinaryMessenger (no registry serves Flutter): only the
// members this app calls. Messages travel as encoded ByteBuffers between registered handlers.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface BinaryMessenger {
    interface TaskQueue {
    }

    interface BinaryReply {
        void reply(ByteBuffer reply);
    }

    interface BinaryMessageHandler {
        void onMessage(ByteBuffer message, BinaryReply reply);
    }

    /** Delivers message to the handler of channel; callback gets its reply, or null when none answers. */
    void send(String channel, ByteBuffer message, BinaryReply callback);

    void setMessageHandler(String channel, BinaryMessageHandler handler, TaskQueue taskQueue);

    TaskQueue makeBackgroundTaskQueue();
}
