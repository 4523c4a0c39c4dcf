/*
 * JNI glue for com.garleto.garleto.speex.Speex over the Speex codec: narrowband, 8 kHz,
 * 160-sample frames. encode writes one encoded frame per 160 samples, one after the other
 * (28 bytes each at the default compression 6); decode turns one encoded frame into 160 samples.
 */
#include <jni.h>
#include <string.h>
#include <speex/speex.h>

#define MAX_FRAME 640
#define MAX_BYTES 1024

static void *enc_state = NULL;
static void *dec_state = NULL;
static SpeexBits enc_bits;
static SpeexBits dec_bits;
static int frame_size = 0;

JNIEXPORT jint JNICALL Java_com_garleto_garleto_speex_Speex_open(JNIEnv *env, jobject obj, jint compression)
{
	int quality = compression;

	if (enc_state == NULL) {
		enc_state = speex_encoder_init(&speex_nb_mode);
		dec_state = speex_decoder_init(&speex_nb_mode);
		if (enc_state == NULL || dec_state == NULL)
			return -1;
		speex_bits_init(&enc_bits);
		speex_bits_init(&dec_bits);
		speex_encoder_ctl(enc_state, SPEEX_GET_FRAME_SIZE, &frame_size);
	}
	speex_encoder_ctl(enc_state, SPEEX_SET_QUALITY, &quality);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_garleto_garleto_speex_Speex_getFrameSize(JNIEnv *env, jobject obj)
{
	int size = frame_size;

	if (size == 0)
		speex_mode_query(&speex_nb_mode, SPEEX_MODE_FRAME_SIZE, &size);
	return size;
}

/* Encodes size samples of lin from offset; a last partial frame is padded with silence. */
JNIEXPORT jint JNICALL Java_com_garleto_garleto_speex_Speex_encode(JNIEnv *env, jobject obj,
		jshortArray lin, jint offset, jbyteArray encoded, jint size)
{
	spx_int16_t frame[MAX_FRAME];
	char out[MAX_BYTES];
	jint room = (*env)->GetArrayLength(env, encoded);
	jint avail = (*env)->GetArrayLength(env, lin) - offset;
	jint pos, n, total = 0;

	if (enc_state == NULL || offset < 0 || frame_size <= 0 || frame_size > MAX_FRAME)
		return 0;
	if (size > avail)
		size = avail;
	for (pos = 0; pos < size; pos += frame_size) {
		n = size - pos < frame_size ? size - pos : frame_size;
		memset(frame, 0, sizeof(frame));
		(*env)->GetShortArrayRegion(env, lin, offset + pos, n, frame);
		speex_bits_reset(&enc_bits);
		speex_encode_int(enc_state, frame, &enc_bits);
		n = speex_bits_nbytes(&enc_bits);
		if (total + n > room)
			break;
		n = speex_bits_write(&enc_bits, out, sizeof(out));
		(*env)->SetByteArrayRegion(env, encoded, total, n, (jbyte *)out);
		total += n;
	}
	return total;
}

/* Decodes one frame from the first size bytes of encoded; returns the samples written, 0 on error. */
JNIEXPORT jint JNICALL Java_com_garleto_garleto_speex_Speex_decode(JNIEnv *env, jobject obj,
		jbyteArray encoded, jshortArray lin, jint size)
{
	char in[MAX_BYTES];
	spx_int16_t frame[MAX_FRAME];
	jint n = frame_size;

	if (dec_state == NULL || size <= 0 || frame_size <= 0 || frame_size > MAX_FRAME)
		return 0;
	if (size > MAX_BYTES)
		size = MAX_BYTES;
	if (size > (*env)->GetArrayLength(env, encoded))
		size = (*env)->GetArrayLength(env, encoded);
	(*env)->GetByteArrayRegion(env, encoded, 0, size, (jbyte *)in);
	speex_bits_read_from(&dec_bits, in, size);
	if (speex_decode_int(dec_state, &dec_bits, frame) != 0)
		return 0;
	if (n > (*env)->GetArrayLength(env, lin))
		n = (*env)->GetArrayLength(env, lin);
	(*env)->SetShortArrayRegion(env, lin, 0, n, frame);
	return n;
}

JNIEXPORT void JNICALL Java_com_garleto_garleto_speex_Speex_close(JNIEnv *env, jobject obj)
{
	if (enc_state != NULL) {
		speex_encoder_destroy(enc_state);
		speex_decoder_destroy(dec_state);
		speex_bits_destroy(&enc_bits);
		speex_bits_destroy(&dec_bits);
		enc_state = NULL;
		dec_state = NULL;
	}
}
