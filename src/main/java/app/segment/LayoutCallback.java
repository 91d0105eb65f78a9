package app.segment;

// Told by GridLayoutManager at each layout pass, before it places items: spacing that is given in
// flex units is worked out against the manager's total space across (getOrientationTotalSpace)
// and along (getTotalSpace) the scroll axis.
public interface LayoutCallback {
    void onPreLayout(GridLayoutManager layoutManager);

    void onPostLayout(GridLayoutManager layoutManager);
}
