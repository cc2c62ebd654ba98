/*
 * Holds the server address and keeps one stored row of it through read and write.
 */
package com.pelvitor.adgselfservice.models;

import java.util.ArrayList;

/**
 * Address of the server every api call goes to (e.g. "http://127.0.0.1:8080"). Stored locally,
 * never sent, so it has no @Expose.
 */
public class Host {

    public String local_host;

    /**
     * A no-argument constructor, which Gson can use when it parses stored rows back.
     */
    public Host() {
    }

    public Host(String local_host) {
        this.local_host = local_host;
    }

    public static Host read() {
        ArrayList<Host> rows = LocalDatabase.readAll(Host.class);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Deletes, then inserts, so read always returns the latest host or null.
     */
    public static void write(Host host) {
        LocalDatabase.deleteAll(Host.class);
        LocalDatabase.insert(Host.class, host);
    }
}
