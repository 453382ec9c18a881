/*
 * MediaClient: a stand-in for the recorder SDK's native library, written for this project.
 * AVAPIs loads it with System.loadLibrary("MediaClient"); only the natives the app's jobs reach
 * are here: jniAddDevice, jniGetDeviceState, jniSetIOCtrl and jniGetIOCtrl.
 *
 * The recorder is reached at <ip>:9001, <ip> being the Java system property "dvr.device.ip"
 * (default 192.168.201.1). Each command is one TCP connection: the line "<cmd> <msg>\n" goes
 * out, one line comes back and is kept for that command code until jniGetIOCtrl takes it.
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <netdb.h>
#include <poll.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

#define CMD_PORT "9001"
#define DEFAULT_IP "192.168.201.1"
#define CONNECT_TIMEOUT_MS 3000
#define READ_TIMEOUT_S 20
#define MAX_ANSWERS 64

struct answer {
    int used;
    int cmd;
    char *text;
};

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static struct answer answers[MAX_ANSWERS];
static char device_id[128];

/* The Java string as UTF-8 bytes (malloc'd, NUL-terminated; *len gets the byte count). */
static char *to_utf8(JNIEnv *env, jstring s, size_t *len) {
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    jmethodID get_bytes = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
    jstring charset = (*env)->NewStringUTF(env, "UTF-8");
    jbyteArray bytes = (jbyteArray) (*env)->CallObjectMethod(env, s, get_bytes, charset);
    jsize n = (*env)->GetArrayLength(env, bytes);
    char *out = malloc((size_t) n + 1);
    (*env)->GetByteArrayRegion(env, bytes, 0, n, (jbyte *) out);
    out[n] = '\0';
    *len = (size_t) n;
    return out;
}

/* A Java string made from UTF-8 bytes. */
static jstring from_utf8(JNIEnv *env, const char *text) {
    jsize n = (jsize) strlen(text);
    jbyteArray bytes = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, bytes, 0, n, (const jbyte *) text);
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V");
    return (jstring) (*env)->NewObject(env, cls, init, bytes, (*env)->NewStringUTF(env, "UTF-8"));
}

/* System.getProperty("dvr.device.ip", DEFAULT_IP) into buf. */
static void device_ip(JNIEnv *env, char *buf, size_t size) {
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring ip = (jstring) (*env)->CallStaticObjectMethod(env, sys, get,
            (*env)->NewStringUTF(env, "dvr.device.ip"), (*env)->NewStringUTF(env, DEFAULT_IP));
    const char *chars = (*env)->GetStringUTFChars(env, ip, NULL);
    snprintf(buf, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, ip, chars);
}

/* A connected socket to <ip>:9001 with read/write timeouts set, or -1. */
static int connect_device(JNIEnv *env) {
    char ip[256];
    struct addrinfo hints, *res, *ai;
    int fd = -1;

    device_ip(env, ip, sizeof ip);
    memset(&hints, 0, sizeof hints);
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(ip, CMD_PORT, &hints, &res) != 0) {
        return -1;
    }
    for (ai = res; ai != NULL && fd < 0; ai = ai->ai_next) {
        fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
        if (fd < 0) {
            continue;
        }
        int flags = fcntl(fd, F_GETFL, 0);
        fcntl(fd, F_SETFL, flags | O_NONBLOCK);
        int ok = connect(fd, ai->ai_addr, ai->ai_addrlen) == 0;
        if (!ok && errno == EINPROGRESS) {
            struct pollfd p = { fd, POLLOUT, 0 };
            int err = 0;
            socklen_t err_len = sizeof err;
            ok = poll(&p, 1, CONNECT_TIMEOUT_MS) == 1
                    && getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &err_len) == 0 && err == 0;
        }
        if (!ok) {
            close(fd);
            fd = -1;
            continue;
        }
        fcntl(fd, F_SETFL, flags);
        struct timeval tv = { READ_TIMEOUT_S, 0 };
        setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
        setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof tv);
    }
    freeaddrinfo(res);
    return fd;
}

