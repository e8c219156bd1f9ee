/* Stand-in for the native timetable engine cg-transit (libcg-transit.so; the JNI side is
 * com.bellenor.tt.cg.an.wrp.*): an engine that holds no timetable data. See README. */
/* A timetable file is the CGWS stand-in's: a head line "cgtt <ident> <version> <last day> <name>"
 * (version in minutes and last day in days, as below), then the data, then the CRC-32 of all that
 * before it in 4 bytes, most significant first. WrpTtDef.create reads the head line and the CRC-32,
 * which is also the file's hash (checkTimetableCRC checks it against the content, checkSameHash
 * compares it), so a downloaded timetable loads with its ident, version, name and last day; the data
 * is never read, so every query over timetables answers nothing: handle 0, count 0, false, index -1
 * for a lookup. What works for real besides: native strings (WrpCommon$WrpString, and
 * WrpCommon$WrpMString holding one text for every language), location points
 * (WrpCommon$WrpLocation), the date conversions and the log file of WrpUtility. Native dates are
 * days since 1970-01-01 and native date-times minutes since 1970-01-01 00:00 (both in the proleptic
 * Gregorian calendar; negative means none, as the Java side expects). Every native method of the
 * wrapper is exported, so none throws UnsatisfiedLinkError. */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define J(name) Java_com_bellenor_tt_cg_an_wrp_##name
#define PTR(p) ((void *)(intptr_t)(p))
#define HANDLE(p) ((jlong)(intptr_t)(p))

/* Queries over timetable data: the engine holds none. */
#define NONE(type, name, ...) JNIEXPORT type JNICALL J(name)(JNIEnv *env, jclass cls, __VA_ARGS__) { return (type)0; }
/* -1 where the Java side reads it as none: an index lookup, a date. */
#define NEG_NONE(name, ...) JNIEXPORT jint JNICALL J(name)(JNIEnv *env, jclass cls, __VA_ARGS__) { return -1; }
/* Disposal of objects this engine never hands out (their handles are all 0). */
#define NOTHING(name, ...) JNIEXPORT void JNICALL J(name)(JNIEnv *env, jclass cls, __VA_ARGS__) { }

/* Error reported to WrpTtDef.create's holder: the file has no head line of the stand-in's format. */
#define CG_ERR_NOT_A_TIMETABLE 1
/* Length of a timetable's hash: its CRC-32. */
#define CG_HASH_LENGTH 4

/* Sets the int/boolean field "value" of a Utility$JniInt / Utility$JniBoolean holder. */
static void set_int_value(JNIEnv *env, jobject holder, jint value)
{
	if (holder == NULL)
		return;
	jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, holder), "value", "I");
	if (f != NULL)
		(*env)->SetIntField(env, holder, f, value);
}

/* ---- WrpCommon$WrpString: a byte string (UTF-8) owned by native code ---- */

typedef struct { jint length; char bytes[]; } cg_string;

JNIEXPORT jlong JNICALL J(WrpCommon_00024WrpString_create)(JNIEnv *env, jclass cls, jbyteArray utf8String, jint cutLength)
{
	jint n = utf8String != NULL ? (*env)->GetArrayLength(env, utf8String) : 0;
	if (cutLength < n)
		n = cutLength < 0 ? 0 : cutLength;
	cg_string *s = malloc(sizeof(cg_string) + (size_t)n + 1);
	if (s == NULL)
		return 0;
	s->length = n;
	if (n > 0)
		(*env)->GetByteArrayRegion(env, utf8String, 0, n, (jbyte *)s->bytes);
	s->bytes[n] = '\0';
	return HANDLE(s);
}

JNIEXPORT jint JNICALL J(WrpCommon_00024WrpString_getStringLength)(JNIEnv *env, jclass cls, jlong ptr)
{
	return ptr != 0 ? ((cg_string *)PTR(ptr))->length : 0;
}

JNIEXPORT void JNICALL J(WrpCommon_00024WrpString_getString)(JNIEnv *env, jclass cls, jlong ptr, jbyteArray result)
{
	if (ptr == 0 || result == NULL)
		return;
	cg_string *s = PTR(ptr);
	jint n = (*env)->GetArrayLength(env, result);
	if (s->length < n)
		n = s->length;
	(*env)->SetByteArrayRegion(env, result, 0, n, (const jbyte *)s->bytes);
}

JNIEXPORT void JNICALL J(WrpCommon_00024WrpString_dispose)(JNIEnv *env, jclass cls, jlong ptr)
{
	free(PTR(ptr));
}

