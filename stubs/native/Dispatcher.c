/*
 * libDispatcher: a plain stand-in for the acquisition board and its driver, behind
 * fr.m2m.hal.platform.portable.lowlevel.DataProviderC. Only the natives the HAL calls are here.
 * While an acquisition is started, each updateStream call writes into the stream buffer the frames
 * due since the start at FRAME_RATE frames per second: empty V12 frames (no slot, footer only) of the
 * size and settings id last sent by updateSettings. A frame that finds the buffer full is lost.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <string.h>
#include <time.h>

/* Flash content of the stand-in board: slot k (1..4) holds the firmware of category k, at this
 * version and timestamp (10/12/2026 12:00:00 packed as FlashDescriptor decodes it). The firmware
 * folders shipped with the HAL carry VERSION=0x01 and TIMESTAMP=0x5634C000 to match. */
#define FLASH_FW_VERSION   0x01
#define FLASH_FW_TIMESTAMP 0x5634C000
#define FLASH_FW_SLOTS     4

#define FRAME_RATE    100
#define HEADER_SIZE   76
#define FOOTER_LENGTH 6

#define JNI(type, name) JNIEXPORT type JNICALL Java_fr_m2m_hal_platform_portable_lowlevel_DataProviderC_##name

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static uint32_t settings_id;            /* low 16 bits settings id, high 16 bits revision */
static int32_t frame_size, footer_addr;
static uint8_t *stream;
static int64_t capacity, write_offset, unread;
static int started;
static int64_t start_ms, stop_ms, frames_due_done;
static uint32_t frame_id;

static int64_t now_ms(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (int64_t)ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

/* Little-endian writes, as the HAL reads the stream. */
static void put16(uint8_t *p, uint32_t v) { p[0] = v; p[1] = v >> 8; }
static void put32(uint8_t *p, uint32_t v) { put16(p, v); put16(p + 2, v >> 16); }

static void write_frame(uint8_t *p, int64_t index)
{
    memset(p, 0, frame_size);
    put32(p, 0xFFCEACEA);
    put32(p + 4, frame_size);
    put16(p + 10, 12);                          /* version; frame type at 8 stays 0 */
    put32(p + 12, settings_id);                 /* settings id at 12, revision at 14 */
    put32(p + 16, frame_id++);
    put32(p + 20 + 3 * 4, index * 1000 / FRAME_RATE); /* time coder (ms), the 4th of 6 */
    put32(p + 68, footer_addr);                 /* slots at 44..64 stay empty */
    put32(p + 72, frame_size - footer_addr);    /* footer with its padding, as the settings generators size it */
    put32(p + footer_addr, 1000000 / FRAME_RATE); /* frame duration (us) */
    put16(p + footer_addr + 4, 0xCEAC);
}

/* Writes the frames due since the start that fit in the free part of the buffer; the others are lost. */
static void produce(void)
{
    if (!started || !stream || footer_addr < HEADER_SIZE || footer_addr + FOOTER_LENGTH > frame_size
            || frame_size > capacity)
        return;
    int64_t due = (now_ms() - start_ms) * FRAME_RATE / 1000;
    for (; frames_due_done < due; frames_due_done++) {
        if (unread + frame_size > capacity)
            continue;
        write_frame(stream + write_offset, frames_due_done);
        write_offset = (write_offset + frame_size) % capacity;
        unread += frame_size;
    }
}

JNI(jint, openSession)(JNIEnv *env, jobject self, jint platformId, jint cpuRevision, jint pid, jint slot, jboolean force)
{
    return 0;
}

JNI(jboolean, closeSession)(JNIEnv *env, jobject self)
{
    return JNI_TRUE;
}

JNI(jboolean, startAcquisition)(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    started = 1;
    start_ms = now_ms();
    frames_due_done = 0;
    frame_id = 0;
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNI(jboolean, stopAcquisition)(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    if (started)
        stop_ms = now_ms();
    started = 0;
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNI(jboolean, triggerAcquisition)(JNIEnv *env, jobject self)
{
    return JNI_TRUE;
}

/* Milliseconds since the start of the running (or last) acquisition. */
JNI(jint, timerAcquisition)(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    int64_t ms = (started ? now_ms() : stop_ms) - start_ms;
    pthread_mutex_unlock(&lock);
    return (jint)ms;
}

/* Keeps settings_id, size_frame_lossless and addr_footer_lossless, the first three words of the settings. */
JNI(jboolean, updateSettings)(JNIEnv *env, jobject self, jobject cmds, jint cmdsInc, jint cmdsBytes,
        jobject tof, jint tofInc, jint tofBytes, jobject out, jint outInc, jint outBytes)
{
    const uint8_t *p = (*env)->GetDirectBufferAddress(env, cmds);
    int32_t words[3];
    if (!p || cmdsBytes < (jint)sizeof words || (*env)->GetDirectBufferCapacity(env, cmds) < (jlong)sizeof words)
        return JNI_FALSE;
    memcpy(words, p, sizeof words);             /* native order, as the HAL fills it */
    pthread_mutex_lock(&lock);
    settings_id = (uint32_t)words[0];
    frame_size = words[1];
    footer_addr = words[2];
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNI(jboolean, beginStream)(JNIEnv *env, jobject self, jobject buffer)
{
    uint8_t *p = (*env)->GetDirectBufferAddress(env, buffer);
    if (!p)
        return JNI_FALSE;
    pthread_mutex_lock(&lock);
    stream = p;
    capacity = (*env)->GetDirectBufferCapacity(env, buffer);
    write_offset = 0;
    unread = 0;
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNI(jboolean, endStream)(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    stream = NULL;
    unread = 0;
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

/* Takes off the bytes Java consumed, writes the frames due, and answers the unread bytes (-1 without a stream). */
JNI(jint, updateStream)(JNIEnv *env, jobject self, jint consumedBytes)
{
    pthread_mutex_lock(&lock);
    int64_t result = -1;
    if (stream) {
        unread = consumedBytes >= unread ? 0 : unread - consumedBytes;
        produce();
        result = unread;
    }
    pthread_mutex_unlock(&lock);
    return (jint)result;
}

/* No EEPROM on the stand-in board: calibration then reads its CSV files. */
JNI(jboolean, readEprom)(JNIEnv *env, jobject self, jint location, jobject buffer, jint offset, jint length)
{
    return JNI_FALSE;
}

JNI(jboolean, K7Reset)(JNIEnv *env, jobject self)
{
    return JNI_TRUE;
}

JNI(jboolean, K7Configure)(JNIEnv *env, jobject self)
{
    return JNI_TRUE;
}

JNI(jboolean, isK7Ready)(JNIEnv *env, jobject self)
{
    return JNI_TRUE;
}

/* (category << 8) | version, as FlashDescriptor decodes it. */
JNI(jint, getFlashVersion)(JNIEnv *env, jobject self, jint slot)
{
    return slot >= 1 && slot <= FLASH_FW_SLOTS ? (slot << 8) | FLASH_FW_VERSION : 0;
}

JNI(jint, getFlashTimestamp)(JNIEnv *env, jobject self, jint slot)
{
    return slot >= 1 && slot <= FLASH_FW_SLOTS ? FLASH_FW_TIMESTAMP : -1;
}