static int write_all(int fd, const char *buf, size_t len) {
    while (len > 0) {
        ssize_t n = send(fd, buf, len, MSG_NOSIGNAL);
        if (n < 0 && errno == EINTR) {
            continue;
        }
        if (n <= 0) {
            return -1;
        }
        buf += n;
        len -= (size_t) n;
    }
    return 0;
}

/* Reads up to "\n" or end of stream; returns the line without "\n" (malloc'd), or NULL on error. */
static char *read_line(int fd) {
    size_t size = 256, len = 0;
    char *line = malloc(size);
    for (;;) {
        char c;
        ssize_t n = recv(fd, &c, 1, 0);
        if (n < 0 && errno == EINTR) {
            continue;
        }
        if (n < 0) {
            free(line);
            return NULL;
        }
        if (n == 0 || c == '\n') {
            break;
        }
        if (len + 1 >= size) {
            size *= 2;
            line = realloc(line, size);
        }
        line[len++] = c;
    }
    line[len] = '\0';
    return line;
}

/* Stores text as the answer for cmd (taking ownership); returns 0, or -1 when the table is full. */
static int keep_answer(int cmd, char *text) {
    int i, slot = -1;
    pthread_mutex_lock(&lock);
    for (i = 0; i < MAX_ANSWERS; i++) {
        if (answers[i].used && answers[i].cmd == cmd) {
            slot = i;
            break;
        }
        if (!answers[i].used && slot < 0) {
            slot = i;
        }
    }
    if (slot >= 0) {
        free(answers[slot].text);
        answers[slot].used = 1;
        answers[slot].cmd = cmd;
        answers[slot].text = text;
    }
    pthread_mutex_unlock(&lock);
    if (slot < 0) {
        free(text);
        return -1;
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_cn_allezo_dvrlinker_device_tool_AVAPIs_jniAddDevice(
        JNIEnv *env, jclass cls, jstring dev_id, jstring user, jstring pwd) {
    const char *chars = (*env)->GetStringUTFChars(env, dev_id, NULL);
    pthread_mutex_lock(&lock);
    snprintf(device_id, sizeof device_id, "%s", chars);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, dev_id, chars);
    return 0;
}

JNIEXPORT jint JNICALL Java_cn_allezo_dvrlinker_device_tool_AVAPIs_jniGetDeviceState(
        JNIEnv *env, jclass cls, jstring dev_id) {
    int fd = connect_device(env);
    if (fd < 0) {
        return 0;
    }
    close(fd);
    return 1;
}

JNIEXPORT jint JNICALL Java_cn_allezo_dvrlinker_device_tool_AVAPIs_jniSetIOCtrl(
        JNIEnv *env, jclass cls, jstring dev_id, jint cmd, jstring msg, jint len) {
    size_t msg_len = 0;
    char *text = msg != NULL ? to_utf8(env, msg, &msg_len) : strdup("");
    size_t size = msg_len + 16;
    char *request = malloc(size);
    int n = snprintf(request, size, "%d %s\n", (int) cmd, text);
    free(text);

    int fd = connect_device(env);
    char *answer = NULL;
    if (fd >= 0 && write_all(fd, request, (size_t) n) == 0) {
        answer = read_line(fd);
    }
    free(request);
    if (fd >= 0) {
        close(fd);
    }
    if (answer == NULL) {
        return -1;
    }
    return keep_answer(cmd, answer);
}

JNIEXPORT jstring JNICALL Java_cn_allezo_dvrlinker_device_tool_AVAPIs_jniGetIOCtrl(
        JNIEnv *env, jclass cls, jstring dev_id, jint cmd) {
    char *text = NULL;
    int i;
    pthread_mutex_lock(&lock);
    for (i = 0; i < MAX_ANSWERS; i++) {
        if (answers[i].used && answers[i].cmd == cmd) {
            text = answers[i].text;
            answers[i].used = 0;
            answers[i].text = NULL;
            break;
        }
    }
    pthread_mutex_unlock(&lock);
    jstring result = from_utf8(env, text != NULL ? text : "");
    free(text);
    return result;
}
