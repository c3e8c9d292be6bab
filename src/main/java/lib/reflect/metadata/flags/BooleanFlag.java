/*
 * Shifts the wanted bit down to position 0 and masks it. Offset 3 on flags 8 gives 1, so true; on
 * flags 4 it gives 0, so false.
 */
package lib.reflect.metadata.flags;

/**
 * One bit of a packed flags int, read at a fixed offset.
 */
public class BooleanFlag {

    private final int offset;

    public BooleanFlag(final int offset) {
        this.offset = offset;
    }

    /** Whether this flag's bit is set in flags. */
    public Boolean get(final int flags) {
        return ((flags >>> offset) & 1) != 0;
    }
}
