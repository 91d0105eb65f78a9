package app.animation;

/** One entry of CssViewAnimations' list of animations to group and play. */
final class AnimationHolder {
    /**
     * The animation this entry stands for. Its start offset decides which set it is grouped into.
     */
    AnimationSpec spec;
}
