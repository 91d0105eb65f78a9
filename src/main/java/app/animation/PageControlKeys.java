package app.animation;

import com.solvavo.api.ui.LuaWidget;

/** Base of the missing widget model (only its script property names so far; the common ones are LuaWidget's): page (segment) widget. */
public abstract class PageControlKeys extends LuaWidget {
    /**
     * The values are the property names scripts use. Renaming a value breaks scripts that read
     * that property, while renaming a constant only affects Java code.
     */
    public static final String editModeKey = "editMode";
    public static final String focusSkinKey = "focusSkin";
    public static final String headerSkinKey = "headerSkin";
    public static final String needPageIndicatorKey = "needPageIndicator";
    public static final String normalSkinKey = "normalSkin";
    public static final String pageOffDotImageKey = "pageOffDotImage";
    public static final String pageOnDotImageKey = "pageOnDotImage";
    public static final String retainSelectionKey = "retainSelection";
    public static final String selectionBehaviorKey = "selectionBehavior";
    public static final String separatorColorKey = "separatorColor";
    public static final String separatorRequiredKey = "separatorRequired";
    public static final String separatorThicknessKey = "separatorThickness";
    public static final String showHeaderKey = "showHeader";
    public static final String viewTypeKey = "viewType";
}
