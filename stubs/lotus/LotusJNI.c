/*
 * Stand-in for LotusJNI, the library of the Lotus Notes/Domino C API that
 * com.ixdaria.afc.lotus.LotusBackupManager loads (LotusJNI.dll / libLotusJNI.so, which comes with
 * the Notes client or the Domino server). It implements the 27 natives LotusBackupManager declares,
 * the Notes and the Domino ones alike, on a folder that plays the Notes (or Domino) installation,
 * found the way Notes finds it on Unix: notes.ini in the current folder, else in a folder of PATH,
 * else in /local/notesdata. Its "Directory=" line names the data folder (else it is the folder of
 * notes.ini); the environment variable Notes_ExecDirectory names the program folder.
 *
 * - Listing: the files and folders of a folder of the data folder, 6 strings each: the path
 *   relative to the data folder, the type ($DIR a folder, $NOTEFILE a database: .nsf, .ntf, .box;
 *   $FILE any other file), the title (none here), the full path, and for a database the time it
 *   was last modified as a Julian day and the milliseconds into it (local time less the zone and
 *   daylight saving offsets, which LotusBackupManager adds back). listDBFiles gives the databases
 *   of the folder and of its subfolders.
 * - Backing up a database (backupDB, called with the database's path and the backup file) copies
 *   it; the result is "not logged" unless notes.ini turns transaction logging on.
 * - Environment strings are the notes.ini lines NAME=value (the name in any case).
 * - Transaction logs: notes.ini TRANSLOG_Status=1 turns logging on, TRANSLOG_Style 0, 1, 2 is
 *   circular, archive, linear, TRANSLOG_Path (relative to the data folder) holds the log extents,
 *   the .TXN files. In archive style, spooling (called with a folder and a tag) copies every
 *   extent but the one in use, the last by name, into the folder under its name followed by the
 *   tag, then recycles (deletes) it; in another style it answers AFC_LOTUS_TRANSLOG_STYLE_ARCHIVE,
 *   the style it needs, which the callers read as "not in archived log mode".
 * - A backup file is a copy of the database: checking it reads it, recovering it copies it into
 *   a folder (unless a database of its name is there and that is not to be ignored), restoring
 *   copies it to the database's path (relative to the data folder); the log extents carry nothing
 *   to roll forward here.
 *
 * Build (.ci/run does): gcc -shared -fPIC -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux"
 *   -o stubs/lotus/libLotusJNI.so stubs/lotus/LotusJNI.c
 * A run finds it by -Djava.library.path=stubs/lotus.
 */
#include <jni.h>
#include <dirent.h>
#include <errno.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>

#define MAXP 4096
#define NOT_LOGGED "AFC_LOTUS_ERR_DB_NOT_LOGGED"
#define STYLE_ARCHIVE "AFC_LOTUS_TRANSLOG_STYLE_ARCHIVE"
#define NO_TRANSLOGS "AFC_LOTUS_NO_TRANSLOGS_TO_ARCHIVE"
#define JULIAN_DAY_1970 2440588LL
#define DAY_MS 86400000LL

/* one object, so that a result can be told from it by its address */
static const char SUCCESS[] = "AFC_LOTUS_SUCCESS";

/* the text of a result that is not a constant, one a thread */
static __thread char result[MAXP];

static int is_file(const char *path)
{
    struct stat st;
    return stat(path, &st) == 0 && S_ISREG(st.st_mode);
}

/* notes.ini as Notes finds it: the current folder, the folders of PATH, /local/notesdata */
static int find_ini(char *ini)
{
    char dir[MAXP], path[MAXP], *p, *save = NULL;
    if (getcwd(dir, sizeof dir) && snprintf(ini, MAXP, "%s/notes.ini", dir) && is_file(ini))
        return 1;
    snprintf(path, sizeof path, "%s", getenv("PATH") ? getenv("PATH") : "");
    for (p = strtok_r(path, ":", &save); p; p = strtok_r(NULL, ":", &save))
        if (snprintf(ini, MAXP, "%s/notes.ini", p) && is_file(ini))
            return 1;
    snprintf(ini, MAXP, "/local/notesdata/notes.ini");
    return is_file(ini);
}

