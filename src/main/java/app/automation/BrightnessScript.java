/*
 * Wraps a RenderScript kernel loaded from the raw resource named brightness in the application's
 * package. setBrightness writes a float into the script's global slot 0. applyBrightness runs
 * kernel slot 0 from one allocation into another. Before launching, it checks that both
 * allocations use elements compatible with U8_4 and that their shapes match.
 */
package app.automation;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;
import android.renderscript.Type;

public final class BrightnessScript extends ScriptC {
    private Element u8Element;

    public BrightnessScript(RenderScript renderScript) {
        // The resource id is found by name at run time, so the raw resource must be packaged under
        // the application's own package name.
        this(renderScript, renderScript.getApplicationContext().getResources(), renderScript.getApplicationContext().getResources().getIdentifier("brightness", "raw", renderScript.getApplicationContext().getPackageName()));
    }

    private BrightnessScript(RenderScript renderScript, Resources resources, int rawResourceId) {
        super(renderScript, resources, rawResourceId);
        Element.F32(renderScript);
        // This element is kept for the compatibility checks in applyBrightness.
        this.u8Element = Element.U8_4(renderScript);
    }

    public final synchronized void setBrightness(float brightnessMagnitude) {
        // The method is synchronized on this script object, so two setBrightness calls never
        // overlap.
        setVar(0, brightnessMagnitude);
    }

    public final void applyBrightness(Allocation source, Allocation target, Script.LaunchOptions opts) {
        if (!source.getType().getElement().isCompatible(this.u8Element)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        } else if (!target.getType().getElement().isCompatible(this.u8Element)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        } else {
            Type sourceType;
            Type destinationType;

            sourceType = source.getType();
            destinationType = target.getType();
            // Every dimension, the element count, faces and mipmaps must agree; for example, a
            // 640x480 source with a 320x240 target throws here.
            if (sourceType.getCount() != destinationType.getCount() || sourceType.getX() != destinationType.getX() || sourceType.getY() != destinationType.getY() || sourceType.getZ() != destinationType.getZ() || sourceType.hasFaces() != destinationType.hasFaces() || sourceType.hasMipmaps() != destinationType.hasMipmaps()) {
                throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
            }

            // Runs kernel slot 0 over the range given by the launch options argument.
            forEach(0, source, target, null, opts);
        }
    }
}