/* A new native string holding a copy of text. */
static jlong string_of(const char *text)
{
	size_t n = strlen(text);
	cg_string *s = malloc(sizeof(cg_string) + n + 1);
	if (s == NULL)
		return 0;
	s->length = (jint)n;
	memcpy(s->bytes, text, n + 1);
	return HANDLE(s);
}

/* ---- WrpCommon$WrpMString: a multi-language string, here a WrpString with one text for every language ---- */

JNIEXPORT jlong JNICALL J(WrpCommon_00024WrpMString_getStringInLangCS)(JNIEnv *env, jclass cls, jlong ptr, jint langIndex)
{
	return ptr;
}

JNIEXPORT void JNICALL J(WrpCommon_00024WrpMString_dispose)(JNIEnv *env, jclass cls, jlong ptr)
{
	free(PTR(ptr));
}

/* ---- WrpCommon$WrpLocation: a point in millionths of a degree ---- */

typedef struct { jint latE6, lonE6; } cg_loc_point;

JNIEXPORT jlong JNICALL J(WrpCommon_00024WrpLocation_00024WrpLocPoint_create)(JNIEnv *env, jclass cls, jint latE6, jint lonE6)
{
	cg_loc_point *p = malloc(sizeof(cg_loc_point));
	if (p == NULL)
		return 0;
	p->latE6 = latE6;
	p->lonE6 = lonE6;
	return HANDLE(p);
}

JNIEXPORT jint JNICALL J(WrpCommon_00024WrpLocation_00024WrpLocPoint_getLatE6)(JNIEnv *env, jclass cls, jlong ptr)
{
	return ptr != 0 ? ((cg_loc_point *)PTR(ptr))->latE6 : 0;
}

JNIEXPORT jint JNICALL J(WrpCommon_00024WrpLocation_00024WrpLocPoint_getLonE6)(JNIEnv *env, jclass cls, jlong ptr)
{
	return ptr != 0 ? ((cg_loc_point *)PTR(ptr))->lonE6 : 0;
}

JNIEXPORT void JNICALL J(WrpCommon_00024WrpLocation_dispose)(JNIEnv *env, jclass cls, jlong ptr)
{
	free(PTR(ptr));
}

/* ---- WrpTtDef: a timetable file's head line and hash ---- */

typedef struct {
	jint version, last_day;
	char ident[64], name[256];
	unsigned char hash[CG_HASH_LENGTH];
} cg_tt_def;

/* The file's stored CRC-32 (its last 4 bytes) into hash; its length in *size. False for a file too short. */
static int read_hash(FILE *f, unsigned char *hash, long *size)
{
	if (fseek(f, 0, SEEK_END) != 0 || (*size = ftell(f)) < CG_HASH_LENGTH)
		return 0;
	return fseek(f, *size - CG_HASH_LENGTH, SEEK_SET) == 0 && fread(hash, 1, CG_HASH_LENGTH, f) == CG_HASH_LENGTH;
}

static const char *path_of(jlong filePathPtr)
{
	return filePathPtr != 0 ? ((cg_string *)PTR(filePathPtr))->bytes : "";
}

JNIEXPORT jlong JNICALL J(WrpTtDef_create)(JNIEnv *env, jclass cls, jlong filePathPtr, jint instanceId, jint flags, jobject errorHolder)
{
	FILE *f = fopen(path_of(filePathPtr), "rb");
	cg_tt_def *d = f != NULL ? calloc(1, sizeof(cg_tt_def)) : NULL;
	char line[512];
	int name_at = 0;
	long size;
	if (d != NULL && (fgets(line, sizeof line, f) == NULL
			|| sscanf(line, "cgtt %63s %d %d %n", d->ident, &d->version, &d->last_day, &name_at) != 3 || name_at == 0
			|| !read_hash(f, d->hash, &size) || size < (long)strlen(line) + CG_HASH_LENGTH)) {
		free(d);
		d = NULL;
	}
	if (d != NULL) {
		line[strcspn(line, "\r\n")] = '\0';
		snprintf(d->name, sizeof d->name, "%s", line + name_at);
	}
	if (f != NULL)
		fclose(f);
	set_int_value(env, errorHolder, d != NULL ? 0 : CG_ERR_NOT_A_TIMETABLE);
	return HANDLE(d);
}

JNIEXPORT void JNICALL J(WrpTtDef_dispose)(JNIEnv *env, jclass cls, jlong ptr)
{
	free(PTR(ptr));
}

