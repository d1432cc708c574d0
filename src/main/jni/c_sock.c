/*
 * c_sock: the UDP socket behind MainActivity's native methods (create_sock, send_buff,
 * recv_buff, close_sock). It sends to the controller's broadcast address 255.255.255.255,
 * port 19274 (0x4b4a); the environment variable C_SOCK_HOST replaces the address.
 */
#include <jni.h>
#include <stdlib.h>
#include <unistd.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <netinet/in.h>
#include <arpa/inet.h>

#define C_SOCK_PORT 19274

static int sock = -1;

JNIEXPORT jint JNICALL Java_com_brivarel_activity_MainActivity_create_1sock(JNIEnv *env, jobject obj)
{
	int on = 1;
	struct timeval tv = { 3, 0 };	/* 3 s, as SocketClass gives its TCP socket */

	if (sock >= 0)
		close(sock);
	sock = socket(AF_INET, SOCK_DGRAM, 0);
	if (sock < 0)
		return -1;
	setsockopt(sock, SOL_SOCKET, SO_BROADCAST, &on, sizeof(on));
	setsockopt(sock, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof(tv));
	return sock;
}

JNIEXPORT jint JNICALL Java_com_brivarel_activity_MainActivity_send_1buff(JNIEnv *env, jobject obj, jbyteArray buf, jint len)
{
	struct sockaddr_in addr = { 0 };
	const char *host = getenv("C_SOCK_HOST");
	jbyte *data;
	int n;

	if (sock < 0)
		return -1;
	if (len > (*env)->GetArrayLength(env, buf))
		len = (*env)->GetArrayLength(env, buf);
	addr.sin_family = AF_INET;
	addr.sin_port = htons(C_SOCK_PORT);
	addr.sin_addr.s_addr = inet_addr(host && *host ? host : "255.255.255.255");
	data = (*env)->GetByteArrayElements(env, buf, NULL);
	n = sendto(sock, data, len, 0, (struct sockaddr *)&addr, sizeof(addr));
	(*env)->ReleaseByteArrayElements(env, buf, data, JNI_ABORT);
	return n;
}

JNIEXPORT jint JNICALL Java_com_brivarel_activity_MainActivity_recv_1buff(JNIEnv *env, jobject obj, jbyteArray buf, jint len)
{
	jbyte *data;
	int n;

	if (sock < 0)
		return -1;
	if (len > (*env)->GetArrayLength(env, buf))
		len = (*env)->GetArrayLength(env, buf);
	data = (*env)->GetByteArrayElements(env, buf, NULL);
	n = recvfrom(sock, data, len, 0, NULL, NULL);	/* -1 on time-out */
	(*env)->ReleaseByteArrayElements(env, buf, data, n > 0 ? 0 : JNI_ABORT);
	return n;
}

JNIEXPORT jint JNICALL Java_com_brivarel_activity_MainActivity_close_1sock(JNIEnv *env, jobject obj)
{
	if (sock >= 0)
		close(sock);
	sock = -1;
	return 0;
}
