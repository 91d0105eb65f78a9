package app.animation;

import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.Map;

/**
 * voltmx.ui.createAnimation: checks a keyframe definition and returns it as the animation a
 * widget's animate() runs. The definition maps step percentages (0 to 100, as numbers or numeric
 * strings such as "0", "50", "100") to tables of the widget properties at that step.
 */
public final class AnimationBuilder {

    private AnimationBuilder() {
    }

    public static LuaTable build(LuaTable definition) {
        // An empty definition is rejected before any step is read. Every check here throws with
        // error code 900.
        if (definition.map.isEmpty()) {
            throw new LuaError("Invalid animation definition: no steps", 900);
        }
        for (Object entry : definition.map.entrySet()) {
            Map.Entry<?, ?> step = (Map.Entry<?, ?>) entry;
            // Keys 50, 50.0, "50" and " 50 " all give 50. A key that does not parse gives NaN, and
            // the range check below rejects it.
            double percent = stepPercent(step.getKey());
            if (Double.isNaN(percent) || percent < 0 || percent > 100) {
                throw new LuaError("Invalid animation step \"" + step.getKey() + "\": expected 0 to 100", 900);
            }
            if (!(step.getValue() instanceof LuaTable)) {
                throw new LuaError("Invalid animation step \"" + step.getKey() + "\": expected a table of properties", 900);
            }
        }
        // The table comes back as given. Only the checks run on it.
        return definition;
    }

    private static double stepPercent(Object key) {
        if (key instanceof Number) {
            return ((Number) key).doubleValue();
        }
        try {
            return Double.parseDouble(String.valueOf(key).trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }
}