JNIEXPORT jint JNICALL J(WrpTtDef_getVersionDateTime)(JNIEnv *env, jclass cls, jlong ptr)
{
	return ptr != 0 ? ((cg_tt_def *)PTR(ptr))->version : -1;
}

JNIEXPORT jint JNICALL J(WrpTtDef_getLastDay)(JNIEnv *env, jclass cls, jlong ptr)
{
	return ptr != 0 ? ((cg_tt_def *)PTR(ptr))->last_day : -1;
}

JNIEXPORT jlong JNICALL J(WrpTtDef_getIdentS)(JNIEnv *env, jclass cls, jlong ptr)
{
	return string_of(ptr != 0 ? ((cg_tt_def *)PTR(ptr))->ident : "");
}

JNIEXPORT jlong JNICALL J(WrpTtDef_getNameMs)(JNIEnv *env, jclass cls, jlong ptr)
{
	return string_of(ptr != 0 ? ((cg_tt_def *)PTR(ptr))->name : "");
}

JNIEXPORT jint JNICALL J(WrpTtDef_getHashLength)(JNIEnv *env, jclass cls, jlong ptr)
{
	return ptr != 0 ? CG_HASH_LENGTH : 0;
}

JNIEXPORT void JNICALL J(WrpTtDef_getHash)(JNIEnv *env, jclass cls, jlong ptr, jbyteArray result)
{
	if (ptr == 0 || result == NULL)
		return;
	jint n = (*env)->GetArrayLength(env, result);
	(*env)->SetByteArrayRegion(env, result, 0, n < CG_HASH_LENGTH ? n : CG_HASH_LENGTH, (const jbyte *)((cg_tt_def *)PTR(ptr))->hash);
}

/* ---- WrpUtility: dates, the log file, file checks ---- */

/* Days since 1970-01-01 of a proleptic Gregorian date (March-based years, 400-year eras). */
static jint days_from_dmy(jint day, jint month, jint year)
{
	long y = year - (month <= 2);
	long era = (y >= 0 ? y : y - 399) / 400;
	long yoe = y - era * 400;
	long doy = (153 * (month + (month > 2 ? -3 : 9)) + 2) / 5 + day - 1;
	long doe = yoe * 365 + yoe / 4 - yoe / 100 + doy;
	return (jint)(era * 146097 + doe - 719468);
}

static void dmy_from_days(jint days, jint *day, jint *month, jint *year)
{
	long z = (long)days + 719468;
	long era = (z >= 0 ? z : z - 146096) / 146097;
	long doe = z - era * 146097;
	long yoe = (doe - doe / 1460 + doe / 36524 - doe / 146096) / 365;
	long doy = doe - (365 * yoe + yoe / 4 - yoe / 100);
	long mp = (5 * doy + 2) / 153;
	*day = (jint)(doy - (153 * mp + 2) / 5 + 1);
	*month = (jint)(mp < 10 ? mp + 3 : mp - 9);
	*year = (jint)(yoe + era * 400 + (*month <= 2));
}

JNIEXPORT jint JNICALL J(WrpUtility_getDMY_1Date)(JNIEnv *env, jclass cls, jint day, jint month, jint year)
{
	return days_from_dmy(day, month, year);
}

JNIEXPORT jint JNICALL J(WrpUtility_getDMY_1HM_1DateTime)(JNIEnv *env, jclass cls, jint day, jint month, jint year, jint hour, jint minute)
{
	return days_from_dmy(day, month, year) * 1440 + hour * 60 + minute;
}

JNIEXPORT void JNICALL J(WrpUtility_getDate_1DMY)(JNIEnv *env, jclass cls, jint date, jobject outDay, jobject outMonth, jobject outYear)
{
	jint d, m, y;
	dmy_from_days(date, &d, &m, &y);
	set_int_value(env, outDay, d);
	set_int_value(env, outMonth, m);
	set_int_value(env, outYear, y);
}

JNIEXPORT void JNICALL J(WrpUtility_getDateTime_1DMY_1HM)(JNIEnv *env, jclass cls, jint dateTime, jobject outDay, jobject outMonth, jobject outYear, jobject outHour, jobject outMinute)
{
	jint days = dateTime / 1440, minutes = dateTime % 1440, d, m, y;
	if (minutes < 0) {
		minutes += 1440;
		days--;
	}
	dmy_from_days(days, &d, &m, &y);
	set_int_value(env, outDay, d);
	set_int_value(env, outMonth, m);
	set_int_value(env, outYear, y);
	set_int_value(env, outHour, minutes / 60);
	set_int_value(env, outMinute, minutes % 60);
}

