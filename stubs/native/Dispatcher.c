/*
 * libDispatcher: a plain stand-in for the acquisition board and its driver, behind
 * fr.m2m.hal.platform.portable.lowlevel.DataProviderC. Only the natives the HAL calls are here.
 * While an acquisition is started, each updateStream call writes into the stream buffer the frames
 * due since the start at FRAME_RATE frames per second: V12 frames of the size and settings id last sent
 * by updateSettings. A frame that finds the buffer full is lost.
 * With the TFM firmware (the flash slot of its category opened), the data slot of each frame holds one
 * TFM shot per salvo, in salvo order while they fit in the slot size the settings give (the HAL sizes
 * the slot for its enabled salvos): columns x rows INT16 pixels, a pattern moving with the frame id.
 * Otherwise the frames are empty (no slot, footer only).
 * The places of the fields read in the settings buffer are those BufferMapper gives them from the
 * shipped firmware/<Platform>_TFM/settings.csv and groups.csv: the setting_static group first, then
 * the setting_dynamic group once per timeslot (see TFM_LAYOUT).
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

/* Settings of the TFM firmware (byte offsets in the settings buffer, fields at bit 0 of their word). */
#define ADDR_SHOT_LOSSLESS  16              /* setting_static addr_shot_lossless, 32 bits */
#define SIZE_SHOT_LOSSLESS  20              /* setting_static size_shot_lossless, 32 bits */
#define RAFALES_ACTIVES_QTY 120             /* setting_static rafales_actives_qty, 8 bits */
#define SALVO_MAX           8               /* salvo entries of the data slot header */
#define SLOT_HEADER_SIZE    (2 + 1 + 1 + 2 * SALVO_MAX + 2)
#define TFM_SHOT_SIZE(x, z) (28 + 2 * (x) * (z))

/* Per platform (Gekko, Mantis, Salamander): flash slot of the TFM firmware (its category), start and size of
 * the setting_dynamic group of a timeslot, and in it nbr_seq_ftp (the salvo's timeslot count - 1) and the 16-bit
 * pixel counts of the salvo's image: pixel_qty_x_ab2 / pixel_qty_z_ab2 (Mantis: pixel_qty_x_a2 / pixel_qty_z_a2). */
static const struct { int tfm_slot, dynamic, timeslot_size, nbr_seq, pixel_x, pixel_z; } TFM_LAYOUT[] = {
    { 4, 464, 488, 392, 428, 432 },
    { 3, 460, 400, 304, 316, 320 },
    { 4, 588, 648, 552, 588, 592 },
};

#define JNI(type, name) JNIEXPORT type JNICALL Java_fr_m2m_hal_platform_portable_lowlevel_DataProviderC_##name

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static uint32_t settings_id;            /* low 16 bits settings id, high 16 bits revision */
static int32_t frame_size, footer_addr;
static uint8_t *stream;
static int64_t capacity, write_offset, unread;
static int started;
static int64_t start_ms, stop_ms, frames_due_done;
static uint32_t frame_id;
static int platform_id, flash_slot;
static int32_t shot_addr, shot_size, salvo_count, columns[SALVO_MAX], rows[SALVO_MAX];

