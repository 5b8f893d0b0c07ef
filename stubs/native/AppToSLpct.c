/*
 * Stand-in for the host application's bridge library (AppToSLpct.dll), which cannot be had here.
 * A small JNI library with exactly the native methods of the default-package class AppToSLpct:
 *  - EvoSLCalcolaIDSL[New](idDb, dcmId): an envelope id computed from its two inputs (FNV-1a hash);
 *  - EvoSLWriteDocRecord[New](dbPath, parent, id, studio, resp, descr, folder, file, idPra, cpEnc, hwnd,
 *    out[], err[]): appends the document record to <dbPath>/documenti.txt, out[0] = the new record number;
 *  - EvoSLInviaBustaByEMail[New], InviaBustaByEMail: write the envelope mail as an .eml file, with its
 *    attachments (base64), into <DBPATH>/outbox; a message argument (OGGETTOMAIL) is the subject. The mail
 *    calls carry no DBPATH, so it is taken from the value the program read from EvoSL.ini
 *    (appmain.SlpctLauncher.dbPath); "." when empty.
 * Errors: err[0] = text, return false.
 * Build: stubs/native/build.sh (gcc) -> stubs/native/libAppToSLpct.so; EvoSL.ini FULLNAMESLPCTDLL=<that path>.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <sys/stat.h>
#include <sys/types.h>

static char *dupstr(JNIEnv *env, jstring s) {
	const char *c;
	char *r;
	if (s == NULL) return strdup("");
	c = (*env)->GetStringUTFChars(env, s, NULL);
	r = strdup(c ? c : "");
	if (c) (*env)->ReleaseStringUTFChars(env, s, c);
	return r;
}

static void set_out(JNIEnv *env, jobjectArray arr, const char *text) {
	if (arr != NULL && (*env)->GetArrayLength(env, arr) > 0) {
		(*env)->SetObjectArrayElement(env, arr, 0, (*env)->NewStringUTF(env, text));
	}
}

static jstring compute_id(JNIEnv *env, jstring idDb, jstring dcmId) {
	char *a = dupstr(env, idDb), *b = dupstr(env, dcmId), out[32];
	unsigned long long h = 1469598103934665603ULL;
	const unsigned char *p;
	for (p = (const unsigned char *) a; *p; p++) { h ^= *p; h *= 1099511628211ULL; }
	h ^= 0x1f; h *= 1099511628211ULL;
	for (p = (const unsigned char *) b; *p; p++) { h ^= *p; h *= 1099511628211ULL; }
	snprintf(out, sizeof out, "SL%016llX", h);
	free(a); free(b);
	return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jstring JNICALL Java_AppToSLpct_EvoSLCalcolaIDSL(JNIEnv *env, jobject self, jstring a, jstring b) {
	return compute_id(env, a, b);
}

JNIEXPORT jstring JNICALL Java_AppToSLpct_EvoSLCalcolaIDSLNew(JNIEnv *env, jobject self, jstring a, jstring b) {
	return compute_id(env, a, b);
}

static void trim_sep(char *s) {
	size_t n = strlen(s);
	while (n > 1 && (s[n - 1] == '/' || s[n - 1] == '\\')) s[--n] = 0;
}

static jboolean write_record(JNIEnv *env, jstring *f, jobjectArray out, jobjectArray err) {
	char *v[11], path[4096], line[8192], num[32];
	FILE *fp;
	long count = 0;
	int i, c, last = '\n';
	for (i = 0; i < 11; i++) v[i] = dupstr(env, f[i]);
	trim_sep(v[0]);
	if (v[0][0] == 0) {
		set_out(env, err, "DBPATH non specificato");
		for (i = 0; i < 11; i++) free(v[i]);
		return JNI_FALSE;
	}
	snprintf(path, sizeof path, "%s/documenti.txt", v[0]);
	if ((fp = fopen(path, "r")) != NULL) {
		while ((c = fgetc(fp)) != EOF) { if (c == '\n') count++; last = c; }
		if (last != '\n') count++;
		fclose(fp);
	}
	if ((fp = fopen(path, "a")) == NULL) {
		snprintf(line, sizeof line, "Impossibile scrivere l'archivio %s", path);
		set_out(env, err, line);
		for (i = 0; i < 11; i++) free(v[i]);
		return JNI_FALSE;
	}
	snprintf(num, sizeof num, "%ld", count + 1);
	fprintf(fp, "%s", num);
	for (i = 1; i < 11; i++) fprintf(fp, "\t%s", v[i]);
	fprintf(fp, "\n");
	fclose(fp);
	set_out(env, out, num);
	for (i = 0; i < 11; i++) free(v[i]);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_AppToSLpct_EvoSLWriteDocRecord(JNIEnv *env, jobject self,
		jstring a1, jstring a2, jstring a3, jstring a4, jstring a5, jstring a6, jstring a7, jstring a8,
		jstring a9, jstring a10, jstring a11, jobjectArray out, jobjectArray err) {
	jstring f[11] = {a1, a2, a3, a4, a5, a6, a7, a8, a9, a10, a11};
	return write_record(env, f, out, err);
}

JNIEXPORT jboolean JNICALL Java_AppToSLpct_EvoSLWriteDocRecordNew(JNIEnv *env, jobject self,
		jstring a1, jstring a2, jstring a3, jstring a4, jstring a5, jstring a6, jstring a7, jstring a8,
		jstring a9, jstring a10, jstring a11, jobjectArray out, jobjectArray err) {
	jstring f[11] = {a1, a2, a3, a4, a5, a6, a7, a8, a9, a10, a11};
	return write_record(env, f, out, err);
}

/* ---- mail written as .eml ---- */