static FILE *log_file;

JNIEXPORT void JNICALL J(WrpUtility_openLogFile)(JNIEnv *env, jclass cls, jlong filePathPtr)
{
	if (log_file != NULL) {
		fclose(log_file);
		log_file = NULL;
	}
	if (filePathPtr == 0)
		return;
	log_file = fopen(((cg_string *)PTR(filePathPtr))->bytes, "a");
	if (log_file != NULL) {
		fputs("cg-transit stand-in: engine reading timetables' head lines only, without timetable data\n", log_file);
		fflush(log_file);
	}
}

JNIEXPORT void JNICALL J(WrpUtility_closeLogFile)(JNIEnv *env, jclass cls)
{
	if (log_file != NULL) {
		fclose(log_file);
		log_file = NULL;
	}
}

/* A file is whole when the CRC-32 (IEEE 802.3, as zip's) of all but its last 4 bytes is the one they hold. */
JNIEXPORT jboolean JNICALL J(WrpUtility_checkTimetableCRC)(JNIEnv *env, jclass cls, jlong filePathPtr)
{
	FILE *f = fopen(path_of(filePathPtr), "rb");
	unsigned char stored[CG_HASH_LENGTH];
	long size, i;
	uint32_t crc = 0xFFFFFFFFu;
	int ok = f != NULL && read_hash(f, stored, &size) && fseek(f, 0, SEEK_SET) == 0;
	for (i = 0; ok && i < size - CG_HASH_LENGTH; i++) {
		int c = getc(f), k;
		if (c == EOF) {
			ok = 0;
			break;
		}
		crc ^= (uint32_t)c;
		for (k = 0; k < 8; k++)
			crc = (crc >> 1) ^ (0xEDB88320u & (0u - (crc & 1u)));
	}
	crc = ~crc;
	if (f != NULL)
		fclose(f);
	return ok && stored[0] == (crc >> 24 & 0xFF) && stored[1] == (crc >> 16 & 0xFF) && stored[2] == (crc >> 8 & 0xFF) && stored[3] == (crc & 0xFF);
}

/* Whether the file's hash (its stored CRC-32) is the one given, i.e. the file was not replaced. */
JNIEXPORT jboolean JNICALL J(WrpUtility_checkSameHash)(JNIEnv *env, jclass cls, jlong filePathPtr, jbyteArray hash)
{
	FILE *f = fopen(path_of(filePathPtr), "rb");
	unsigned char stored[CG_HASH_LENGTH];
	jbyte given[CG_HASH_LENGTH];
	long size;
	int ok = f != NULL && read_hash(f, stored, &size) && hash != NULL && (*env)->GetArrayLength(env, hash) == CG_HASH_LENGTH;
	if (f != NULL)
		fclose(f);
	if (!ok)
		return JNI_FALSE;
	(*env)->GetByteArrayRegion(env, hash, 0, CG_HASH_LENGTH, given);
	return memcmp(stored, given, CG_HASH_LENGTH) == 0;
}

/* ---- Everything over timetable data: nothing (one line per native method, by wrapper class) ---- */

