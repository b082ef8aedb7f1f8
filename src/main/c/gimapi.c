#include <jni.h>
#include <stdlib.h>
#include "gimapi.h"

JNIEXPORT jint JNICALL Java_com_beldelia_gimapi_GimApi_init(JNIEnv *env, jclass cls)
{
	return LOADGIM();
}

static char *copy(JNIEnv *env, jbyteArray array, jint length)
{
	char *p = NULL;
	if (array) {
		p = malloc(length);
		(*env)->GetByteArrayRegion(env, array, 0, length, (jbyte *) p);
	}
	return p;
}

static jobjectArray strings(JNIEnv *env, ITEM *list)
{
	jsize n = 0;
	ITEM *i;
	jobjectArray array;
	for (i = list; i; i = i->next)
		n++;
	array = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/String"), NULL);
	for (n = 0, i = list; i; i = i->next)
		(*env)->SetObjectArrayElement(env, array, n++, (*env)->NewStringUTF(env, i->text));
	return array;
}

JNIEXPORT jobject JNICALL Java_com_beldelia_gimapi_GimApi_gimapi(JNIEnv *env, jclass cls, jint entry, jbyteArray command, jbyteArray csi, jint csiLength, jbyteArray zone, jint zoneLength, jbyteArray entryType, jint entryTypeLength, jbyteArray subEntryType, jint subEntryTypeLength, jbyteArray filter, jint filterLength)
{
	char cmd[8];
	QUERY_PARMS parms = { copy(env, csi, csiLength), csiLength, copy(env, zone, zoneLength), zoneLength, copy(env, entryType, entryTypeLength), entryTypeLength, copy(env, subEntryType, subEntryTypeLength), subEntryTypeLength, copy(env, filter, filterLength), filterLength };
	ITEM *output = NULL, *messages = NULL;
	int rc, cc;
	jclass result = (*env)->FindClass(env, "com/beldelia/gimapi/GimApiResult");
	(*env)->GetByteArrayRegion(env, command, 0, 8, (jbyte *) cmd);
	GIMAPI(entry, cmd, &parms, &output, "ENU", &rc, &cc, &messages);
	free(parms.csi);
	free(parms.zone);
	free(parms.entryType);
	free(parms.subEntryType);
	free(parms.filter);
	return (*env)->NewObject(env, result, (*env)->GetMethodID(env, result, "<init>", "(II[Ljava/lang/String;[Ljava/lang/String;)V"), rc, cc, strings(env, output), strings(env, messages));
}
