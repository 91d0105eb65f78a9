/*
 * Plain holder of twelve long layout values; FlexWrapLayout writes resolved pixel positions into
 * its offset and center fields after layout.
 */
package app.automation;

/**
 * Flex record: copy of the layout property values (widthSpec, heightSpec,
 * leftOffset, minWidth, etc.).
 */
public final class FlexRecord
{

    public long widthSpec;

    public long heightSpec;

    /**
     * Offsets and centers may hold either the unset marker checked by the layout code or a plain
     * pixel value written back after layout.
     */
    public long leftOffset;

    public long rightOffset;

    public long topOffset;

    public long bottomOffset;

    public long minWidth;

    public long minHeight;

    public long maxWidth;

    public long maxHeight;

    public long centerX;

    public long centerY;

    public FlexRecord()
    {
    }

    /**
     * Copies every primitive field, so later changes to either record do not affect the other.
     */
    public FlexRecord(final FlexRecord source)
    {
        this.widthSpec = source.widthSpec;
        this.heightSpec = source.heightSpec;
        this.leftOffset = source.leftOffset;
        this.rightOffset = source.rightOffset;
        this.topOffset = source.topOffset;
        this.bottomOffset = source.bottomOffset;
        this.minWidth = source.minWidth;
        this.minHeight = source.minHeight;
        this.maxWidth = source.maxWidth;
        this.maxHeight = source.maxHeight;
        this.centerX = source.centerX;
        this.centerY = source.centerY;
    }
}
