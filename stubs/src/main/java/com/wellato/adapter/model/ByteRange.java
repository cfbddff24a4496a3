package com.wellato.adapter.model;

import java.math.BigInteger;

/*
 * Stand-in for the adapter library's byte range of a Range request header.
 */
public interface ByteRange {

    /** @return the first byte, or null when the range gives only its end */
    BigInteger getStart();

    /** @return the last byte (or, without a start, the length of the suffix), or null when open */
    BigInteger getEnd();
}
