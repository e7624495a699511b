/*
 * libHPDP: a plain stand-in for the TFM post-processing library behind fr.m2m.tools.HighPerformanceDataProcessing.
 * Only the natives SalvoTFMContext calls are here; contexts are handles to malloc'd structs.
 * HPDP_ProcessTFM reads the X*Z int16 TFM pixels of the firmware frame (row-major, one row per z) and writes at the
 * output offset, in native order, the image blocks of the V12 software slot (see ImageCharacterizerV12):
 *   pixels:               short 5 (INT16), X*Z int16 = |input pixel| * 10^(gain/20), clamped to 32767
 *   echo-dynamic X (bit 0 of the mode): short 5, X int16 column maxima; short 5, X int16 row of each maximum
 *   echo-dynamic Z (bit 1 of the mode): short 5, Z int16 row maxima; short 5, Z int16 column of each maximum
 * Envelope and filter settings are not used; the TCG curves are stored, not applied.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define JNI(type, name) JNIEXPORT type JNICALL Java_fr_m2m_tools_HighPerformanceDataProcessing_##name
#define FORMAT_INT16 5

typedef struct {
    double gain_offset;
    int point_count;
    double *points;                     /* {gain, time} pairs */
} Curve;

typedef struct {
    int first_column, curve_count;
    double dt;
    Curve *curves;
} TCGContext;

typedef struct {
    int x_count, z_count, echo_dyn_mode;
    double gain;                        /* dB */
    TCGContext *tcg;
} TFMContext;

static int16_t get16(const uint8_t *p) { int16_t v; memcpy(&v, p, 2); return v; }
static void put16(uint8_t *p, int v) { int16_t s = (int16_t)v; memcpy(p, &s, 2); }
static int pixel(const uint8_t *pixels, int nx, int x, int z) { return get16(pixels + 2 * ((int64_t)z * nx + x)); }

JNI(jlong, HPDP_1CreateTCGContext)(JNIEnv *env, jclass cls, jint firstColumn, jint curveCount, jdouble dt)
{
    TCGContext *c = calloc(1, sizeof *c);
    if (!c)
        return 0;
    c->first_column = firstColumn;
    c->curve_count = curveCount > 0 ? curveCount : 0;
    c->dt = dt;
    c->curves = calloc(c->curve_count + 1, sizeof *c->curves);
    if (!c->curves) {
        free(c);
        return 0;
    }
    return (jlong)(intptr_t)c;
}

/* Copies the pointCount {double gain, double time} pairs of the buffer into curve curveIndex. */
JNI(jboolean, HPDP_1SetTCGContextCurve)(JNIEnv *env, jclass cls, jlong handle, jint curveIndex, jdouble gainOffset,
        jint pointCount, jobject buffer)
{
    TCGContext *c = (TCGContext *)(intptr_t)handle;
    const void *src = buffer ? (*env)->GetDirectBufferAddress(env, buffer) : NULL;
    size_t bytes = (size_t)(pointCount > 0 ? pointCount : 0) * 2 * sizeof(double);
    if (!c || curveIndex < 0 || curveIndex >= c->curve_count || !src
            || (*env)->GetDirectBufferCapacity(env, buffer) < (jlong)bytes)
        return JNI_FALSE;
    Curve *curve = &c->curves[curveIndex];
    double *points = malloc(bytes + 1);
    if (!points)
        return JNI_FALSE;
    memcpy(points, src, bytes);
    free(curve->points);
    curve->points = points;
    curve->point_count = pointCount;
    curve->gain_offset = gainOffset;
    return JNI_TRUE;
}

JNI(void, HPDP_1DeleteTCGContext)(JNIEnv *env, jclass cls, jlong handle)
{
    TCGContext *c = (TCGContext *)(intptr_t)handle;
    if (!c)
        return;
    for (int i = 0; i < c->curve_count; i++)
        free(c->curves[i].points);
    free(c->curves);
    free(c);
}

