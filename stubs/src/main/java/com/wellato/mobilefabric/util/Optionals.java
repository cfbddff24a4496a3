package com.wellato.mobilefabric.util;

import java.util.Optional;

/*
 * Stand-in for the shared utility library's Optional helpers.
 */
public final class Optionals {

    private Optionals() {
    }

    /** @return the text, or empty when it is null or blank */
    public static Optional<String> ofStringBlank(String text) {
        return text == null || text.isBlank() ? Optional.empty() : Optional.of(text);
    }
}
