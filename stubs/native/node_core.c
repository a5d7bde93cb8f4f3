/*
 * Stand-in for node_core, the app's native mesh/QUIC engine (libnode_core.so, not served by any
 * registry), with only the JNI functions JniNodeCore declares. It keeps its own state and sends
 * nothing off this machine: each hop of a connect gets a real UDP socket bound on loopback, the
 * exit node is a loopback UDP socket whose senders count as clients, its identity is kept in a
 * file in the folder it is given, and the NAT type is read from the machine's own interfaces.
 */
#include <jni.h>
#include <arpa/inet.h>
#include <errno.h>
#include <ifaddrs.h>
#include <net/if.h>
#include <netinet/in.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#define MAX_HOPS 16
#define MAX_CLIENTS 64

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static int hop_fds[MAX_HOPS];
static int hop_count = 0;
static char *hops_json = NULL;
static int tun_fd = -1;
static int auth_token_set = 0;
static long connects = 0, tun_attaches = 0, disconnects = 0;

static int exit_fd = -1;
static char node_id[65] = "";
static char endpoint_id[64] = "";
static struct sockaddr_in clients[MAX_CLIENTS];
static int client_count = 0;
static long exit_bytes_in = 0;

static jstring str(JNIEnv *env, const char *s) { return (*env)->NewStringUTF(env, s); }

/* A UDP socket bound on 127.0.0.1 at a free port, or -1. */
static int loopback_udp(void) {
    int fd = socket(AF_INET, SOCK_DGRAM, 0);
    if (fd < 0) return -1;
    struct sockaddr_in a = {.sin_family = AF_INET, .sin_port = 0};
    a.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
    if (bind(fd, (struct sockaddr *)&a, sizeof a) != 0) { close(fd); return -1; }
    return fd;
}

/* Hop objects: the objects at the top level of the hops array (strings skipped), or -1 when the
 * JSON is not an array of objects. */
static int count_hops(const char *j) {
    int n = 0, in_str = 0, depth = 0;
    j += strspn(j, " \t\r\n");
    if (*j != '[') return -1;
    for (j++; *j; j++) {
        if (in_str) { if (*j == '\\' && j[1]) j++; else if (*j == '"') in_str = 0; continue; }
        if (depth > 0) {
            if (*j == '"') in_str = 1;
            else if (*j == '{' || *j == '[') depth++;
            else if (*j == '}' || *j == ']') depth--;
        } else if (*j == '{') { n++; depth = 1; }
        else if (*j == ']') return j[1 + strspn(j + 1, " \t\r\n")] ? -1 : n;
        else if (*j != ',' && !strchr(" \t\r\n", *j)) return -1;
    }
    return -1;
}

static void disconnect_locked(void) {
    for (int i = 0; i < hop_count; i++) close(hop_fds[i]);
    if (hop_count > 0 || tun_fd >= 0) disconnects++;
    hop_count = 0;
    if (tun_fd >= 0) close(tun_fd);
    tun_fd = -1;
    free(hops_json);
    hops_json = NULL;
}

JNIEXPORT jstring JNICALL Java_com_alvobex_vpn_JniNodeCore_connectQuic(JNIEnv *env, jclass c, jstring json) {
    const char *j = (*env)->GetStringUTFChars(env, json, NULL);
    char out[MAX_HOPS * 12 + 64] = "";
    int n = count_hops(j);
    pthread_mutex_lock(&lock);
    disconnect_locked();
    if (n < 0) snprintf(out, sizeof out, "ERROR:hops JSON is not an array of objects");
    else if (n == 0) snprintf(out, sizeof out, "ERROR:no hop in hops JSON");
    else if (n > MAX_HOPS) snprintf(out, sizeof out, "ERROR:too many hops (%d, at most %d)", n, MAX_HOPS);
    for (int i = 0; i < n && !out[0]; i++) {
        int fd = loopback_udp();
        if (fd < 0) { snprintf(out, sizeof out, "ERROR:socket for hop %d: %s", i, strerror(errno)); disconnect_locked(); break; }
        hop_fds[hop_count++] = fd;
    }
    if (!out[0]) {
        for (int i = 0; i < hop_count; i++)
            snprintf(out + strlen(out), sizeof out - strlen(out), i ? ",%d" : "%d", hop_fds[i]);
        hops_json = strdup(j);
        connects++;
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, json, j);
    return str(env, out);
}