/* the value of a notes.ini line NAME=value; "" when there is none */
static int ini_value(const char *name, char *value)
{
    char ini[MAXP], line[MAXP];
    size_t len = strlen(name);
    FILE *f;
    value[0] = 0;
    if (!find_ini(ini) || !(f = fopen(ini, "r")))
        return 0;
    while (fgets(line, sizeof line, f))
    {
        line[strcspn(line, "\r\n")] = 0;
        if (strncasecmp(line, name, len) == 0 && line[len] == '=')
        {
            snprintf(value, MAXP, "%s", line + len + 1);
            break;
        }
    }
    fclose(f);
    return value[0] != 0;
}

static void data_dir(char *dir)
{
    size_t n;
    if (!ini_value("Directory", dir))
    {
        if (!find_ini(dir))
        {
            dir[0] = 0;
            return;
        }
        *strrchr(dir, '/') = 0;
    }
    for (n = strlen(dir); n > 1 && dir[n - 1] == '/'; n--)
        dir[n - 1] = 0;
}

/* a path of the data folder: absolute as it is, else relative to the data folder */
static void resolve(const char *rel, char *out)
{
    char dir[MAXP];
    if (rel[0] == '/')
    {
        snprintf(out, MAXP, "%s", rel);
        return;
    }
    data_dir(dir);
    snprintf(out, MAXP, "%s%s%s", dir, rel[0] ? "/" : "", rel);
}

static const char *failed(const char *what, const char *path)
{
    snprintf(result, sizeof result, "AFC_LOTUS_ERR_IO %s %s: %s", what, path, strerror(errno));
    return result;
}

static const char *copy(const char *src, const char *dst)
{
    char buf[65536];
    size_t n;
    FILE *in, *out;
    if (!(in = fopen(src, "rb")))
        return failed("cannot read", src);
    if (!(out = fopen(dst, "wb")))
    {
        fclose(in);
        return failed("cannot write", dst);
    }
    while ((n = fread(buf, 1, sizeof buf, in)) > 0)
        if (fwrite(buf, 1, n, out) != n)
            break;
    if (ferror(in) || fclose(out) != 0 || n > 0)
    {
        fclose(in);
        return failed("cannot copy to", dst);
    }
    fclose(in);
    return SUCCESS;
}

static int is_db(const char *name)
{
    const char *dot = strrchr(name, '.');
    return dot && (!strcasecmp(dot, ".nsf") || !strcasecmp(dot, ".ntf") || !strcasecmp(dot, ".box"));
}

static const char *translog_style(void)
{
    char v[MAXP];
    ini_value("TRANSLOG_Status", v);
    if (atoi(v) != 1)
        return "AFC_LOTUS_TRANSLOG_STYLE_NOT_LOGGED";
    ini_value("TRANSLOG_Style", v);
    switch (atoi(v))
    {
    case 0: return "AFC_LOTUS_TRANSLOG_STYLE_CIRCULAR";
    case 1: return STYLE_ARCHIVE;
    case 2: return "AFC_LOTUS_TRANSLOG_STYLE_LINEAR";
    }
    return "AFC_LOTUS_TRANSLOG_STYLE_UNKNOWN";
}

typedef struct { char **v; int n, cap; } list;

static void add(list *l, const char *s)
{
    if (l->n == l->cap)
        l->v = realloc(l->v, (l->cap = l->cap * 2 + 16) * sizeof(char *));
    l->v[l->n++] = strdup(s);
}

static void add_entry(list *l, const char *name, const char *type, const char *full, struct stat *st)
{
    char day[32] = "0", ms[32] = "0";
    if (!strcmp(type, "$NOTEFILE"))
    {
        time_t now = time(NULL);
        struct tm tm;
        long long t, d;
        localtime_r(&now, &tm);
        t = st->st_mtim.tv_sec * 1000LL + st->st_mtim.tv_nsec / 1000000 - tm.tm_gmtoff * 1000LL;
        d = t >= 0 ? t / DAY_MS : -((DAY_MS - 1 - t) / DAY_MS);
        snprintf(day, sizeof day, "%lld", d + JULIAN_DAY_1970);
        snprintf(ms, sizeof ms, "%lld", t - d * DAY_MS);
    }
    add(l, name);
    add(l, type);
    add(l, "");
    add(l, full);
    add(l, day);
    add(l, ms);
}

