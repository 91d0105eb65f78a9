/*
 * Describes one table column: a name used as the key for cell texts and styles, header text,
 * weight, gravity, a non-zero type, and an optional select listener that makes the header
 * clickable.
 */
package com.solvavo.api.ui;

public final class ColumnInfo {

    private int weight;
    private int gravity;
    String name;
    String text;
    int type;
    ColumnSelectListener selectListener;

    public ColumnInfo(final DataGrid factory, final int type) {
        // Zero is rejected; GridSection treats 1 as a text column and any other value as an image
        // column.
        if (type == 0) {
            throw new RuntimeException("ColumnInfo type can not be empty");
        }
        this.type = type;
    }

    public final void setName(final String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    public final void setWeight(final int weight) {
        this.weight = weight;
    }

    public final int getWeight() {
        return weight;
    }

    public final void setText(final String text) {
        this.text = text;
    }

    public final void setGravity(final int gravity) {
        this.gravity = gravity;
    }

    public final int getGravity() {
        return gravity;
    }
}
