/*
 * Holds a dimension as a float value, a unit code and the raw object it came from. The
 * four-argument constructor parses that object by its type and suffix. The five-argument
 * constructor, and the overload that calls it, store the object unparsed with value 0 and unit
 * UNIT_NONE.
 */
package app.animation;

import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.JSUndefined;
import com.solvavo.vm.LuaNil;

import java.io.Serializable;

public final class DimensionValue {
    public static int UNIT_NONE    = 0;
    public static int UNIT_UPS     = 1;
    public static int UNIT_DP      = 2;
    public static int UNIT_PERCENT = 3;
    public static int UNIT_PX      = 4;

    /**
     * NaN marks that no number was parsed. It stays NaN for null-like input, for "ups", and for
     * strings the converter rejects.
     */
    float     value = Float.NaN;
    /**
     * Also takes UNIT_PX (4), which is set for strings ending in "px".
     */
    int       unit;             // None = 0; UPS = 1; DP = 2; Percent = 3
    Object    rawValue;
    float     factor;
    int       source;
    Object    extra;

    public DimensionValue(int source, Serializable val, Integer dockval) {
        this(source, val, dockval, 0f);
    }
    
    public DimensionValue(int source, Object val, Object dockval, float diff) {
        // Null, Lua nil, JS null and JS undefined all count as absent: rawValue keeps the marker
        // and value stays NaN.
        if (val == null || val == LuaNil.nil || val == JSNull.jsNull || val == JSUndefined.jsUndefined) {
            rawValue = val;
            unit = UNIT_NONE;
        }
        else {
           if(val instanceof Double){
                // A Double equal to exactly this constant leaves value at NaN but still becomes
                // rawValue.
                if(((Double)val).doubleValue() != 9.221120237041091E18)
                    value = ((Double)CommonUtil.convertValue(val, 1)).floatValue();
                rawValue = val;
                unit = UNIT_NONE;
            }
            else if(val instanceof Float){
                value = ((Float)val).floatValue();
                rawValue = val;
                unit = UNIT_NONE;
            }
            else if(val instanceof Integer){
                value = ((Integer)val).floatValue();
                rawValue = val;
                unit = UNIT_NONE;
            }
            else if(val instanceof TransformState){
                value = 0;
                rawValue = val;
                unit = UNIT_NONE;
            }
            else{
                // Any value not matched above is cast to String, so other types throw
                // ClassCastException here. Lowercasing makes the suffix checks case-insensitive,
                // so "12DP" becomes "12dp".
                String data = ((String)val).toLowerCase();
                Object fval;
                if(data.equalsIgnoreCase("UPS")){
                    rawValue = val;
                    this.unit = UNIT_UPS;
                }
                else if(data.endsWith("dp")){
                    if((fval = CommonUtil.convertValue(data.substring(0, data.length() - 2), 1)) != null){
                        value = ((Double)fval).floatValue();
                    }
                    rawValue = val;
                    this.unit = UNIT_DP;
                }
                else if(data.endsWith("%")){
                    if((fval = CommonUtil.convertValue(data.substring(0, data.length() - 1), 1)) != null){
                        value = ((Double)fval).floatValue();
                    }
                    rawValue = val;
                    this.unit = UNIT_PERCENT;
                }
                else if(data.endsWith("px")){
                    if((fval = CommonUtil.convertValue(data.substring(0, data.length() - 2), 1)) != null){
                        value = ((Double)fval).floatValue();
                    }
                    rawValue = val;
                    this.unit = UNIT_PX;
                }
                else if((fval = CommonUtil.convertValue(data, 1)) != null){
                    value = ((Double)fval).floatValue();
                    rawValue = val;
                    this.unit = UNIT_NONE;
                }
                else{
                    rawValue = val;
                    this.unit = UNIT_NONE;
                }
            }
        }
        extra = dockval;
        this.source = source;
        factor = diff;
    }

    public DimensionValue(int source, Object val, Integer dockval, boolean isFlex) {
        this(source, val, dockval, 0f, (byte)0);
    }
    
    /**
     * Stores the input without parsing. Value starts at 0 rather than NaN, and null-like markers
     * become a null rawValue.
     */
    public DimensionValue(int source, Object val, Object dockval, float diff, byte mode) {
        value = 0.0F;
        unit = 0;
        if (val == null || val == LuaNil.nil || val == JSNull.jsNull || val == JSUndefined.jsUndefined) {
            rawValue = null;
        }
        else{
            rawValue = val;    
        }
        extra = dockval;
        this.source = source;
        factor = diff;
    }
}
