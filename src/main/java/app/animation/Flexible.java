package app.animation;

/** A view whose unset height the flex layout takes from its content when it is expandable. */
public interface Flexible {
    /**
     * Only consulted while the height is unset; a set height always wins.
     */
    boolean isExpandable();
}