/* WrpAutoComplete */
NONE(jlong, WrpAutoComplete_getAcSuggestionsPtr, jlong a, jlong b, jlong c, jboolean d, jint e, jintArray f, jint g, jboolean h, jint i, jint j, jobject k)
NOTHING(WrpAutoComplete_dispose, jlong a)
/* WrpAutoComplete$WrpAcPlace$WrpGroupPoi */
NONE(jlong, WrpAutoComplete_00024WrpAcPlace_00024WrpGroupPoi_getGroupPoiCPtr, jlong a)
/* WrpAutoComplete$WrpAcSuggestion */
NONE(jlong, WrpAutoComplete_00024WrpAcSuggestion_getAcPlaceCPtr, jlong a)
/* WrpAutoComplete$WrpAcSuggestionList */
NONE(jint, WrpAutoComplete_00024WrpAcSuggestionList_getSuggestionsCount, jlong a)
NONE(jlong, WrpAutoComplete_00024WrpAcSuggestionList_getSuggestionAtCPtr, jlong a, jint b)
NOTHING(WrpAutoComplete_00024WrpAcSuggestionList_dispose, jlong a)
/* WrpAutoComplete$WrpAutoCompleteGroup */
NONE(jlong, WrpAutoComplete_00024WrpAutoCompleteGroup_create, jlong a, jintArray b, jint c, jlongArray d, jint e, jlongArray f, jint g, jlongArray h, jint i, jlongArray j, jint k, jint l, jint m)
/* WrpCommon$WrpGroupPoi */
NOTHING(WrpCommon_00024WrpGroupPoi_dispose, jlong a)
NONE(jint, WrpCommon_00024WrpGroupPoi_getPoisCount, jlong a)
NONE(jlong, WrpCommon_00024WrpGroupPoi_getPoiAtCPtr, jlong a, jint b)
/* WrpCommon$WrpGroupPoi$WrpGroupPoiGroup */
NONE(jlong, WrpCommon_00024WrpGroupPoi_00024WrpGroupPoiGroup_create, jlong a, jint b)
NONE(jlong, WrpCommon_00024WrpGroupPoi_00024WrpGroupPoiGroup_createFromStopId, jlong a, jint b)
/* WrpCommon$WrpPoi */
NOTHING(WrpCommon_00024WrpPoi_dispose, jlong a)
NONE(jlong, WrpCommon_00024WrpPoi_getTtBaseCPtr, jlong a)
NONE(jint, WrpCommon_00024WrpPoi_getPoiCatIndex, jlong a)
NONE(jint, WrpCommon_00024WrpPoi_getPoiIndex, jlong a)
/* WrpCommon$WrpTrip */
NOTHING(WrpCommon_00024WrpTrip_dispose, jlong a)
NONE(jlong, WrpCommon_00024WrpTrip_getTtCompCPtr, jlong a)
NONE(jint, WrpCommon_00024WrpTrip_getTripIndex, jlong a)
/* WrpCommon$WrpTripSection */
NONE(jint, WrpCommon_00024WrpTripSection_getInTripStopIndex, jlong a)
NONE(jint, WrpCommon_00024WrpTripSection_getOutTripStopIndex, jlong a)
NEG_NONE(WrpCommon_00024WrpTripSection_getBaseDate, jlong a)
NONE(jlong, WrpCommon_00024WrpTripSection_getTripCPtr, jlong a)
/* WrpFindDeparturesAlg */
NONE(jlong, WrpFindDeparturesAlg_create, jlong a)
NOTHING(WrpFindDeparturesAlg_dispose, jlong a)
NONE(jlong, WrpFindDeparturesAlg_findDeparturesPtr, jlong a, jlong b)
/* WrpFindDeparturesAlg$WrpFdParams */
NONE(jlong, WrpFindDeparturesAlg_00024WrpFdParams_create, jlong a, jlong b, jint c, jboolean d, jboolean e, jlongArray f, jint g, jlong h, jint i, jboolean j)
NOTHING(WrpFindDeparturesAlg_00024WrpFdParams_dispose, jlong a)
/* WrpFindDeparturesAlg$WrpFdParamsTt */
NONE(jlong, WrpFindDeparturesAlg_00024WrpFdParamsTt_create, jintArray a, jint b)
NOTHING(WrpFindDeparturesAlg_00024WrpFdParamsTt_dispose, jlong a)
/* WrpFindDeparturesAlg$WrpFdPlace */
NOTHING(WrpFindDeparturesAlg_00024WrpFdPlace_dispose, jlong a)
/* WrpFindDeparturesAlg$WrpFdPlace$WrpGroupPoi */
NONE(jlong, WrpFindDeparturesAlg_00024WrpFdPlace_00024WrpGroupPoi_create, jlong a)
/* WrpFindDeparturesAlg$WrpFdResult */
NOTHING(WrpFindDeparturesAlg_00024WrpFdResult_dispose, jlong a)
NONE(jint, WrpFindDeparturesAlg_00024WrpFdResult_getFdErrorCode, jlong a)
NONE(jint, WrpFindDeparturesAlg_00024WrpFdResult_getFdTripsCount, jlong a)
NONE(jlong, WrpFindDeparturesAlg_00024WrpFdResult_getFdTripAtCPtr, jlong a, jint b)
/* WrpFindDeparturesAlg$WrpFdTrip */
NEG_NONE(WrpFindDeparturesAlg_00024WrpFdTrip_getBaseDate, jlong a)
NONE(jint, WrpFindDeparturesAlg_00024WrpFdTrip_getTripStopIndex, jlong a)
NONE(jint, WrpFindDeparturesAlg_00024WrpFdTrip_getDirTripStopIndex, jlong a)
NONE(jlong, WrpFindDeparturesAlg_00024WrpFdTrip_getTripCPtr, jlong a)
/* WrpFindDeparturesAlg$WrpFdTrip$WrpVia */
NONE(jint, WrpFindDeparturesAlg_00024WrpFdTrip_00024WrpVia_getLength, jlong a)
NONE(jint, WrpFindDeparturesAlg_00024WrpFdTrip_00024WrpVia_getTripStopIndex, jlong a, jint b)
/* WrpFindJourneysAlg */
NONE(jlong, WrpFindJourneysAlg_create, jlong a)
NOTHING(WrpFindJourneysAlg_dispose, jlong a)
NONE(jlong, WrpFindJourneysAlg_findJourneysPtr, jlong a, jlong b)
/* WrpFindJourneysAlg$WrpFjAlgParams */
NONE(jlong, WrpFindJourneysAlg_00024WrpFjAlgParams_create, jintArray a, jint b)
/* WrpFindJourneysAlg$WrpFjJourney */
NONE(jlong, WrpFindJourneysAlg_00024WrpFjJourney_getFjJourneySectionAtCPtr, jlong a, jint b)
NONE(jint, WrpFindJourneysAlg_00024WrpFjJourney_getFjJourneySectionsCount, jlong a)
NONE(jint, WrpFindJourneysAlg_00024WrpFjJourney_getTimeSpan32, jlong a)
NONE(jint, WrpFindJourneysAlg_00024WrpFjJourney_getDistance, jlong a)
/* WrpFindJourneysAlg$WrpFjJourneySection */
NONE(jint, WrpFindJourneysAlg_00024WrpFjJourneySection_getFjJourneySectionType, jlong a)
NONE(jint, WrpFindJourneysAlg_00024WrpFjJourneySection_getTimeSpan32, jlong a)
/* WrpFindJourneysAlg$WrpFjJourneySection$WrpTripSection */
NONE(jlong, WrpFindJourneysAlg_00024WrpFjJourneySection_00024WrpTripSection_getTripSectionCPtr, jlong a)
/* WrpFindJourneysAlg$WrpFjParams */
NONE(jlong, WrpFindJourneysAlg_00024WrpFjParams_create, jlongArray a, jint b, jint c, jint d, jboolean e, jlongArray f, jint g, jlong h, jlong i, jint j)
NOTHING(WrpFindJourneysAlg_00024WrpFjParams_dispose, jlong a)
/* WrpFindJourneysAlg$WrpFjParamsTt */
NONE(jlong, WrpFindJourneysAlg_00024WrpFjParamsTt_create, jlong a, jintArray b, jint c)
NOTHING(WrpFindJourneysAlg_00024WrpFjParamsTt_dispose, jlong a)
/* WrpFindJourneysAlg$WrpFjPlace */
NOTHING(WrpFindJourneysAlg_00024WrpFjPlace_dispose, jlong a)
/* WrpFindJourneysAlg$WrpFjPlaceList */
NONE(jlong, WrpFindJourneysAlg_00024WrpFjPlaceList_create, jlongArray a, jint b, jboolean c)
NOTHING(WrpFindJourneysAlg_00024WrpFjPlaceList_dispose, jlong a)
/* WrpFindJourneysAlg$WrpFjPlace$WrpGroupPoi */
NONE(jlong, WrpFindJourneysAlg_00024WrpFjPlace_00024WrpGroupPoi_create, jlong a)
/* WrpFindJourneysAlg$WrpFjResult */
NONE(jint, WrpFindJourneysAlg_00024WrpFjResult_getFjJourneysCount, jlong a)
NONE(jlong, WrpFindJourneysAlg_00024WrpFjResult_getFjJourneyAtCPtr, jlong a, jint b)
NONE(jint, WrpFindJourneysAlg_00024WrpFjResult_getFjErrorCode, jlong a)
NONE(jint, WrpFindJourneysAlg_00024WrpFjResult_getJourneyPathWtErrorInd, jlong a)
NOTHING(WrpFindJourneysAlg_00024WrpFjResult_dispose, jlong a)
NONE(jint, WrpFindJourneysAlg_00024WrpFjResult_getPrevUsableJourneysStartTimeOffset, jlong a)
NONE(jint, WrpFindJourneysAlg_00024WrpFjResult_getNextUsableJourneysStartTimeOffset, jlong a)
/* WrpGroups$WrpGroupBase */
NONE(jlong, WrpGroups_00024WrpGroupBase_create, jlong a, jlongArray b, jint c)
NOTHING(WrpGroups_00024WrpGroupBase_dispose, jlong a)
NONE(jboolean, WrpGroups_00024WrpGroupBase_tryFindFirstPoiByMask, jlong a, jlong b, jint c, jobject d, jobject e, jobject f)
/* WrpGroups$WrpGroupComp */
NONE(jlong, WrpGroups_00024WrpGroupComp_create, jlong a, jlongArray b, jint c)
NOTHING(WrpGroups_00024WrpGroupComp_dispose, jlong a)
NOTHING(WrpGroups_00024WrpGroupComp_findTrip, jlong a, jlong b, jint c, jint d, jint e, jint f, jint g, jint h, jint i, jobject j, jobject k, jobject l, jobject m)
NOTHING(WrpGroups_00024WrpGroupComp_findTransferBetweenStops, jlong a, jint b, jint c, jint d, jint e, jobject f, jobject g)
/* WrpGroups$WrpGroupDef */
NONE(jlong, WrpGroups_00024WrpGroupDef_create, jlongArray a, jint b)
NOTHING(WrpGroups_00024WrpGroupDef_dispose, jlong a)
/* WrpTtBase */
NONE(jlong, WrpTtBase_create, jlong a, jlong b)
NOTHING(WrpTtBase_dispose, jlong a)
/* WrpTtBase$WrpPoiCats */
NONE(jint, WrpTtBase_00024WrpPoiCats_getTypeFlags, jlong a, jint b)
/* WrpTtBase$WrpPoiCats$WrpPois */
NONE(jint, WrpTtBase_00024WrpPoiCats_00024WrpPois_getId, jlong a, jint b, jint c)
NONE(jlong, WrpTtBase_00024WrpPoiCats_00024WrpPois_getLocationPtr, jlong a, jint b, jint c)
NONE(jlong, WrpTtBase_00024WrpPoiCats_00024WrpPois_generateFullNameS, jlong a, jint b, jint c, jint d)
NONE(jlong, WrpTtBase_00024WrpPoiCats_00024WrpPois_generateDescNameS, jlong a, jint b, jint c, jint d)
NONE(jboolean, WrpTtBase_00024WrpPoiCats_00024WrpPois_getPoiFlag, jlong a, jint b, jint c, jint d)
/* WrpTtBase$WrpStops */
NONE(jint, WrpTtBase_00024WrpStops_getId, jlong a, jint b)
NONE(jint, WrpTtBase_00024WrpStops_getPoiInd, jlong a, jint b)
NONE(jint, WrpTtBase_00024WrpStops_getPoiCatInd, jlong a, jint b)
NEG_NONE(WrpTtBase_00024WrpStops_findIndById, jlong a, jint b)
/* WrpTtBase$WrpVehicleCats */
NONE(jint, WrpTtBase_00024WrpVehicleCats_getLength, jlong a)
NONE(jint, WrpTtBase_00024WrpVehicleCats_getId, jlong a, jint b)
NONE(jlong, WrpTtBase_00024WrpVehicleCats_getNameByTagS, jlong a, jint b, jint c, jint d)
NONE(jint, WrpTtBase_00024WrpVehicleCats_getOrderKey, jlong a, jint b)
/* WrpTtComp */
NONE(jlong, WrpTtComp_create, jlong a, jlong b, jlong c)
NOTHING(WrpTtComp_dispose, jlong a)
/* WrpTtComp$WrpTrips */
NONE(jlong, WrpTtComp_00024WrpTrips_generateNameS, jlong a, jint b, jint c, jint d, jint e, jboolean f, jint g)
NONE(jboolean, WrpTtComp_00024WrpTrips_getTripFlag, jlong a, jint b, jint c)
NONE(jboolean, WrpTtComp_00024WrpTrips_getStopHasAnyTripWithFlag, jlong a, jint b, jint c)
/* WrpTtComp$WrpTrips$WrpNotes */
NONE(jint, WrpTtComp_00024WrpTrips_00024WrpNotes_getLength, jlong a, jint b)
NONE(jint, WrpTtComp_00024WrpTrips_00024WrpNotes_getFlags, jlong a, jint b, jint c)
NONE(jint, WrpTtComp_00024WrpTrips_00024WrpNotes_getTtFontChar, jlong a, jint b, jint c)
NONE(jlong, WrpTtComp_00024WrpTrips_00024WrpNotes_getTextMs, jlong a, jint b, jint c)
NONE(jlong, WrpTtComp_00024WrpTrips_00024WrpNotes_getSymbolMs, jlong a, jint b, jint c)
NONE(jboolean, WrpTtComp_00024WrpTrips_00024WrpNotes_isValidOn, jlong a, jint b, jint c, jint d)
NONE(jint, WrpTtComp_00024WrpTrips_00024WrpNotes_getTripSectionsLength, jlong a, jint b, jint c)
NONE(jint, WrpTtComp_00024WrpTrips_00024WrpNotes_getTripStopFromInd, jlong a, jint b, jint c, jint d)
NONE(jint, WrpTtComp_00024WrpTrips_00024WrpNotes_getTripStopToInd, jlong a, jint b, jint c, jint d)
/* WrpTtComp$WrpTrips$WrpStops */
NONE(jint, WrpTtComp_00024WrpTrips_00024WrpStops_getLength, jlong a, jint b)
NONE(jint, WrpTtComp_00024WrpTrips_00024WrpStops_getStopIndex, jlong a, jint b, jint c)
NONE(jint, WrpTtComp_00024WrpTrips_00024WrpStops_getInTime, jlong a, jint b, jint c)
NONE(jint, WrpTtComp_00024WrpTrips_00024WrpStops_getOutTime, jlong a, jint b, jint c)
NONE(jint, WrpTtComp_00024WrpTrips_00024WrpStops_getTimeSpanBetweenStops, jlong a, jint b, jint c, jint d)
NONE(jint, WrpTtComp_00024WrpTrips_00024WrpStops_getDistanceBetweenStops, jlong a, jint b, jint c, jint d)
NEG_NONE(WrpTtComp_00024WrpTrips_00024WrpStops_getBaseDate, jlong a, jint b, jint c, jboolean d, jint e)
/* WrpTtComp$WrpTrips$WrpStops$WrpNotes */
NONE(jint, WrpTtComp_00024WrpTrips_00024WrpStops_00024WrpNotes_getLength, jlong a, jint b, jint c)
NONE(jint, WrpTtComp_00024WrpTrips_00024WrpStops_00024WrpNotes_getTtFontChar, jlong a, jint b, jint c, jint d)
/* WrpTtDef */
NONE(jint, WrpTtDef_getDataFormatVersion, jlong a)
NONE(jint, WrpTtDef_getTtCatId, jlong a)
NONE(jint, WrpTtDef_getTtType, jlong a)
NONE(jlong, WrpTtDef_getIdentGroupS, jlong a)
NEG_NONE(WrpTtDef_getFirstDay, jlong a)
NONE(jint, WrpTtDef_getFlags, jlong a)
/* WrpTtDef$WrpLangs */
NONE(jint, WrpTtDef_00024WrpLangs_getLength, jlong a)
NONE(jlong, WrpTtDef_00024WrpLangs_getAbbrevS, jlong a, jint b)
/* WrpVehAutoComplete$WrpVaAutoComplete */
NONE(jlong, WrpVehAutoComplete_00024WrpVaAutoComplete_createForCD, jlong a)
NOTHING(WrpVehAutoComplete_00024WrpVaAutoComplete_dispose, jlong a)
NONE(jlong, WrpVehAutoComplete_00024WrpVaAutoComplete_getSuggestionsPtr, jlong a, jlong b, jint c, jboolean d, jintArray e, jint f, jint g, jobject h)
/* WrpVehAutoComplete$WrpVaSuggestion */
NONE(jint, WrpVehAutoComplete_00024WrpVaSuggestion_getTtInd, jlong a)
NONE(jint, WrpVehAutoComplete_00024WrpVaSuggestion_getVaSuggestionType, jlong a)
/* WrpVehAutoComplete$WrpVaSuggestionList */
NONE(jint, WrpVehAutoComplete_00024WrpVaSuggestionList_getSuggestionsCount, jlong a)
NONE(jlong, WrpVehAutoComplete_00024WrpVaSuggestionList_getSuggestionAtCPtr, jlong a, jint b)
NOTHING(WrpVehAutoComplete_00024WrpVaSuggestionList_dispose, jlong a)
/* WrpVehAutoComplete$WrpVaSuggestion$WrpTrip */
NONE(jint, WrpVehAutoComplete_00024WrpVaSuggestion_00024WrpTrip_getTripInd, jlong a)