static char *outbox_dir(JNIEnv *env) {
	char *db = NULL, *r;
	jclass cl = (*env)->FindClass(env, "appmain/SlpctLauncher");
	if (cl != NULL) {
		jfieldID fid = (*env)->GetStaticFieldID(env, cl, "dbPath", "Ljava/lang/String;");
		if (fid != NULL) db = dupstr(env, (jstring) (*env)->GetStaticObjectField(env, cl, fid));
	}
	if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
	if (db == NULL) db = strdup("");
	trim_sep(db);
	r = malloc(strlen(db) + 16);
	sprintf(r, "%s/outbox", db[0] ? db : ".");
	free(db);
	mkdir(r, 0755);
	return r;
}

static const char B64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

static int write_attachment(FILE *eml, const char *path, const char *name) {
	FILE *in = fopen(path, "rb");
	unsigned char b[3];
	size_t n;
	int col = 0;
	const char *base = name && name[0] ? name : (strrchr(path, '/') ? strrchr(path, '/') + 1 : path);
	if (in == NULL) return 0;
	fprintf(eml, "--=_slpct_part\r\nContent-Type: application/octet-stream; name=\"%s\"\r\n"
			"Content-Disposition: attachment; filename=\"%s\"\r\nContent-Transfer-Encoding: base64\r\n\r\n", base, base);
	while ((n = fread(b, 1, 3, in)) > 0) {
		if (n < 3) memset(b + n, 0, 3 - n);
		fputc(B64[b[0] >> 2], eml);
		fputc(B64[((b[0] & 3) << 4) | (b[1] >> 4)], eml);
		fputc(n > 1 ? B64[((b[1] & 15) << 2) | (b[2] >> 6)] : '=', eml);
		fputc(n > 2 ? B64[b[2] & 63] : '=', eml);
		if ((col += 4) >= 76) { fputs("\r\n", eml); col = 0; }
	}
	if (col) fputs("\r\n", eml);
	fclose(in);
	return 1;
}

/* writes one message; paths/names: n attachments */
static jboolean write_eml(JNIEnv *env, const char *ref, const char *from, const char *to, const char *subject,
		const char *body, char **paths, char **names, int n, jobjectArray err) {
	char *dir = outbox_dir(env), file[4096], msg[4400], date[64];
	FILE *eml;
	time_t now = time(NULL);
	int i, k;
	for (k = 1; k < 100000; k++) {
		struct stat st;
		snprintf(file, sizeof file, "%s/%s%s%05d.eml", dir, ref[0] ? ref : "busta", ref[0] ? "_" : "", k);
		if (stat(file, &st) != 0) break;
	}
	free(dir);
	if ((eml = fopen(file, "wb")) == NULL) {
		snprintf(msg, sizeof msg, "Impossibile scrivere il messaggio %s", file);
		set_out(env, err, msg);
		return JNI_FALSE;
	}
	strftime(date, sizeof date, "%a, %d %b %Y %H:%M:%S +0000", gmtime(&now));
	fprintf(eml, "From: %s\r\nTo: %s\r\nSubject: %s\r\nDate: %s\r\nMIME-Version: 1.0\r\n"
			"Content-Type: multipart/mixed; boundary=\"=_slpct_part\"\r\n\r\n"
			"--=_slpct_part\r\nContent-Type: text/plain; charset=UTF-8\r\nContent-Transfer-Encoding: 8bit\r\n\r\n%s\r\n",
			from, to, subject, date, body);
	for (i = 0; i < n; i++) {
		if (paths[i] == NULL || paths[i][0] == 0) continue;
		if (!write_attachment(eml, paths[i], names ? names[i] : NULL)) {
			fclose(eml);
			remove(file);
			snprintf(msg, sizeof msg, "Allegato non trovato: %s", paths[i]);
			set_out(env, err, msg);
			return JNI_FALSE;
		}
	}
	fprintf(eml, "--=_slpct_part--\r\n");
	fclose(eml);
	return JNI_TRUE;
}

