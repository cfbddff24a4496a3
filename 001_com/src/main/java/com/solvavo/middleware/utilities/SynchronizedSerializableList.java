package com.solvavo.middleware.utilities;

import java.util.Vector;

/**
 * A list safe for concurrent use that can be serialized with the session holding it.
 */
public class SynchronizedSerializableList<E> extends Vector<E> {

    private static final long serialVersionUID = 1L;
}
