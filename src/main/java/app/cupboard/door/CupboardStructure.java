package app.cupboard.door;

import app.visualization.furniture.layouts.ColumnLayout;
import app.visualization.furniture.layouts.FourShelfLayout;
import app.visualization.furniture.layouts.HalfShelfLayout;
import app.visualization.furniture.layouts.MezzoBuilder;
import app.visualization.furniture.layouts.MirroredHalfShelfLayout;
import app.visualization.furniture.layouts.PianoBuilder;
import app.visualization.furniture.layouts.PleinBuilder;
import app.visualization.furniture.layouts.ShelfLayout;
import app.visualization.furniture.layouts.SideLayout;
import app.visualization.furniture.layouts.TempoBuilder;
import app.visualization.furniture.layouts.ThreeShelfLayout;

/**
 * Enumeration of all of the strutures can be attributed to a doors of cupboard
 * @see {@link CupboardDoor}
 */
public enum CupboardStructure {
    /**
     * Declaration order is the search order of getStructureByName; every constant owns one builder
     * shared by all doors of that structure.
     */
    STRUCT_PLEIN    (new PleinBuilder()),
    STRUCT_2H       (new ThreeShelfLayout()),
    STRUCT_3H       (new FourShelfLayout()),
    STRUCT_TEMPO    (new TempoBuilder()),
    STRUCT_PIANO    (new PianoBuilder()),
    STRUCT_MEZZO    (new MezzoBuilder()),
    STRUCT_ATELIER  (new ShelfLayout()),
    STRUCT_ATELIER_2(new ColumnLayout()),
    STRUCT_MELI     (new HalfShelfLayout()),
    STRUCT_MELO     (new MirroredHalfShelfLayout()),
    STRUCT_MEDIO    (new SideLayout());

    public final DoorBuilder builder;

    /**
     * A Cupboard structure
     * @param builder The builder used to contruct this door
     */
    CupboardStructure(DoorBuilder builder) {
        this.builder = builder;
    }


    /**
     * Returns in to type of the structure door
     * @param name the name in the name of the sturucture
     * @return the corresponding {@link CupboardStructure} which corresponding to this name
     * @throws StructureException if no structure has this name
     */
    public static CupboardStructure getStructureByName(String name) {
        // Matching ignores case only by upper-casing the input, so names must otherwise match the
        // constant exactly; a null name throws NullPointerException.
        for (CupboardStructure struct : CupboardStructure.values()) {
            if (name.toUpperCase().equals(struct.name())) {
                return struct;
            }
        }
        // Unknown names are not mapped to a default; the caller gets this unchecked exception.
        throw new StructureException(new StringBuilder("The structure ").append(name.toUpperCase()).append(" is not available on this version").toString());
    }

    /**
     * @return the builder of this Door
     */
    public DoorBuilder getBuilder() {
        return builder;
    }

    /**
     * Structure exception is thrown when a structure name is not available
     */
    public static class StructureException extends RuntimeException {

        /**
         * A Structure exception
         * @param message an info message
         */
        public StructureException(String message) {
            super(message);
        }
    }
    
}