static char **strings_of(JNIEnv *env, jobjectArray a, int *n) {
	char **r;
	int i;
	*n = a == NULL ? 0 : (*env)->GetArrayLength(env, a);
	r = calloc(*n + 1, sizeof(char *));
	for (i = 0; i < *n; i++) r[i] = dupstr(env, (jstring) (*env)->GetObjectArrayElement(env, a, i));
	return r;
}

static void free_strings(char **r, int n) {
	int i;
	for (i = 0; i < n; i++) free(r[i]);
	free(r);
}

/* (tipo, idDb, idPratica, from, to, attachment path, attachment name, copy, hwnd, err[]) */
static jboolean send_single(JNIEnv *env, jstring s1, jstring s2, jstring s3, jstring s4, jstring s5, jstring s6,
		jstring s7, jobjectArray err) {
	char *idPra = dupstr(env, s3), *from = dupstr(env, s4), *to = dupstr(env, s5), *path = dupstr(env, s6),
		*name = dupstr(env, s7), subject[1200];
	jboolean ok;
	snprintf(subject, sizeof subject, "Deposito telematico %s", idPra);
	ok = write_eml(env, idPra, from, to, subject, "", &path, &name, 1, err);
	free(idPra); free(from); free(to); free(path); free(name);
	return ok;
}

JNIEXPORT jboolean JNICALL Java_AppToSLpct_EvoSLInviaBustaByEMail(JNIEnv *env, jobject self,
		jstring s1, jstring s2, jstring s3, jstring s4, jstring s5, jstring s6, jstring s7, jboolean copy,
		jstring hwnd, jobjectArray err) {
	return send_single(env, s1, s2, s3, s4, s5, s6, s7, err);
}

/* overloaded in Java: the long (mangled) names are required */
JNIEXPORT jboolean JNICALL
Java_AppToSLpct_EvoSLInviaBustaByEMailNew__Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2ZLjava_lang_String_2_3Ljava_lang_String_2(
		JNIEnv *env, jobject self, jstring s1, jstring s2, jstring s3, jstring s4, jstring s5, jstring s6, jstring s7,
		jboolean copy, jstring hwnd, jobjectArray err) {
	return send_single(env, s1, s2, s3, s4, s5, s6, s7, err);
}

/* (tipo, idDb, idPratica, idPraticaProvenienza, from, to, subject, attachments[], names[], copy, hwnd, err[]) */
JNIEXPORT jboolean JNICALL
Java_AppToSLpct_EvoSLInviaBustaByEMailNew__Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2_3Ljava_lang_String_2_3Ljava_lang_String_2ZLjava_lang_String_2_3Ljava_lang_String_2(
		JNIEnv *env, jobject self, jstring s1, jstring s2, jstring s3, jstring s4, jstring s5, jstring s6, jstring s7,
		jobjectArray atts, jobjectArray names, jboolean copy, jstring hwnd, jobjectArray err) {
	char *ref = dupstr(env, s4), *from = dupstr(env, s5), *to = dupstr(env, s6), *body = dupstr(env, s7), subject[1200];
	int n, m;
	char **p = strings_of(env, atts, &n), **nm = strings_of(env, names, &m);
	jboolean ok;
	snprintf(subject, sizeof subject, "%s%s", body[0] ? body : "Deposito telematico ", body[0] ? "" : ref);
	ok = write_eml(env, ref, from, to, subject, "", p, m >= n ? nm : NULL, n, err);
	free_strings(p, n); free_strings(nm, m);
	free(ref); free(from); free(to); free(body);
	return ok;
}

/* (idPratica, from, to, subject, attachments[], names[], err[]) */
JNIEXPORT jboolean JNICALL Java_AppToSLpct_InviaBustaByEMail(JNIEnv *env, jobject self,
		jstring s1, jstring s2, jstring s3, jstring s4, jobjectArray atts, jobjectArray names, jobjectArray err) {
	char *ref = dupstr(env, s1), *from = dupstr(env, s2), *to = dupstr(env, s3), *body = dupstr(env, s4), subject[1200];
	int n, m;
	char **p = strings_of(env, atts, &n), **nm = strings_of(env, names, &m);
	jboolean ok;
	snprintf(subject, sizeof subject, "%s%s", body[0] ? body : "Deposito telematico ", body[0] ? "" : ref);
	ok = write_eml(env, ref, from, to, subject, "", p, m >= n ? nm : NULL, n, err);
	free_strings(p, n); free_strings(nm, m);
	free(ref); free(from); free(to); free(body);
	return ok;
}
