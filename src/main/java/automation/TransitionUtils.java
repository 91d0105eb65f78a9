package automation;

/**
 * Facts about form transition states (the transition type of a form going in or out).
 */
public final class TransitionUtils {
    private TransitionUtils() {
    }

    /**
     * Whether the transition of this state moves the previous form's view along with the new one:
     * state 14, where the incoming form pushes the previous one out. The other states only bring
     * the new form over the previous one, which goes when they end.
     */
    public static boolean animatesPreviousView(int state) {
        // Every state other than 14, unknown ones included, counts as bringing the new form over
        // the old one.
        return state == 14;
    }
}
