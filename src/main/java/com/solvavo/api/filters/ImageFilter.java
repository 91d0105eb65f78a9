/*
 * Exposes image filtering to the script runtime. applyFilter reads a filter number and its
 * parameters from a script table, checks them, runs the matching pixel operation and keeps the
 * output in resultBitmap. toJsImage then wraps that stored bitmap as a new script image object,
 * and clear drops it. Parameter errors are raised as LuaError: code 100 for a missing value and
 * 101 for a wrong type or out-of-range value, except that too few vector entries also gives 100.
 * Every blend mode goes through one helper that pairs the input image with a required background
 * image.
 */
package com.solvavo.api.filters;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;

import com.google.android.renderscript.Range2d;
import com.google.android.renderscript.Toolkit;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import app.animation.KonyImage;

public final class ImageFilter extends KonyJSObject {
    /**
     * Output of the last successful applyFilter call. It is null before any call, after clear, and
     * after a call that threw, because applyFilter resets it first.
     */
    private Bitmap resultBitmap;

    public ImageFilter(long konyJSObjAddr) {
        super.jsObjectId = konyJSObjAddr;
    }

    /**
     * Checks run in this order: filterName, then inputImage, then the case's own parameters. The
     * first failure throws and leaves resultBitmap null.
     */
    public final void applyFilter(Hashtable table) {
        // Reset first so that a call that throws leaves no stale result from an earlier filter for
        // toJsImage to return.
        this.resultBitmap = null;
        Object object = table.get("filterName");
        if ((object = CommonUtil.convertValue(object, 1)) == null) {
            throw new LuaError(102, "Error", "Invalid filter name");
        }
        Bitmap filtered;
        // Fractional filter numbers are truncated, so 1002.9 selects the 1002 case.
        int n = ((Double) object).intValue();
        // The input image is fetched before the switch, so a missing or invalid inputImage is
        // reported even when the filter number is unknown.
        Bitmap inputBitmap = ImageFilter.requireBitmap(table, "inputImage");
        switch (n) {
            default: {
                throw new LuaError(102, "Error", "Invalid filter name");
            }
            case 1003: {
                Object value = table.get("inputRadius");
                // A nil script value counts as absent, the same as a missing key.
                if (value != null && value != LuaNil.nil) {
                    Double radiusValue = (Double) CommonUtil.convertValue(value, 1);
                    if (radiusValue != null) {
                        int radius = radiusValue.intValue();
                        // Only 1 and 2 are accepted after truncation: 2.7 becomes 2 and passes,
                        // while 0.9 becomes 0 and is rejected.
                        if (radius == 1 || radius == 2) {
                            filtered = FilterKernels.sharpen(inputBitmap, radius);
                        } else {
                            throw new LuaError(101, "Error", "Parameter inputRadius out of range. Valid values are 1 or 2");
                        }
                    } else {
                        throw new LuaError(101, "Error", "Invalid parameter inputRadius");
                    }
                } else {
                    throw new LuaError(100, "Error", "Parameter inputRadius required");
                }
                break;
            }
            case 1002: {
                Object value = table.get("inputRadius");
                if (value != null && value != LuaNil.nil) {
                    Double radiusValue = (Double) CommonUtil.convertValue(value, 1);
                    if (radiusValue != null) {
                        int radius = radiusValue.intValue();
                        // Because of truncation, 25.9 becomes 25 and is accepted, while 0.5
                        // becomes 0 and fails the lower bound.
                        if (radius > 0 && radius <= 25) {
                            filtered = Toolkit.INSTANCE.blur(inputBitmap, radius);
                        } else {
                            throw new LuaError(101, "Error", "Parameter inputRadius out of range. Supported range 0 < inputRadius <= 25");
                        }
                    } else {
                        throw new LuaError(101, "Error", "Invalid parameter inputRadius");
                    }
                } else {
                    throw new LuaError(100, "Error", "Parameter inputRadius required");
                }
                break;
            }
            case 1001: {
                Object value = table.get("inputRadius");
                if (value != null && value != LuaNil.nil) {
                    Double radiusValue = (Double) CommonUtil.convertValue(value, 1);
                    if (radiusValue != null) {
                        int radius = radiusValue.intValue();
                        // The radius must lie in 0 < radius <= 25 after truncation. The range passed
                        // covers the whole bitmap, from 0 to width and from 0 to height.
                        if (radius > 0 && radius <= 25) {
                            filtered = Toolkit.INSTANCE.blur(inputBitmap, radius,
                                    new Range2d(0, inputBitmap.getWidth(), 0, inputBitmap.getHeight()));
                        } else {
                            throw new LuaError(101, "Error", "Parameter inputRadius out of range. Supported range 0 < inputRadius <= 25");
                        }
                    } else {
                        throw new LuaError(101, "Error", "Invalid value for parameter inputRadius");
                    }
                } else {
                    throw new LuaError(100, "Error", "Parameter inputRadius required");
                }
                break;
            }
            case 1000: {
                Object value = table.get("inputBrightness");
                if (value != null && value != LuaNil.nil) {
                    Double brightness = (Double) CommonUtil.convertValue(value, 1);
                    if (brightness != null) {
                        // The factor is a multiplier, not an offset. 1.0 leaves pixels unchanged,
                        // 0.5 halves each channel, and 0 gives black with the original alpha.
                        float f = brightness.floatValue();
                        int width = inputBitmap.getWidth();
                        int height = inputBitmap.getHeight();
                        int[] pixels = new int[width * height];
                        inputBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                        // The output copies the input's size and config. Pixels are read into one
                        // array, changed in place, then written back with a single setPixels call.
                        Bitmap output = Bitmap.createBitmap(width, height, inputBitmap.getConfig());
                        // Scale each colour channel by the factor, clamped to 0..255; alpha is kept
                        for (int i = 0; i < pixels.length; ++i) {
                            int pixel = pixels[i];
                            int alpha = Color.alpha(pixel);
                            int red = Color.red(pixel);
                            int green = Color.green(pixel);
                            int blue = Color.blue(pixel);
                            // Clamping keeps results in range: red 200 with factor 1.5 gives 300,
                            // which is stored as 255, and a negative factor drives every colour
                            // channel to 0.
                            pixels[i] = Color.argb(alpha, Math.max(0, Math.min(255, (int) (red * f))),
                                    Math.max(0, Math.min(255, (int) (green * f))),
                                    Math.max(0, Math.min(255, (int) (blue * f))));
                        }
                        output.setPixels(pixels, 0, width, 0, 0, width, height);
                        filtered = output;
                    } else {
                        // Reached when the value is present but cannot be converted to a number.
                        throw new LuaError(101, "Error", "Invalid value for parameter inputBrightness");
                    }
                } else {
                    throw new LuaError(100, "Error", "Parameter inputBrightness required");
                }
                break;
            }
            case 1004: {
                Object value = table.get("inputRadius");
                if (value != null && value != LuaNil.nil) {
                    Double radiusValue = (Double) CommonUtil.convertValue(value, 1);
                    if (radiusValue != null) {
                        int radius = radiusValue.intValue();
                        // Uses the same validation as the sharpen case, so only 1 or 2 is passed
                        // on to edge detection.
                        if (radius == 1 || radius == 2) {
                            filtered = FilterKernels.detectEdges(inputBitmap, radius);
                        } else {
                            throw new LuaError(101, "Error", "Parameter inputRadius out of range. Valid values are 1 or 2");
                        }
                    } else {
                        throw new LuaError(101, "Error", "Invalid parameter inputRadius");
                    }
                } else {
                    throw new LuaError(100, "Error", "Parameter inputRadius required");
                }
                break;
            }
            case 1005: {
                Object value = table.get("inputRadius");
                if (value != null && value != LuaNil.nil) {
                    Double radiusValue = (Double) CommonUtil.convertValue(value, 1);
                    if (radiusValue != null) {
                        int radius = radiusValue.intValue();
                        if (radius == 1 || radius == 2) {
                            filtered = FilterKernels.emboss(inputBitmap, radius);
                        } else {
                            throw new LuaError(101, "Error", "Parameter inputRadius out of range. Valid values are 1 or 2");
                        }
                    } else {
                        throw new LuaError(101, "Error", "Invalid value for parameter inputRadius");
                    }
                } else {
                    throw new LuaError(100, "Error", "Parameter inputRadius required");
                }
                break;
            }
            case 1006: {
                // All five vectors are required, and each must hold at least four numbers; only
                // the first four of each are used.
                float[] redVector = ImageFilter.requireFloatVector(table, "inputRVector");
                float[] greenVector = ImageFilter.requireFloatVector(table, "inputGVector");
                float[] blueVector = ImageFilter.requireFloatVector(table, "inputBVector");
                float[] alphaVector = ImageFilter.requireFloatVector(table, "inputAVector");
                float[] biasVector = ImageFilter.requireFloatVector(table, "inputBiasVector");
                filtered = FilterKernels.applyColorMatrix(inputBitmap, redVector, greenVector, blueVector, alphaVector, biasVector);
                break;
            }
            case 1021: {
                // The red, green and blue vectors are identical, each weighting the first three
                // components by 0.5. The alpha vector keeps only the fourth component, and the
                // bias is zero.
                filtered = FilterKernels.applyColorMatrix(inputBitmap, new float[]{0.5f, 0.5f, 0.5f, 0.0f},
                        new float[]{0.5f, 0.5f, 0.5f, 0.0f}, new float[]{0.5f, 0.5f, 0.5f, 0.0f},
                        new float[]{0.0f, 0.0f, 0.0f, 1.0f}, new float[]{0.0f, 0.0f, 0.0f, 0.0f});
                break;
            }
            case 1014: {
                filtered = this.applyBlendMode(inputBitmap, table, PorterDuff.Mode.OVERLAY);
                break;
            }
            case 1009: {
                filtered = this.applyBlendMode(inputBitmap, table, PorterDuff.Mode.ADD);
                break;
            }
            case 1008: {
                // Inverts the colour channels and keeps alpha
                filtered = FilterKernels.applyColorMatrix(inputBitmap, new float[]{-1.0f, 0.0f, 0.0f, 0.0f},
                        new float[]{0.0f, -1.0f, 0.0f, 0.0f}, new float[]{0.0f, 0.0f, -1.0f, 0.0f},
                        new float[]{0.0f, 0.0f, 0.0f, 1.0f}, new float[]{255.0f, 255.0f, 255.0f, 0.0f});
                break;
            }
            case 1007: {
                // Both bounds are four-element vectors, read the same way as the colour matrix
                // inputs.
                float[] minComponents = ImageFilter.requireFloatVector(table, "inputMinComponents");
                float[] maxComponents = ImageFilter.requireFloatVector(table, "inputMaxComponents");
                filtered = ChannelFilters.clamp(inputBitmap, minComponents, maxComponents);
                break;
            }
            case 1016: {
                filtered = this.applyBlendMode(inputBitmap, table, PorterDuff.Mode.SRC_ATOP);
                break;
            }
            case 1017: {
                filtered = this.applyBlendMode(inputBitmap, table, PorterDuff.Mode.SRC_IN);
                break;
            }
            case 1013: {
                filtered = this.applyBlendMode(inputBitmap, table, PorterDuff.Mode.MULTIPLY);
                break;
            }
            case 1012: {
                filtered = this.applyBlendMode(inputBitmap, table, PorterDuff.Mode.LIGHTEN);
                break;
            }
            case 1020: {
                filtered = this.applyBlendMode(inputBitmap, table, PorterDuff.Mode.XOR);
                break;
            }
            case 1011: {
                filtered = this.applyBlendMode(inputBitmap, table, PorterDuff.Mode.DARKEN);
                break;
            }
            case 1010: {
                filtered = this.applyBlendMode(inputBitmap, table, PorterDuff.Mode.CLEAR);
                break;
            }
            case 1019: {
                filtered = this.applyBlendMode(inputBitmap, table, PorterDuff.Mode.SRC_OVER);
                break;
            }
            case 1018: {
                filtered = this.applyBlendMode(inputBitmap, table, PorterDuff.Mode.SRC_OUT);
                break;
            }
            case 1015: {
                filtered = this.applyBlendMode(inputBitmap, table, PorterDuff.Mode.SCREEN);
                break;
            }
        }
        // Every case either assigns filtered or throws, so this check only guards against a filter
        // routine returning null.
        if (filtered != null) {
            this.resultBitmap = filtered;
        }
    }

