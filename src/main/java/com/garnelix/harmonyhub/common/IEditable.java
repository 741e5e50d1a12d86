/*
 * Two boolean callbacks for starting and finishing an edit; what the returned value means is left
 * to implementers and callers.
 */
package com.garnelix.harmonyhub.common;

public interface IEditable {
    boolean onEditComplete();

    boolean onEdit();
}
