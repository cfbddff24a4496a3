package com.wellato.mapper.util;

import com.google.common.collect.Iterables;

import java.util.function.Function;

/*
 * Stand-in for the mapper library's iterable helper.
 */
public final class IterableWrapper {

    private IterableWrapper() {
    }

    /** @return a view of the iterable whose elements are the function's results */
    public static <F, T> Iterable<T> transformedIterable(Iterable<F> from, Function<? super F, ? extends T> function) {
        return Iterables.transform(from, function::apply);
    }
}