static void list_dir(const char *rel, int dbs, list *l)
{
    char dir[MAXP], name[MAXP], full[MAXP];
    struct dirent *e;
    struct stat st;
    DIR *d;
    resolve(rel, dir);
    if (!(d = opendir(dir)))
        return;
    while ((e = readdir(d)))
    {
        if (!strcmp(e->d_name, ".") || !strcmp(e->d_name, ".."))
            continue;
        snprintf(name, sizeof name, "%s%s%s", rel, rel[0] ? "/" : "", e->d_name);
        snprintf(full, sizeof full, "%s/%s", dir, e->d_name);
        if (stat(full, &st) != 0)
            continue;
        if (S_ISDIR(st.st_mode))
        {
            if (dbs)
                list_dir(name, 1, l);
            else
                add_entry(l, name, "$DIR", full, &st);
        }
        else if (is_db(e->d_name))
            add_entry(l, name, "$NOTEFILE", full, &st);
        else if (!dbs)
            add_entry(l, name, "$FILE", full, &st);
    }
    closedir(d);
}

static jobjectArray list_files(JNIEnv *env, jstring jpath, int dbs)
{
    char rel[MAXP], dir[MAXP];
    const char *s = jpath ? (*env)->GetStringUTFChars(env, jpath, NULL) : NULL;
    list l = { NULL, 0, 0 };
    jobjectArray a;
    size_t n;
    int i;
    snprintf(rel, sizeof rel, "%s", s ? s : "");
    if (s)
        (*env)->ReleaseStringUTFChars(env, jpath, s);
    for (n = strlen(rel); n > 0 && rel[n - 1] == '/'; n--)
        rel[n - 1] = 0;
    data_dir(dir);
    if (!dir[0])
        return NULL;
    list_dir(rel, dbs, &l);
    a = (*env)->NewObjectArray(env, l.n, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (i = 0; i < l.n; i++)
    {
        jstring js = (*env)->NewStringUTF(env, l.v[i]);
        (*env)->SetObjectArrayElement(env, a, i, js);
        (*env)->DeleteLocalRef(env, js);
        free(l.v[i]);
    }
    free(l.v);
    return a;
}

static int by_name(const void *a, const void *b)
{
    return strcmp(*(char *const *) a, *(char *const *) b);
}

/* copies the log extents ready for archiving into the folder, each name followed by the tag */
static const char *spool(const char *dest, const char *tag)
{
    char logdir[MAXP], path[MAXP], src[MAXP], dst[MAXP];
    const char *r = SUCCESS;
    list l = { NULL, 0, 0 };
    struct dirent *e;
    DIR *d;
    int i;
    if (strcmp(translog_style(), STYLE_ARCHIVE))
        return STYLE_ARCHIVE;
    ini_value("TRANSLOG_Path", path);
    resolve(path, logdir);
    if (!(d = opendir(logdir)))
        return failed("cannot list", logdir);
    while ((e = readdir(d)))
    {
        const char *dot = strrchr(e->d_name, '.');
        if (dot && !strcasecmp(dot, ".txn"))
            add(&l, e->d_name);
    }
    closedir(d);
    qsort(l.v, l.n, sizeof(char *), by_name);
    if (l.n < 2)
        r = NO_TRANSLOGS;
    for (i = 0; i < l.n; i++)
    {
        snprintf(src, sizeof src, "%s/%s", logdir, l.v[i]);
        snprintf(dst, sizeof dst, "%s/%s%s", dest, l.v[i], tag);
        if (i < l.n - 1 && r == SUCCESS && (r = copy(src, dst)) == SUCCESS && unlink(src) != 0)
            r = failed("cannot recycle", src);
        free(l.v[i]);
    }
    free(l.v);
    return r;
}

static const char *check(const char *file)
{
    char buf[65536];
    FILE *f = fopen(file, "rb");
    if (!f || !is_file(file))
    {
        if (f)
            fclose(f);
        return failed("no backup file", file);
    }
    while (fread(buf, 1, sizeof buf, f) > 0)
        ;
    if (ferror(f))
    {
        fclose(f);
        return failed("cannot read", file);
    }
    fclose(f);
    return SUCCESS;
}

static const char *recover(const char *file, const char *dir, int ignore_exist)
{
    char dst[MAXP];
    const char *slash = strrchr(file, '/');
    snprintf(dst, sizeof dst, "%s/%s", dir, slash ? slash + 1 : file);
    if (!ignore_exist && is_file(dst))
    {
        snprintf(result, sizeof result, "AFC_LOTUS_ERR_DB_EXISTS %s", dst);
        return result;
    }
    return copy(file, dst);
}

static const char *backup_db(const char *db, const char *file)
{
    char src[MAXP];
    const char *r;
    resolve(db, src);
    if ((r = copy(src, file)) != SUCCESS)
        return r;
    return strcmp(translog_style(), "AFC_LOTUS_TRANSLOG_STYLE_NOT_LOGGED") ? SUCCESS : NOT_LOGGED;
}

static const char *copy_file(const char *rel, const char *dst)
{
    char src[MAXP];
    resolve(rel, src);
    return copy(src, dst);
}

static const char *restore_db(const char *file, const char *db)
{
    char dst[MAXP];
    resolve(db, dst);
    return copy(file, dst);
}

static const char *app_dir(void)
{
    return getenv("Notes_ExecDirectory") ? getenv("Notes_ExecDirectory") : "";
}

static const char *env_string(const char *name)
{
    ini_value(name, result);
    return result;
}

static const char *get_data_dir(void)
{
    data_dir(result);
    return result;
}

#define STR(env, j, c) char c[MAXP]; { const char *s_ = (j) ? (*env)->GetStringUTFChars(env, j, NULL) : NULL; \
    snprintf(c, MAXP, "%s", s_ ? s_ : ""); if (s_) (*env)->ReleaseStringUTFChars(env, j, s_); }
