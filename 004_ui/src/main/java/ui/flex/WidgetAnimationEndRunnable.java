package ui.flex;

/**
 * Notifies the animation listener that the widget animation has ended.
 */
final class WidgetAnimationEndRunnable implements Runnable {
    private AnimationHost owner;

    WidgetAnimationEndRunnable(AnimationHost owner) {
        this.owner = owner;
    }

    /**
     * Expects owner.animation and its listener to be non-null when run.
     */
    public final void run() {
        owner.animation.listener.onWidgetAnimationEnd();
    }
}
