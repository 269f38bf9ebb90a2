/*
 * Stand-in for the native navmgr_jni library, which on the classroom's Windows machines tells the
 * hub driver that an app transfer starts or stops so that power management leaves the hubs on.
 * There are no hubs to keep awake here: each call reports its progress to NavManager.callback in
 * steps up to 100 and succeeds.
 */
#include <jni.h>

static jboolean notify(JNIEnv *env, jobject self)
{
	jclass cls = (*env)->GetObjectClass(env, self);
	jmethodID callback = (*env)->GetMethodID(env, cls, "callback", "(I)V");
	int progress;

	if (callback == NULL)
		return JNI_FALSE;
	for (progress = 0; progress <= 100; progress += 25)
		(*env)->CallVoidMethod(env, self, callback, progress);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_ti_eps_nav_host_NavManager_NavHubsNotifyStarting(JNIEnv *env, jobject self)
{
	return notify(env, self);
}

JNIEXPORT jboolean JNICALL Java_com_ti_eps_nav_host_NavManager_NavHubsNotifyStopping(JNIEnv *env, jobject self)
{
	return notify(env, self);
}
