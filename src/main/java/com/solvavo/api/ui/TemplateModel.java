package com.solvavo.api.ui;

/** The model of a row template (a segment's): told when a container of the template changed, to re-render its rows. */
public interface TemplateModel {
    /**
     * Called with the container that changed, so the model can re-render its rows.
     */
    void markDirty(LuaWidget changedContainer);
}