    /**
     * Looks up a required image parameter by key. An absent or nil value gives error 100, a value
     * that is not a KonyImage gives 101, and an image without a bitmap also gives 101.
     */
    private static Bitmap requireBitmap(Map map, String string) {
        Object object = map.get(string);
        if (object == null || object == LuaNil.nil) {
            throw new LuaError(100, "Error", new StringBuilder("Parameter ").append(string).append(" required").toString());
        }
        if (!(object instanceof KonyImage)) {
            throw new LuaError(101, "Error", new StringBuilder("Invalid type of value for parameter ").append(string).toString());
        }
        Bitmap bitmap = ((KonyImage) object).getBitmap();
        if (bitmap == null) {
            throw new LuaError(101, "Error", new StringBuilder("Invalid parameter ").append(string).toString());
        }
        return bitmap;
    }

    public final void clear() {
        this.resultBitmap = null;
    }

    /**
     * Creates a new script image object from the stored bitmap on every call, and returns null
     * when no result is held.
     */
    public final KonyImage toJsImage() {
        if (this.resultBitmap != null) {
            Object[] arguments = new Object[]{this.resultBitmap};
            return (KonyImage) KonyJSVM.createJSObject("voltmx.image.Image", arguments);
        }
        return null;
    }

    /**
     * Reads the first four entries of a script table's list part as floats. Extra entries are
     * ignored, and fewer than four raise error 100. Each entry is converted to a Double before
     * being narrowed to float.
     */
    private static float[] requireFloatVector(Map map, String name) {
        Object object = map.get(name);
        if (object == null || object == LuaNil.nil) {
            throw new LuaError(100, "Error", new StringBuilder("Parameter ").append(name).append(" required").toString());
        }
        if (!(object instanceof LuaTable)) throw new LuaError(101, "Error", "Invalid value for paramter " + name);
        Vector list = ((LuaTable) object).list;
        if (list.size() < 4) throw new LuaError(100, "Error", "Insufficient values for parameter " + name);
        float[] values = new float[4];
        int n = 0;
        while (n < 4) {
            values[n] = ((Double) CommonUtil.convertValue(list.get(n), 1)).floatValue();
            ++n;
        }
        return values;
    }

    /**
     * The required background image is passed to blend first and the filter's input image second.
     */
    private Bitmap applyBlendMode(Bitmap bitmap, Map map, PorterDuff.Mode mode) {
        Bitmap background = ImageFilter.requireBitmap(map, "inputBackgroundImage");
        return FilterKernels.blend(background, bitmap, mode);
    }
}