JNIEXPORT jstring JNICALL Java_com_alvobex_vpn_JniNodeCore_attachTun(JNIEnv *env, jclass c, jint fd) {
    char err[64] = "";
    pthread_mutex_lock(&lock);
    if (fd <= 0) snprintf(err, sizeof err, "invalid TUN fd %d", fd);
    else if (hop_count == 0) snprintf(err, sizeof err, "not connected");
    else {
        if (tun_fd >= 0 && tun_fd != fd) close(tun_fd);
        tun_fd = fd;
        tun_attaches++;
    }
    pthread_mutex_unlock(&lock);
    return err[0] ? str(env, err) : NULL;
}

JNIEXPORT void JNICALL Java_com_alvobex_vpn_JniNodeCore_disconnect(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&lock);
    disconnect_locked();
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jstring JNICALL Java_com_alvobex_vpn_JniNodeCore_status(JNIEnv *env, jclass c) {
    char out[160];
    pthread_mutex_lock(&lock);
    snprintf(out, sizeof out, "{\"state\":\"%s\",\"hops\":%d,\"tun_attached\":%s,\"auth_token_set\":%s}",
             tun_fd >= 0 ? "connected" : hop_count ? "connecting" : "disconnected", hop_count,
             tun_fd >= 0 ? "true" : "false", auth_token_set ? "true" : "false");
    pthread_mutex_unlock(&lock);
    return str(env, out);
}

JNIEXPORT jstring JNICALL Java_com_alvobex_vpn_JniNodeCore_circuitInfo(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&lock);
    const char *h = hops_json ? hops_json : "[]";
    size_t len = strlen(h) + 48;
    char *out = malloc(len);
    snprintf(out, len, "{\"hop_count\":%d,\"hops\":%s}", hop_count, h);
    pthread_mutex_unlock(&lock);
    jstring s = str(env, out);
    free(out);
    return s;
}

JNIEXPORT jstring JNICALL Java_com_alvobex_vpn_JniNodeCore_metricsJson(JNIEnv *env, jclass c) {
    char out[160];
    pthread_mutex_lock(&lock);
    snprintf(out, sizeof out, "{\"connects\":%ld,\"tun_attaches\":%ld,\"disconnects\":%ld,\"open_sockets\":%d}",
             connects, tun_attaches, disconnects, hop_count);
    pthread_mutex_unlock(&lock);
    return str(env, out);
}

JNIEXPORT jstring JNICALL Java_com_alvobex_vpn_JniNodeCore_setAuthToken(JNIEnv *env, jclass c, jstring token) {
    jsize len = (*env)->GetStringLength(env, token);
    pthread_mutex_lock(&lock);
    if (len > 0) auth_token_set = 1;
    pthread_mutex_unlock(&lock);
    return len > 0 ? NULL : str(env, "empty auth token");
}

static void stop_exit_locked(void) {
    if (exit_fd >= 0) close(exit_fd);
    exit_fd = -1;
    client_count = 0;
    exit_bytes_in = 0;
}

JNIEXPORT jstring JNICALL Java_com_alvobex_vpn_JniNodeCore_startExitNode(JNIEnv *env, jclass c, jstring path) {
    const char *dir = (*env)->GetStringUTFChars(env, path, NULL);
    char file[4096], out[256] = "";
    snprintf(file, sizeof file, "%s/node_identity", dir);
    (*env)->ReleaseStringUTFChars(env, path, dir);
    pthread_mutex_lock(&lock);
    stop_exit_locked();
    FILE *f = fopen(file, "r");
    if (!f || fscanf(f, "%64[0-9a-f]", node_id) != 1 || strlen(node_id) != 64) {
        if (f) fclose(f);
        unsigned char raw[32];
        FILE *r = fopen("/dev/urandom", "rb");
        size_t got = r ? fread(raw, 1, sizeof raw, r) : 0;
        if (r) fclose(r);
        for (int i = 0; i < 32; i++) sprintf(node_id + 2 * i, "%02x", raw[i]);
        f = got == sizeof raw ? fopen(file, "w") : NULL;
        if (!f || fputs(node_id, f) < 0) snprintf(out, sizeof out, "ERROR:cannot save identity in %s: %s", file, strerror(errno));
    }
    if (f) fclose(f);
    if (!out[0]) {
        struct sockaddr_in a;
        socklen_t alen = sizeof a;
        exit_fd = loopback_udp();
        if (exit_fd < 0 || getsockname(exit_fd, (struct sockaddr *)&a, &alen) != 0)
            snprintf(out, sizeof out, "ERROR:exit socket: %s", strerror(errno));
        else {
            snprintf(endpoint_id, sizeof endpoint_id, "127.0.0.1:%d", ntohs(a.sin_port));
            snprintf(out, sizeof out, "{\"node_id\":\"%s\",\"endpoint_id\":\"%s\"}", node_id, endpoint_id);
        }
    }
    if (strncmp(out, "ERROR:", 6) == 0) { stop_exit_locked(); node_id[0] = endpoint_id[0] = 0; }
    pthread_mutex_unlock(&lock);
    return str(env, out);
}

