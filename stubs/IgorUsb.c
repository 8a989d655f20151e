/*
 * Stand-in for the Igor USB RC5 receiver's native library "IgorUsb".
 * The real receiver and its driver are not here: this JNI library gives
 * org.pelmetec.yakamoz.daemon.IgorUsb.get_rc5_code() a text file instead.
 * The file's path is $IGORUSB_DEVICE, by default "igorusb" in the working
 * directory. No file: 0 (device not present). Else the next decimal code
 * written to the file and not yet returned (codes are separated by white
 * space, so `echo 1234 >> igorusb` presses a key); nothing new: 1 (no code).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <sys/stat.h>

#define DEVICE_NOT_PRESENT 0
#define NO_CODE 1

/* Bytes of the file already read. */
static long offset = 0;

JNIEXPORT jint JNICALL Java_org_pelmetec_yakamoz_daemon_IgorUsb_get_1rc5_1code(JNIEnv *env, jobject obj)
{
    const char *path = getenv("IGORUSB_DEVICE");
    struct stat st;
    FILE *device;
    int code;
    int result = NO_CODE;

    if (path == NULL) {
        path = "igorusb";
    }
    if (stat(path, &st) != 0 || (device = fopen(path, "r")) == NULL) {
        offset = 0;
        return DEVICE_NOT_PRESENT;
    }
    /* A file made anew or emptied starts again from its beginning. */
    if (st.st_size < offset) {
        offset = 0;
    }
    fseek(device, offset, SEEK_SET);
    if (fscanf(device, "%d", &code) == 1) {
        offset = ftell(device);
        result = code;
    }
    fclose(device);
    return result;
}
