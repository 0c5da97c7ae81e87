package app.ui;

import support.ListEntry;

import java.util.function.ToLongFunction;

public final class PriorityKeyFunction implements ToLongFunction {
    @Override
    public final long applyAsLong(Object obj) {
        ListEntry listEntry = (ListEntry) obj;
        return listEntry.details() != null ? listEntry.details().sortKey : Long.MAX_VALUE;
    }
}
