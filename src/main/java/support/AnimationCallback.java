package support;

/**
 * Told when a widget animation started with LuaWidget.setAnimationNow has ended.
 */
public interface AnimationCallback {
    /**
     * Takes no arguments: the callback learns only that the animation ended.
     */
    void onAnimationEnd();
}
