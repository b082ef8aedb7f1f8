/* Stand-in for z/OS's LOADGIM and SMP/E's GIMAPI, which run on z/OS only: the CSI is a text file. */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
	char *csi; int csiLength;
	char *zone; int zoneLength;
	char *entryType; int entryTypeLength;
	char *subEntryType; int subEntryTypeLength;
	char *filter; int filterLength;
} QUERY_PARMS;

typedef struct ITEM {
	struct ITEM *next;
	char *text;
} ITEM;

typedef struct HELD {
	struct HELD *prev;
	ITEM item;
	char text[];
} HELD;

static HELD *held;

static void add(ITEM ***tail, const char *text)
{
	HELD *h = malloc(sizeof *h + strlen(text) + 1);
	h->prev = held;
	held = h;
	h->item.next = NULL;
	h->item.text = strcpy(h->text, text);
	**tail = &h->item;
	*tail = &h->item.next;
}

static int listed(const char *list, const char *word)
{
	char l[1024], w[256];
	snprintf(l, sizeof l, ",%s,", list);
	snprintf(w, sizeof w, ",%s,", word);
	return !strcmp(list, "*") || strstr(l, w);
}

static char *str(const char *p, int length)
{
	return strndup(p ? p : "", length);
}

static void query(QUERY_PARMS *p, ITEM ***out, ITEM ***msg, int *rc, int *cc)
{
	char *csi = str(p->csi, p->csiLength), *zone = str(p->zone, p->zoneLength), *type = str(p->entryType, p->entryTypeLength);
	char *sub = str(p->subEntryType, p->subEntryTypeLength), *filter = str(p->filter, p->filterLength);
	char line[4096], text[4096], *word, *q;
	FILE *f = fopen(csi, "r");
	size_t i, j;
	for (i = j = 0; filter[i]; i++)
		if (filter[i] != '\'')
			filter[j++] = filter[i];
	filter[j] = '\0';
	if (!f) {
		snprintf(line, sizeof line, "CSI %s could not be opened", csi);
		add(msg, line);
		*rc = *cc = 12;
	}
	while (f && fgets(line, sizeof line, f)) {
		char *z = strtok(line, " \n"), *t = strtok(NULL, " \n"), *name = strtok(NULL, " \n");
		int keep = !*filter;
		if (!name || !listed(zone, z) || strcmp(type, t))
			continue;
		snprintf(text, sizeof text, "%s %s", z, name);
		while ((word = strtok(NULL, " \n"))) {
			keep |= !strcmp(word, filter);
			if ((q = strchr(word, '='))) {
				*q = '\0';
				if (listed(sub, word))
					sprintf(text + strlen(text), " %s=%s", word, q + 1);
			}
		}
		if (keep)
			add(out, text);
	}
	if (f)
		fclose(f);
	free(csi);
	free(zone);
	free(type);
	free(sub);
	free(filter);
}

static int LOADGIM(void)
{
	return 1;
}

static void GIMAPI(int entry, const char *command, QUERY_PARMS *parms, ITEM **output, const char *language, int *rc, int *cc, ITEM **messages)
{
	ITEM **out = output, **msg = messages;
	HELD *h;
	*output = *messages = NULL;
	*rc = *cc = 0;
	if (!memcmp(command, "VERSION ", 8))
		add(&out, "03070000");
	else if (!memcmp(command, "QUERY   ", 8))
		query(parms, &out, &msg, rc, cc);
	else if (!memcmp(command, "FREE    ", 8))
		for (; held; held = h) {
			h = held->prev;
			free(held);
		}
}
