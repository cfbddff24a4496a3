package com.solvavo.middleware.mapper;

import com.solvavo.middleware.dataobject.Result;

/**
 * A service result as a mapper node: its params, records and datasets.
 */
class ResultNode extends AbstractRecordNode<Result> {

    /** A new, empty result. */
    ResultNode() {
        super(new Result());
    }
}
