package app.automation;

/**
 * Flex bounds: position and margins of a single layout element.
 * Stores X, Y, leftMargin, topMargin, rightMargin, bottomMargin,
 * width, height.
 */
public final class FlexBounds
{

    public int x;

    public int y;

    public int leftMargin;

    public int topMargin;

    public int rightMargin;

    public int bottomMargin;

    /**
     * Width and height exclude margins. FlexWrapLayout adds the margins separately when stacking
     * children.
     */
    public int width;

    public int height;

    public FlexBounds()
    {
    }

    /**
     * Copies all eight int fields, so later changes to either object leave the other unchanged.
     */
    public FlexBounds(final FlexBounds source)
    {
        this.x = source.x;
        this.y = source.y;
        this.leftMargin = source.leftMargin;
        this.topMargin = source.topMargin;
        this.rightMargin = source.rightMargin;
        this.bottomMargin = source.bottomMargin;
        this.width = source.width;
        this.height = source.height;
    }
}
