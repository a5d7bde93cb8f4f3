/* Stand-in for the native library iroh_jni: empty, since iroh_bridge.c holds both JNI functions. */