static int64_t now_ms(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (int64_t)ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

/* Little-endian writes, as the HAL reads the stream. */
static void put16(uint8_t *p, uint32_t v) { p[0] = v; p[1] = v >> 8; }
static void put32(uint8_t *p, uint32_t v) { put16(p, v); put16(p + 2, v >> 16); }

/* The data slot: shot count, header size (shorts), salvo count, index following each salvo's last shot,
 * saturation; then a TFM shot a salvo: index, sample count, 3 gains, type 1, statistics, columns, rows,
 * format 5 (INT16), pixels, HV status. */
static void write_tfm_slot(uint8_t *p)
{
    uint8_t *shot = p + SLOT_HEADER_SIZE;
    p[2] = SALVO_MAX;
    p[3] = salvo_count;
    put16(p, salvo_count);
    for (int s = 0; s < salvo_count; s++) {
        put16(p + 4 + 2 * s, s + 1);
        put16(shot, s);
        put16(shot + 16, 1);
        put16(shot + 20, columns[s]);
        put16(shot + 22, rows[s]);
        put16(shot + 24, 5);
        for (int i = 0; i < columns[s] * rows[s]; i++)
            put16(shot + 26 + 2 * i, (frame_id + i) % 1000);
        shot += TFM_SHOT_SIZE(columns[s], rows[s]);
    }
}

static void write_frame(uint8_t *p, int64_t index)
{
    memset(p, 0, frame_size);
    if (salvo_count > 0) {
        put32(p + 44, shot_addr);
        put32(p + 48, shot_size);
        write_tfm_slot(p + shot_addr);
    }
    put32(p, 0xFFCEACEA);
    put32(p + 4, frame_size);
    put16(p + 10, 12);                          /* version; frame type at 8 stays 0 */
    put32(p + 12, settings_id);                 /* settings id at 12, revision at 14 */
    put32(p + 16, frame_id++);
    put32(p + 20 + 3 * 4, index * 1000 / FRAME_RATE); /* time coder (ms), the 4th of 6 */
    put32(p + 68, footer_addr);                 /* the other slots at 52..64 stay empty */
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
    pthread_mutex_lock(&lock);
    platform_id = platformId;
    flash_slot = slot;
    pthread_mutex_unlock(&lock);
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

/* The word at this offset of the settings, native order as the HAL fills it (0 past the buffer). */
static int32_t word(const uint8_t *p, int64_t bytes, int64_t offset)
{
    int32_t v = 0;
    if (offset >= 0 && offset + 4 <= bytes)
        memcpy(&v, p + offset, 4);
    return v;
}

/* The salvos of the TFM settings whose shots fit in the data slot, each with its image's columns and rows. */
static void read_tfm_salvos(const uint8_t *p, int64_t bytes, int layout)
{
    int32_t qty = word(p, bytes, RAFALES_ACTIVES_QTY) & 0xFF, size = SLOT_HEADER_SIZE, timeslot = 0;
    for (salvo_count = 0; salvo_count < qty && salvo_count < SALVO_MAX; salvo_count++) {
        int64_t base = TFM_LAYOUT[layout].dynamic + (int64_t)timeslot * TFM_LAYOUT[layout].timeslot_size;
        int32_t x = word(p, bytes, base + TFM_LAYOUT[layout].pixel_x) & 0xFFFF;
        int32_t z = word(p, bytes, base + TFM_LAYOUT[layout].pixel_z) & 0xFFFF;
        if (size + TFM_SHOT_SIZE(x, z) > shot_size)
            break;
        size += TFM_SHOT_SIZE(x, z);
        columns[salvo_count] = x;
        rows[salvo_count] = z;
        timeslot += (word(p, bytes, base + TFM_LAYOUT[layout].nbr_seq) & 0xFFFF) + 1;
    }
}

/* Keeps settings_id, size_frame_lossless and addr_footer_lossless, the first three words of the settings,
 * and with the TFM firmware the data slot and the salvo images. */
JNI(jboolean, updateSettings)(JNIEnv *env, jobject self, jobject cmds, jint cmdsInc, jint cmdsBytes,
        jobject tof, jint tofInc, jint tofBytes, jobject out, jint outInc, jint outBytes)
{
    const uint8_t *p = (*env)->GetDirectBufferAddress(env, cmds);
    int64_t bytes = (*env)->GetDirectBufferCapacity(env, cmds);
    if (!p || cmdsBytes < 12 || bytes < 12)
        return JNI_FALSE;
    bytes = bytes < cmdsBytes ? bytes : cmdsBytes;
    pthread_mutex_lock(&lock);
    int layout = (platform_id - 1) / 2;         /* EnumPlatform: AUTO, GEKKO, GEKKO_EMU, MANTIS, ... */
    settings_id = (uint32_t)word(p, bytes, 0);
    frame_size = word(p, bytes, 4);
    footer_addr = word(p, bytes, 8);
    shot_addr = word(p, bytes, ADDR_SHOT_LOSSLESS);
    shot_size = word(p, bytes, SIZE_SHOT_LOSSLESS);
    salvo_count = 0;
    if (layout >= 0 && layout < 3 && flash_slot == TFM_LAYOUT[layout].tfm_slot
            && shot_addr >= HEADER_SIZE && shot_addr + shot_size <= footer_addr)
        read_tfm_salvos(p, bytes, layout);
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
