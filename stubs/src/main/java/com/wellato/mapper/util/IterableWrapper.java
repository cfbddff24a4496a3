package com.wellato.mapper.util;

import java.util.function.Function;
import java.util.stream.StreamSupport;

/*
 * Stand-in for the mapper library's iterable helpers.
 */
public final class IterableWrapper {

    private IterableWrapper() {
    }

    /** @return the elements of the iterable, each transformed when it is read */
    public static <F, T> Iterable<T> transformedIterable(Iterable<F> from, Function<? super F, ? extends T> transform) {
        return () -> StreamSupport.stream(from.spliterator(), false).<T>map(transform).iterator();
    }
}
