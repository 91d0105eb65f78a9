package support;

/**
 * A widget view that can carry a blur; its padding values are either pixels or dp.
 */
public interface BlurTarget {

    /**
     * True when the padding values are pixels, false when they are dp.
     */
    boolean isPaddingInPixels();
}