#define RET(env, s) return (*env)->NewStringUTF(env, s)
#define NATIVE(name) JNIEXPORT jstring JNICALL Java_com_ixdaria_afc_lotus_LotusBackupManager_##name
#define NATIVES(Kind) \
NATIVE(get##Kind##DataDir)(JNIEnv *env, jobject o) { RET(env, get_data_dir()); } \
NATIVE(get##Kind##Version)(JNIEnv *env, jobject o) { RET(env, "LotusJNI stand-in 1.0"); } \
NATIVE(get##Kind##TransLogStyle)(JNIEnv *env, jobject o) { RET(env, translog_style()); } \
JNIEXPORT jobjectArray JNICALL Java_com_ixdaria_afc_lotus_LotusBackupManager_list##Kind##Files \
    (JNIEnv *env, jobject o, jstring server, jstring path) { return list_files(env, path, 0); } \
JNIEXPORT jobjectArray JNICALL Java_com_ixdaria_afc_lotus_LotusBackupManager_list##Kind##DBFiles \
    (JNIEnv *env, jobject o, jstring server, jstring path) { return list_files(env, path, 1); } \
NATIVE(backup##Kind##DB)(JNIEnv *env, jobject o, jstring jdb, jstring jfile) \
    { STR(env, jdb, db) STR(env, jfile, file) RET(env, backup_db(db, file)); } \
NATIVE(copy##Kind##File)(JNIEnv *env, jobject o, jstring server, jstring jsrc, jstring jdst) \
    { STR(env, jsrc, src) STR(env, jdst, dst) RET(env, copy_file(src, dst)); } \
NATIVE(spool##Kind##ArchiveLogs)(JNIEnv *env, jobject o, jstring jdir, jstring jtag) \
    { STR(env, jdir, dir) STR(env, jtag, tag) RET(env, spool(dir, tag)); } \
NATIVE(get##Kind##EnvironmentString)(JNIEnv *env, jobject o, jstring jname) \
    { STR(env, jname, name) RET(env, env_string(name)); } \
NATIVE(check##Kind##BackupFile)(JNIEnv *env, jobject o, jstring jfile) \
    { STR(env, jfile, file) RET(env, check(file)); } \
NATIVE(recover##Kind##BackupFile)(JNIEnv *env, jobject o, jstring jfile, jstring jdir, jboolean ignore) \
    { STR(env, jfile, file) STR(env, jdir, dir) RET(env, recover(file, dir, ignore)); } \
NATIVE(restore##Kind##DB)(JNIEnv *env, jobject o, jstring jfile, jstring jdb, jstring jlogs) \
    { STR(env, jfile, file) STR(env, jdb, db) RET(env, restore_db(file, db)); }

NATIVES(Notes)
NATIVES(Domino)

NATIVE(getNotesAppDir)(JNIEnv *env, jobject o) { RET(env, app_dir()); }
NATIVE(getDominoAppDir)(JNIEnv *env, jobject o, jstring id) { RET(env, app_dir()); }

NATIVE(shareCopyFile)(JNIEnv *env, jobject o, jstring jsrc, jstring jdst)
{
    STR(env, jsrc, src) STR(env, jdst, dst) RET(env, copy(src, dst));
}
