/*
 * Stand-in for the native iroh bridge (iroh_bridge / iroh_jni, not served by any registry): the
 * two JNI functions IrohBridge declares. irohConnect opens one real UDP socket bound on loopback
 * for the connection and returns a new positive handle; it sends nothing to the given address.
 * irohDisconnect closes the socket of a handle it holds.
 */
#include <jni.h>
#include <netinet/in.h>
#include <arpa/inet.h>
#include <pthread.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#define MAX_LINKS 256

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static jlong handles[MAX_LINKS];
static int fds[MAX_LINKS];
static jlong next_handle = 1;

static void throw_new(JNIEnv *env, const char *cls, const char *msg) {
    jclass c = (*env)->FindClass(env, cls);
    if (c != NULL) {
        (*env)->ThrowNew(env, c, msg);
    }
}

JNIEXPORT jlong JNICALL Java_com_alvobex_vpn_IrohBridge_irohConnect(JNIEnv *env, jobject self, jstring address, jlong timeout_ms) {
    (void) self;
    (void) timeout_ms;
    const char *peer = address == NULL ? NULL : (*env)->GetStringUTFChars(env, address, NULL);
    int empty = peer == NULL || peer[0] == '\0';
    if (peer != NULL) {
        (*env)->ReleaseStringUTFChars(env, address, peer);
    }
    if (empty) {
        throw_new(env, "java/lang/IllegalArgumentException", "empty peer address");
        return 0;
    }
    int fd = socket(AF_INET, SOCK_DGRAM, 0);
    struct sockaddr_in local;
    memset(&local, 0, sizeof local);
    local.sin_family = AF_INET;
    local.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
    if (fd < 0 || bind(fd, (struct sockaddr *) &local, sizeof local) != 0) {
        if (fd >= 0) {
            close(fd);
        }
        throw_new(env, "java/io/IOException", "cannot open the link socket");
        return 0;
    }
    pthread_mutex_lock(&lock);
    jlong handle = 0;
    for (int i = 0; i < MAX_LINKS; i++) {
        if (handles[i] == 0) {
            handle = next_handle++;
            handles[i] = handle;
            fds[i] = fd;
            break;
        }
    }
    pthread_mutex_unlock(&lock);
    if (handle == 0) {
        close(fd);
        throw_new(env, "java/lang/IllegalStateException", "too many links");
    }
    return handle;
}

JNIEXPORT void JNICALL Java_com_alvobex_vpn_IrohBridge_irohDisconnect(JNIEnv *env, jobject self, jlong handle) {
    (void) self;
    int fd = -1;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < MAX_LINKS; i++) {
        if (handle > 0 && handles[i] == handle) {
            fd = fds[i];
            handles[i] = 0;
            break;
        }
    }
    pthread_mutex_unlock(&lock);
    if (fd < 0) {
        throw_new(env, "java/lang/IllegalStateException", "unknown handle");
        return;
    }
    close(fd);
}
