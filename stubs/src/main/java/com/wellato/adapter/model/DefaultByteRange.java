package com.wellato.adapter.model;

import java.math.BigInteger;

/*
 * Stand-in for the adapter library's byte range holder.
 */
public class DefaultByteRange implements ByteRange {

    private BigInteger start;
    private BigInteger end;

    @Override
    public BigInteger getStart() {
        return start;
    }

    public void setStart(BigInteger start) {
        this.start = start;
    }

    @Override
    public BigInteger getEnd() {
        return end;
    }

    public void setEnd(BigInteger end) {
        this.end = end;
    }
}
