/*
 * Stand-in for the native "nonstop" library (libnonstop.so) that
 * com.syrerio.agent.nonstop.NoStop loads, the agent's side of the nonstop launcher.
 *
 * Start reads the smfnonstop.properties named in its argument,
 *   @"<config dir>/smfnonstop.properties" -DIRECTORY="<base dir>/"
 * and listens on 127.0.0.1:<myport> for out-of-band requests, one a line:
 * "stop" makes getState return 1, "restart" 2. Start returns when Stop or Restart is
 * called (they print the in-band request) or at once, with -1, if it cannot set up.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <netinet/in.h>
#include <sys/socket.h>

static volatile int state = 0;
static volatile int ended = 0;
static volatile int listen_fd = -1;
static volatile int client_fd = -1;
static int myport = 0;
static int port = 0;
static char conf_file[4096];
static char base_dir[4096];

/* Copies the text after key up to the next quote into out; empty if key is missing. */
static void quoted(const char *arg, const char *key, char *out, size_t size)
{
    const char *start = strstr(arg, key);
    size_t len = 0;
    if (start != NULL) {
	start += strlen(key);
	const char *end = strchr(start, '"');
	len = end == NULL ? strlen(start) : (size_t) (end - start);
	if (len >= size)
	    len = size - 1;
	memcpy(out, start, len);
    }
    out[len] = '\0';
}

/* Reads myport and port from a properties file (key=value, key:value or key value). */
static int read_conf(const char *file)
{
    char line[1024];
    FILE *in = fopen(file, "r");
    if (in == NULL)
	return -1;
    myport = 0;
    port = 0;
    while (fgets(line, sizeof line, in) != NULL) {
	char *key = line + strspn(line, " \t");
	if (*key == '#' || *key == '!')
	    continue;
	char *value = key + strcspn(key, "=: \t\r\n");
	char sep = *value;
	*value = '\0';
	if (sep != '\0' && sep != '\r' && sep != '\n')
	    value = value + 1 + strspn(value + 1, "=: \t");
	if (strcmp(key, "myport") == 0)
	    myport = atoi(value);
	else if (strcmp(key, "port") == 0)
	    port = atoi(value);
    }
    fclose(in);
    return 0;
}

static void request(char *line)
{
    line[strcspn(line, " \t\r\n")] = '\0';
    if (strcmp(line, "stop") == 0)
	state = 1;
    else if (strcmp(line, "restart") == 0)
	state = 2;
}

/* Reads request lines from one connection until it closes. */
static void serve(int fd)
{
    char buf[256];
    size_t used = 0;
    ssize_t n;
    while ((n = read(fd, buf + used, sizeof buf - 1 - used)) > 0) {
	char *line = buf, *nl;
	used += n;
	buf[used] = '\0';
	while ((nl = strchr(line, '\n')) != NULL) {
	    *nl = '\0';
	    request(line);
	    line = nl + 1;
	}
	used = strlen(line);
	memmove(buf, line, used + 1);
	if (used == sizeof buf - 1)
	    used = 0;
    }
    buf[used] = '\0';
    request(buf);
}

JNIEXPORT jint JNICALL Java_com_syrerio_agent_nonstop_NoStop_Start(JNIEnv *env, jobject self, jstring jarg)
{
    const char *arg = (*env)->GetStringUTFChars(env, jarg, NULL);
    quoted(arg, "@\"", conf_file, sizeof conf_file);
    quoted(arg, "-DIRECTORY=\"", base_dir, sizeof base_dir);
    (*env)->ReleaseStringUTFChars(env, jarg, arg);
    if (read_conf(conf_file) != 0 || myport <= 0) {
	fprintf(stderr, "nonstop: cannot read myport from %s\n", conf_file);
	return -1;
    }

    struct sockaddr_in addr;
    int one = 1;
    int fd = socket(AF_INET, SOCK_STREAM, 0);
    memset(&addr, 0, sizeof addr);
    addr.sin_family = AF_INET;
    addr.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
    addr.sin_port = htons(myport);
    setsockopt(fd, SOL_SOCKET, SO_REUSEADDR, &one, sizeof one);
    if (fd < 0 || bind(fd, (struct sockaddr *) &addr, sizeof addr) != 0 || listen(fd, 5) != 0) {
	perror("nonstop: cannot listen on myport");
	if (fd >= 0)
	    close(fd);
	return -1;
    }
    listen_fd = fd;
    ended = 0;
    while (!ended) {
	int c = accept(fd, NULL, NULL);
	if (c < 0)
	    continue;
	client_fd = c;
	if (!ended)
	    serve(c);
	client_fd = -1;
	close(c);
    }
    listen_fd = -1;
    close(fd);
    return 0;
}

/* Reports the in-band request and lets Start return. */
static void in_band(const char *what)
{
    printf("nonstop: in-band %s requested (launcher port %d)\n", what, port);
    fflush(stdout);
    ended = 1;
    if (client_fd >= 0)
	shutdown(client_fd, SHUT_RDWR);
    if (listen_fd >= 0)
	shutdown(listen_fd, SHUT_RDWR);
}

JNIEXPORT void JNICALL Java_com_syrerio_agent_nonstop_NoStop_Stop(JNIEnv *env, jobject self)
{
    in_band("stop");
}

JNIEXPORT void JNICALL Java_com_syrerio_agent_nonstop_NoStop_Restart(JNIEnv *env, jobject self)
{
    in_band("restart");
}

JNIEXPORT jint JNICALL Java_com_syrerio_agent_nonstop_NoStop_getState(JNIEnv *env, jobject self)
{
    return state;
}

JNIEXPORT void JNICALL Java_com_syrerio_agent_nonstop_NoStop_invokeStopBundle(JNIEnv *env, jobject self)
{
    state = 1;
}

JNIEXPORT void JNICALL Java_com_syrerio_agent_nonstop_NoStop_invokeRestartBundle(JNIEnv *env, jobject self)
{
    state = 2;
}

/* Joins the base directory and name; null before Start. */
static jstring in_base(JNIEnv *env, const char *name)
{
    char path[8192];
    if (base_dir[0] == '\0')
	return NULL;
    snprintf(path, sizeof path, "%s%s", base_dir, name);
    return (*env)->NewStringUTF(env, path);
}

JNIEXPORT jstring JNICALL Java_com_syrerio_agent_nonstop_NoStop_FindNonStopProgram(JNIEnv *env, jobject self)
{
    return in_base(env, "nonstop.exe");
}

JNIEXPORT jstring JNICALL Java_com_syrerio_agent_nonstop_NoStop_FindNonStopConfig(JNIEnv *env, jobject self)
{
    return in_base(env, "config/nonstop.properties");
}

JNIEXPORT jstring JNICALL Java_com_syrerio_agent_nonstop_NoStop_FindSMFNonStopConfig(JNIEnv *env, jobject self)
{
    return conf_file[0] == '\0' ? NULL : (*env)->NewStringUTF(env, conf_file);
}
