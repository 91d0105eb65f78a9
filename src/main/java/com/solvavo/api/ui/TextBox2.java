package com.solvavo.api.ui;

/**
 * The text box widget model (type "TextBox2"; its view is 046 TextFieldView). Only what its
 * containers ask is here yet: whether the box follows the keyboard (the form then resizes for it).
 */
public abstract class TextBox2 extends LuaWidget {
    public abstract boolean isKeyboardTracked();
}
