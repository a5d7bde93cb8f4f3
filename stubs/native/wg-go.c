/*
 * Stand-in for wg-go, the WireGuard Go library that com.wireguard.android's GoBackend loads
 * (libwg-go.so is built for Android only). It has the JNI functions GoBackend calls: wgTurnOn keeps
 * a tunnel's settings and TUN descriptor and opens one real UDP socket bound on loopback for it
 * (the socket wgGetSocketV4/V6 hand out for protect); wgGetConfig reports that tunnel's peers from
 * its settings. No packets flow, so byte counts and handshake times are 0 and nothing is sent to
 * any configured endpoint.
 */
#include <jni.h>
#include <arpa/inet.h>
#include <fcntl.h>
#include <netinet/in.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#define MAX_TUNNELS 16

struct tunnel {
    char *settings;
    int tun_fd;
    int udp_fd;
};

static struct tunnel tunnels[MAX_TUNNELS];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static struct tunnel *find(jint handle) {
    return handle >= 0 && handle < MAX_TUNNELS && tunnels[handle].settings ? &tunnels[handle] : NULL;
}

JNIEXPORT jint JNICALL Java_com_wireguard_android_backend_GoBackend_wgTurnOn(JNIEnv *env, jclass cls, jstring name, jint tun_fd, jstring settings) {
    if (settings == NULL || tun_fd < 0 || fcntl(tun_fd, F_GETFD) < 0) {
        return -1;
    }
    const char *text = (*env)->GetStringUTFChars(env, settings, NULL);
    if (text == NULL) {
        return -1;
    }
    jint handle = -1;
    if (text[0] != '\0') {
        int udp_fd = socket(AF_INET, SOCK_DGRAM, 0);
        struct sockaddr_in addr;
        memset(&addr, 0, sizeof addr);
        addr.sin_family = AF_INET;
        addr.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
        if (udp_fd >= 0 && bind(udp_fd, (struct sockaddr *) &addr, sizeof addr) == 0) {
            pthread_mutex_lock(&lock);
            for (int i = 0; i < MAX_TUNNELS && handle < 0; i++) {
                if (tunnels[i].settings == NULL) {
                    tunnels[i].settings = strdup(text);
                    tunnels[i].tun_fd = tun_fd;
                    tunnels[i].udp_fd = udp_fd;
                    handle = i;
                }
            }
            pthread_mutex_unlock(&lock);
        }
        if (handle < 0 && udp_fd >= 0) {
            close(udp_fd);
        }
    }
    (*env)->ReleaseStringUTFChars(env, settings, text);
    return handle;
}

JNIEXPORT void JNICALL Java_com_wireguard_android_backend_GoBackend_wgTurnOff(JNIEnv *env, jclass cls, jint handle) {
    pthread_mutex_lock(&lock);
    struct tunnel *t = find(handle);
    if (t != NULL) {
        close(t->udp_fd);
        close(t->tun_fd);
        free(t->settings);
        t->settings = NULL;
    }
    pthread_mutex_unlock(&lock);
}

static jint socket_of(jint handle) {
    pthread_mutex_lock(&lock);
    struct tunnel *t = find(handle);
    jint fd = t != NULL ? t->udp_fd : -1;
    pthread_mutex_unlock(&lock);
    return fd;
}

JNIEXPORT jint JNICALL Java_com_wireguard_android_backend_GoBackend_wgGetSocketV4(JNIEnv *env, jclass cls, jint handle) {
    return socket_of(handle);
}

JNIEXPORT jint JNICALL Java_com_wireguard_android_backend_GoBackend_wgGetSocketV6(JNIEnv *env, jclass cls, jint handle) {
    return socket_of(handle);
}

/* One block per public_key= line of the settings, in wg's userspace "get" format. */
JNIEXPORT jstring JNICALL Java_com_wireguard_android_backend_GoBackend_wgGetConfig(JNIEnv *env, jclass cls, jint handle) {
    static const char counters[] = "rx_bytes=0\ntx_bytes=0\nlast_handshake_time_sec=0\nlast_handshake_time_nsec=0\n";
    pthread_mutex_lock(&lock);
    struct tunnel *t = find(handle);
    if (t == NULL) {
        pthread_mutex_unlock(&lock);
        return NULL;
    }
    size_t size = 1;
    for (const char *line = t->settings; line != NULL; line = strchr(line, '\n') ? strchr(line, '\n') + 1 : NULL) {
        if (strncmp(line, "public_key=", 11) == 0) {
            size += strcspn(line, "\n") + 1 + sizeof counters;
        }
    }
    char *out = malloc(size);
    size_t used = 0;
    for (const char *line = t->settings; line != NULL; line = strchr(line, '\n') ? strchr(line, '\n') + 1 : NULL) {
        if (strncmp(line, "public_key=", 11) == 0) {
            size_t length = strcspn(line, "\n");
            memcpy(out + used, line, length);
            out[used + length] = '\n';
            used += length + 1;
            memcpy(out + used, counters, sizeof counters - 1);
            used += sizeof counters - 1;
        }
    }
    out[used] = '\0';
    pthread_mutex_unlock(&lock);
    jstring result = (*env)->NewStringUTF(env, out);
    free(out);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_wireguard_android_backend_GoBackend_wgVersion(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "0.0.0-stand-in");
}
