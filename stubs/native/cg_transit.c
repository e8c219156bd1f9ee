/* Stand-in for the native timetable engine cg-transit: see README. */
#include <jni.h>
