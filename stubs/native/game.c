/*
 * Stand-in for the game engine's native library (libgame.so), which is not rebuilt here.
 * It exports the one native method the Java side declares, DZTemplate.updateShareBonus,
 * prints each bonus it is given and keeps a running total per share type, which
 * stubs.NativeGame.total(shareType) reads back.
 */
#include <jni.h>
#include <stdio.h>

#define TYPES 2048
static int totals[TYPES];

JNIEXPORT void JNICALL Java_com_welviro_template_DZTemplate_updateShareBonus(JNIEnv *env, jclass cls, jint shareType, jint bonus)
{
	if (shareType >= 0 && shareType < TYPES)
		totals[shareType] += bonus;
	printf("libgame: updateShareBonus(%d, %d) total=%d\n", shareType, bonus,
	       shareType >= 0 && shareType < TYPES ? totals[shareType] : bonus);
	fflush(stdout);
}

JNIEXPORT jint JNICALL Java_stubs_NativeGame_total(JNIEnv *env, jclass cls, jint shareType)
{
	return shareType >= 0 && shareType < TYPES ? totals[shareType] : 0;
}
