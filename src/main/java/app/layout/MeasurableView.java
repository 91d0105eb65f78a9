package app.layout;

/**
 * A native widget view with a default size: the flex layout uses it when the widget's width or height is not
 * set. Each value is an encoded flex dimension (as the widget size defaults are).
 */
public interface MeasurableView {
    long getDefaultWidth();

    long getDefaultHeight();
}