/* Takes the datagrams waiting on the exit socket; each new sender counts as a client. */
static void drain_clients_locked(void) {
    char buf[2048];
    struct sockaddr_in from;
    socklen_t flen = sizeof from;
    ssize_t n;
    while (exit_fd >= 0 && (n = recvfrom(exit_fd, buf, sizeof buf, MSG_DONTWAIT, (struct sockaddr *)&from, &flen)) >= 0) {
        exit_bytes_in += n;
        int known = 0;
        for (int i = 0; i < client_count; i++)
            known |= clients[i].sin_addr.s_addr == from.sin_addr.s_addr && clients[i].sin_port == from.sin_port;
        if (!known && client_count < MAX_CLIENTS) clients[client_count++] = from;
        flen = sizeof from;
    }
}

JNIEXPORT jintArray JNICALL Java_com_alvobex_vpn_JniNodeCore_getExitSocketFds(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&lock);
    jint fd = exit_fd;
    pthread_mutex_unlock(&lock);
    jintArray a = (*env)->NewIntArray(env, fd >= 0 ? 1 : 0);
    if (fd >= 0) (*env)->SetIntArrayRegion(env, a, 0, 1, &fd);
    return a;
}

JNIEXPORT jstring JNICALL Java_com_alvobex_vpn_JniNodeCore_exitStatus(JNIEnv *env, jclass c) {
    char out[320];
    pthread_mutex_lock(&lock);
    drain_clients_locked();
    snprintf(out, sizeof out,
             "{\"state\":\"%s\",\"node_id\":\"%s\",\"endpoint_id\":\"%s\",\"clients\":%d,\"client_count\":%d,\"bytes_up\":0,\"bytes_down\":%ld}",
             exit_fd >= 0 ? "Running" : "Stopped", exit_fd >= 0 ? node_id : "", exit_fd >= 0 ? endpoint_id : "",
             client_count, client_count, exit_bytes_in);
    pthread_mutex_unlock(&lock);
    return str(env, out);
}

JNIEXPORT jstring JNICALL Java_com_alvobex_vpn_JniNodeCore_getContractStats(JNIEnv *env, jclass c) {
    char out[96];
    pthread_mutex_lock(&lock);
    drain_clients_locked();
    snprintf(out, sizeof out, "{\"clients\":%d,\"bytes_down\":%ld}", client_count, exit_bytes_in);
    pthread_mutex_unlock(&lock);
    return str(env, out);
}

JNIEXPORT void JNICALL Java_com_alvobex_vpn_JniNodeCore_stopExitNode(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&lock);
    stop_exit_locked();
    pthread_mutex_unlock(&lock);
}

/* Open: an up interface holds a public IPv4 address; Nat: only private ones; Unknown: none. */
JNIEXPORT jstring JNICALL Java_com_alvobex_vpn_JniNodeCore_detectNatType(JNIEnv *env, jclass c) {
    struct ifaddrs *list, *i;
    int public_seen = 0, private_seen = 0;
    if (getifaddrs(&list) != 0) return str(env, "Unknown");
    for (i = list; i; i = i->ifa_next) {
        if (!i->ifa_addr || i->ifa_addr->sa_family != AF_INET || !(i->ifa_flags & IFF_UP) || (i->ifa_flags & IFF_LOOPBACK))
            continue;
        uint32_t a = ntohl(((struct sockaddr_in *)i->ifa_addr)->sin_addr.s_addr);
        if ((a >> 24) == 10 || (a >> 20) == 0xAC1 || (a >> 16) == 0xC0A8 || (a >> 22) == (100 << 2 | 1) || (a >> 16) == 0xA9FE)
            private_seen = 1;
        else
            public_seen = 1;
    }
    freeifaddrs(list);
    return str(env, public_seen ? "Open" : private_seen ? "Nat" : "Unknown");
}