/* Arguments as SalvoTFMContext passes them; envelope and filter ones are not used. */
JNI(jlong, HPDP_1CreateWorkingTFMContext)(JNIEnv *env, jclass cls, jint xCount, jint zCount, jint envelopeMode,
        jint envelopeAlgo, jfloatArray envelopeCoef, jint filterMode, jfloatArray filterCoef, jint echoDynMode,
        jdouble gain, jlong tcgHandle)
{
    TFMContext *c = calloc(1, sizeof *c);
    if (!c)
        return 0;
    c->x_count = xCount > 0 ? xCount : 0;
    c->z_count = zCount > 0 ? zCount : 0;
    c->echo_dyn_mode = echoDynMode;
    c->gain = gain;
    c->tcg = (TCGContext *)(intptr_t)tcgHandle;
    return (jlong)(intptr_t)c;
}

JNI(void, HPDP_1ProcessTFM)(JNIEnv *env, jclass cls, jlong handle, jobject in, jint inOffset, jobject out, jint outOffset)
{
    TFMContext *c = (TFMContext *)(intptr_t)handle;
    const uint8_t *src = in ? (*env)->GetDirectBufferAddress(env, in) : NULL;
    uint8_t *dst = out ? (*env)->GetDirectBufferAddress(env, out) : NULL;
    if (!c || !src || !dst || inOffset < 0 || outOffset < 0)
        return;
    int nx = c->x_count, nz = c->z_count;
    int64_t n = (int64_t)nx * nz;
    int64_t size = 2 + 2 * n + ((c->echo_dyn_mode & 1) ? 4 + 4 * (int64_t)nx : 0)
            + ((c->echo_dyn_mode & 2) ? 4 + 4 * (int64_t)nz : 0);
    if (inOffset + 2 * n > (*env)->GetDirectBufferCapacity(env, in)
            || outOffset + size > (*env)->GetDirectBufferCapacity(env, out))
        return;
    src += inOffset;
    uint8_t *p = dst + outOffset, *pixels = p + 2;
    double factor = pow(10.0, c->gain / 20.0);

    put16(p, FORMAT_INT16);
    for (int64_t i = 0; i < n; i++) {
        double v = fabs((double)get16(src + 2 * i)) * factor;
        put16(pixels + 2 * i, v > 32767.0 ? 32767 : (int)v);
    }
    p = pixels + 2 * n;
    if (c->echo_dyn_mode & 1) {         /* per column: the maximum over the rows and its row */
        put16(p, FORMAT_INT16);
        put16(p + 2 + 2 * nx, FORMAT_INT16);
        for (int x = 0; x < nx; x++) {
            int best = 0;
            for (int z = 1; z < nz; z++)
                if (pixel(pixels, nx, x, z) > pixel(pixels, nx, x, best))
                    best = z;
            put16(p + 2 + 2 * x, nz > 0 ? pixel(pixels, nx, x, best) : 0);
            put16(p + 4 + 2 * nx + 2 * x, best);
        }
        p += 4 + 4 * nx;
    }
    if (c->echo_dyn_mode & 2) {         /* per row: the maximum over the columns and its column */
        put16(p, FORMAT_INT16);
        put16(p + 2 + 2 * nz, FORMAT_INT16);
        for (int z = 0; z < nz; z++) {
            int best = 0;
            for (int x = 1; x < nx; x++)
                if (pixel(pixels, nx, x, z) > pixel(pixels, nx, best, z))
                    best = x;
            put16(p + 2 + 2 * z, nx > 0 ? pixel(pixels, nx, best, z) : 0);
            put16(p + 4 + 2 * nz + 2 * z, best);
        }
    }
}

JNI(void, HPDP_1DeleteWorkingContext)(JNIEnv *env, jclass cls, jlong handle)
{
    free((TFMContext *)(intptr_t)handle);
}
