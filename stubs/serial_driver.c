/*
 * Stand-in for the native serial library that SerialDriver loads (LUIS_KroneProtocol.<platform>,
 * LUIS_ZVTProtocol.<platform>), which is not in this code base: its six JNI functions over POSIX
 * termios. The Maven build compiles this file into both library names (see pom.xml).
 * It opens the named tty raw with the given baud rate, data bits, parity and stop bits, writes each
 * block's bytes as given and reads an answer until the line falls silent or the timeout passes.
 * It adds no framing of its own. Failures throw the project's CommunicationException, a read with
 * no answer its TimeoutException (both code 13).
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <poll.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <termios.h>
#include <time.h>
#include <unistd.h>

#define FN(name) Java_de_solvevan_kioskComponents_ePayment_impl_driver_jni_SerialDriver_##name
#define COMMUNICATION_EXCEPTION "de/solvevan/kioskComponents/ePayment/exception/CommunicationException"
#define TIMEOUT_EXCEPTION "de/solvevan/kioskComponents/ePayment/exception/TimeoutException"

/* an answer ends when the line stays silent this long */
#define SILENCE_MS 100

static int fd = -1;
static int timeoutSeconds;

static void fail(JNIEnv *env, const char *cls, const char *what)
{
	char text[256];
	snprintf(text, sizeof text, "%s: %s", what, errno ? strerror(errno) : "no answer");
	(*env)->ThrowNew(env, (*env)->FindClass(env, cls), text);
}

static speed_t toSpeed(jint baud)
{
	switch (baud) {
	case 1200: return B1200;
	case 2400: return B2400;
	case 4800: return B4800;
	case 9600: return B9600;
	case 19200: return B19200;
	case 38400: return B38400;
	case 57600: return B57600;
	case 115200: return B115200;
	default: return B0;
	}
}

JNIEXPORT void JNICALL FN(SetTimeout)(JNIEnv *env, jobject self, jint timeout)
{
	timeoutSeconds = timeout;
}

JNIEXPORT void JNICALL FN(PinpadInitComPort)(JNIEnv *env, jobject self)
{
	tcflush(fd, TCIOFLUSH);
}

JNIEXPORT void JNICALL FN(PinpadCloseComPort)(JNIEnv *env, jobject self)
{
	if (fd >= 0)
		close(fd);
	fd = -1;
}

JNIEXPORT void JNICALL FN(PinpadOpenComPort)(JNIEnv *env, jobject self, jstring port, jint baud,
		jshort dataBits, jchar parity, jdouble stopBits)
{
	struct termios tio;
	const tcflag_t sizes[] = { CS5, CS6, CS7, CS8 };
	const char *name = (*env)->GetStringUTFChars(env, port, NULL);

	errno = 0;
	/* O_NONBLOCK keeps open from waiting for the carrier; it is cleared once CLOCAL is set */
	fd = open(name, O_RDWR | O_NOCTTY | O_NONBLOCK);
	(*env)->ReleaseStringUTFChars(env, port, name);
	if (fd < 0 || tcgetattr(fd, &tio) != 0) {
		fail(env, COMMUNICATION_EXCEPTION, "cannot open COM port");
		FN(PinpadCloseComPort)(env, self);
		return;
	}
	cfmakeraw(&tio);
	if (toSpeed(baud) == B0 || dataBits < 5 || dataBits > 8) {
		errno = EINVAL;
		fail(env, COMMUNICATION_EXCEPTION, "unsupported COM port settings");
		FN(PinpadCloseComPort)(env, self);
		return;
	}
	cfsetspeed(&tio, toSpeed(baud));
	tio.c_cflag = (tio.c_cflag & ~(CSIZE | PARENB | PARODD | CMSPAR | CSTOPB | CRTSCTS))
			| sizes[dataBits - 5] | CLOCAL | CREAD;
	switch (parity) {
	case 'E': tio.c_cflag |= PARENB; break;
	case 'O': tio.c_cflag |= PARENB | PARODD; break;
	case 'M': tio.c_cflag |= PARENB | CMSPAR | PARODD; break;
	case 'S': tio.c_cflag |= PARENB | CMSPAR; break;
	}
	/* 1.5 and 2 stop bits both set CSTOPB; the UART gives 1.5 with 5 data bits */
	if (stopBits > 1.0)
		tio.c_cflag |= CSTOPB;
	tio.c_cc[VMIN] = 0;
	tio.c_cc[VTIME] = 0;
	if (tcsetattr(fd, TCSANOW, &tio) != 0 || fcntl(fd, F_SETFL, 0) != 0) {
		fail(env, COMMUNICATION_EXCEPTION, "cannot set COM port");
		FN(PinpadCloseComPort)(env, self);
	}
}

JNIEXPORT void JNICALL FN(PinpadSendBlock)(JNIEnv *env, jobject self, jshortArray toSend)
{
	jsize n = (*env)->GetArrayLength(env, toSend);
	jshort *data = (*env)->GetShortArrayElements(env, toSend, NULL);
	unsigned char *block = malloc(n + 1);
	jsize sent = 0;
	ssize_t w = 0;
	jsize i;

	for (i = 0; i < n; i++)
		block[i] = (unsigned char) data[i];
	(*env)->ReleaseShortArrayElements(env, toSend, data, JNI_ABORT);
	errno = EBADF;
	while (fd >= 0 && sent < n && (w = write(fd, block + sent, n - sent)) > 0)
		sent += w;
	free(block);
	if (sent < n || tcdrain(fd) != 0)
		fail(env, COMMUNICATION_EXCEPTION, "cannot write to COM port");
}

JNIEXPORT jcharArray JNICALL FN(PinpadReceiveBlock)(JNIEnv *env, jobject self)
{
	unsigned char block[32768];
	jchar chars[32768];
	struct pollfd p = { fd, POLLIN, 0 };
	struct timespec now, end;
	int n = 0, r, ms, i;
	jcharArray result;

	if (fd < 0) {
		errno = EBADF;
		fail(env, COMMUNICATION_EXCEPTION, "cannot read from COM port");
		return NULL;
	}
	clock_gettime(CLOCK_MONOTONIC, &end);
	end.tv_sec += timeoutSeconds;
	errno = 0;
	while (n < (int) sizeof block) {
		clock_gettime(CLOCK_MONOTONIC, &now);
		ms = (end.tv_sec - now.tv_sec) * 1000 + (end.tv_nsec - now.tv_nsec) / 1000000;
		if (n > 0 && ms > SILENCE_MS)
			ms = SILENCE_MS;
		if (ms <= 0)
			break;
		r = poll(&p, 1, ms);
		if (r < 0 && errno == EINTR) {
			errno = 0;
			continue;
		}
		if (r == 0)
			break;
		if (r < 0 || (r = read(fd, block + n, sizeof block - n)) <= 0) {
			if (r == 0)
				errno = EIO;
			fail(env, COMMUNICATION_EXCEPTION, "cannot read from COM port");
			return NULL;
		}
		n += r;
	}
	if (n == 0) {
		fail(env, TIMEOUT_EXCEPTION, "no answer from COM port");
		return NULL;
	}
	for (i = 0; i < n; i++)
		chars[i] = block[i];
	result = (*env)->NewCharArray(env, n);
	(*env)->SetCharArrayRegion(env, result, 0, n, chars);
	return result;
}
