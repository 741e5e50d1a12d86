/*
 * Immutable record pairing an operation with the token scheduleNext matches by identity, plus a
 * position.
 */
package app.util;

import popup.Operation;

public final class HandlerEntry {
    public final Operation operation;
    public final TaskKey token;
    public final int position;

    public HandlerEntry(Operation operation, TaskKey token, int position) {
        this.operation = operation;
        this.token = token;
        this.position = position;
    }
}
