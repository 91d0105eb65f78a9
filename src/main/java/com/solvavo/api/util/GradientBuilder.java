/*
 * Builds Android LinearGradient shaders for a given width and height from a stored type, color
 * list and stop positions. The two factories fix the type when the object is made, and
 * createShader turns it into start and end points. Types 2000, 3000 and 4000 get fixed vertical or
 * horizontal lines. Type 1000 gets an edge-to-edge line for right angles, or a line through the
 * center for other angles that is stretched so its ends line up with two opposite corners. An
 * unknown type or unhandled angle yields null, so callers must check the result.
 */
package com.solvavo.api.util;

import android.graphics.LinearGradient;
import android.graphics.Shader;

public final class GradientBuilder {
    private int angle = -1;
    private int[] colors;
    private int gradientType;
    private float[] positions;
    private int skewAngle = -1;

    private GradientBuilder(int type, int angle, int[] colors, float[] positions) {
        // Splits the input. For example, 450 gives angle 90 with skewAngle left at -1, while 30
        // gives angle -1 and skewAngle 30, which createShader treats as a diagonal.
        this.angle = angle % 90 == 0 ? angle % 360 : -1;
        if (this.angle == -1) {
            this.skewAngle = angle % 360;
        }
        this.colors = colors;
        this.positions = positions;
        this.gradientType = type;
    }

    public static GradientBuilder ofAngle(int angle, int[] colors, float[] positions) {
        // Type 1000 makes createShader derive the line from the angle. LinearGradient accepts null
        // positions and then spreads the colors evenly.
        return new GradientBuilder(1000, angle, colors, positions);
    }

    public static GradientBuilder ofTwoColorVertical(int startColor, int endColor) {
        // Both stops sit at 0.5, so there is no blend: startColor fills the top half and endColor
        // the bottom half, with a hard edge at mid height.
        return new GradientBuilder(2000, -1, new int[]{startColor, endColor}, new float[]{0.5f, 0.5f});
    }

    public Shader createShader(float width, float height) {
        float startX = 0.0f, startY = 0.0f, endX = 0.0f, endY = 0.0f;
        // Type 4000 ignores positions and blends only the first two colors, from the left edge to
        // the right edge along the vertical middle.
        if (this.gradientType == 4000) {
            return new LinearGradient(0.0f, height / 2.0f, width, height / 2.0f, this.colors[0], this.colors[1], Shader.TileMode.CLAMP);
        } else if (this.gradientType == 1000) {
            if (this.angle != -1) {
                // Right angles map to lines through the center, measured clockwise from up: 0 runs
                // bottom to top, 90 left to right, 180 top to bottom and 270 right to left.
                switch (this.angle) {
                    case 0:
                        return new LinearGradient(width / 2.0f, height, width / 2.0f, 0.0f, this.colors, this.positions, Shader.TileMode.CLAMP);
                    case 90:
                        return new LinearGradient(0.0f, height / 2.0f, width, height / 2.0f, this.colors, this.positions, Shader.TileMode.CLAMP);
                    case 180:
                        return new LinearGradient(width / 2.0f, 0.0f, width / 2.0f, height, this.colors, this.positions, Shader.TileMode.CLAMP);
                    case 270:
                        return new LinearGradient(width, height / 2.0f, 0.0f, height / 2.0f, this.colors, this.positions, Shader.TileMode.CLAMP);
                    default:
                        // Any other value lands here, including a negative multiple of 90 such as
                        // -90, which keeps its sign after the modulo.
                        return null;
                }
            } else if (this.skewAngle != -1) {
                // quadrant picks the 90-degree sector and angleModulus the offset inside it. For
                // 30 on a 200 by 100 area, quadrant is 0, angleModulus is 30, halfWidth is 100 and
                // halfHeight is 50.
                int quadrant = this.skewAngle / 90;
                double angleModulus = this.skewAngle % 90;
                double tangentialAngle = 0.0d;
                double perpendicularTangentialAngle = Math.toRadians(angleModulus);
                double depending90AngleTan = Math.toRadians(90.0d - angleModulus);
                float halfWidth = width / 2.0f;
                float halfHeight = height / 2.0f;
                // These are how far the line through the center crosses an edge away from that
                // edge's midpoint, using the tangent of the offset or of its complement. In the
                // example, deltaXTan is 50 × tan 30 ≈ 28.87.
                float deltaXTan = Math.abs((float) (halfHeight * Math.tan(perpendicularTangentialAngle)));
                float deltaXDepending90AngleTan = Math.abs((float) (halfWidth * Math.tan(depending90AngleTan)));
                float deltaYDepending90AngleTan = Math.abs((float) (halfHeight * Math.tan(depending90AngleTan)));
                float deltaYTan = Math.abs((float) (halfWidth * Math.tan(perpendicularTangentialAngle)));
                float nearestX = 0.0f;
                float nearestY = 0.0f;
                switch (quadrant) {
                    case 0:
                        // tangentialAngle is the diagonal's angle, measured like angleModulus;
                        // here atan2(200, 100) ≈ 63.43 degrees. A smaller offset makes the line
                        // cross the top and bottom edges, a larger one the left and right edges,
                        // and an equal one runs corner to corner.
                        tangentialAngle = Math.toDegrees(Math.atan2(width, height));
                        if (angleModulus < tangentialAngle) {
                            // In the example the line runs from (71.13, 100) to (128.87, 0).
                            startX = halfWidth - deltaXTan;
                            startY = height;
                            endX = halfWidth + deltaXTan;
                            endY = 0.0f;
                        } else if (angleModulus > tangentialAngle) {
                            startX = 0.0f;
                            startY = halfHeight + deltaXDepending90AngleTan;
                            endX = width;
                            endY = halfHeight - deltaXDepending90AngleTan;
                        } else {
                            startX = 0.0f;
                            startY = height;
                            endX = width;
                            endY = 0.0f;
                        }
                        // This is the corner the gradient heads toward, top right in this
                        // quadrant, which the projection below uses.
                        nearestX = width;
                        nearestY = 0.0f;
                        break;
                    case 1:
                        // From 90 degrees on, the offset is measured from the rightward
                        // horizontal, so the diagonal angle swaps its arguments, and the gradient
                        // heads for the bottom-right corner.
                        tangentialAngle = Math.toDegrees(Math.atan2(height, width));
                        if (angleModulus < tangentialAngle) {
                            startX = 0.0f;
                            startY = halfHeight - deltaYTan;
                            endX = width;
                            endY = halfHeight + deltaYTan;
                        } else if (angleModulus > tangentialAngle) {
                            startX = halfWidth - deltaYDepending90AngleTan;
                            startY = 0.0f;
                            endX = halfWidth + deltaYDepending90AngleTan;
                            endY = height;
                        } else {
                            startX = 0.0f;
                            startY = 0.0f;
                            endX = width;
                            endY = height;
                        }
                        nearestX = width;
                        nearestY = height;
                        break;
                    case 2:
                        // Mirror of quadrant 0 with start and end on opposite sides, heading for
                        // the bottom-left corner.
                        tangentialAngle = Math.toDegrees(Math.atan2(width, height));
                        if (angleModulus < tangentialAngle) {
                            startX = halfWidth + deltaXTan;
                            startY = 0.0f;
                            endX = halfWidth - deltaXTan;
                            endY = height;
                        } else if (angleModulus > tangentialAngle) {
                            startX = width;
                            startY = halfHeight - deltaXDepending90AngleTan;
                            endX = 0.0f;
                            endY = halfHeight + deltaXDepending90AngleTan;
                        } else {
                            startX = width;
                            startY = 0.0f;
                            endX = 0.0f;
                            endY = height;
                        }
                        nearestX = 0.0f;
                        nearestY = height;
                        break;
                    case 3:
                        // Mirror of quadrant 1, heading for the top-left corner.
                        tangentialAngle = Math.toDegrees(Math.atan2(height, width));
                        if (angleModulus < tangentialAngle) {
                            startX = width;
                            startY = halfHeight + deltaYTan;
                            endX = 0.0f;
                            endY = halfHeight - deltaYTan;
                        } else if (angleModulus > tangentialAngle) {
                            startX = halfWidth + deltaYDepending90AngleTan;
                            startY = height;
                            endX = halfWidth - deltaYDepending90AngleTan;
                            endY = 0.0f;
                        } else {
                            startX = width;
                            startY = height;
                            endX = 0.0f;
                            endY = 0.0f;
                        }
                        nearestX = 0.0f;
                        nearestY = 0.0f;
                        break;
                }
                // A corner-to-corner line already ends at a corner, so only the other cases are
                // stretched.
                if (angleModulus != tangentialAngle) {
                    // Move the end point to the foot of the perpendicular from the nearest corner
                    // and shift the start point outwards by the same distances
                    float slope = (endY - startY) / (endX - startX);
                    // Worked with the example: slope ≈ -1.732, tempEndX = (3 × 128.87 + 200 + 0) /
                    // 4 ≈ 146.65 and tempEndY ≈ -30.8, so the end moves past the top edge.
                    float tempEndX = (((slope * slope) * endX) + nearestX + ((nearestY - endY) * slope)) / ((slope * slope) + 1.0f);
                    float tempEndY = ((tempEndX - endX) * slope) + endY;
                    float deltaX = Math.abs(tempEndX - endX);
                    float deltaY = Math.abs(tempEndY - endY);
                    endX = tempEndX;
                    endY = tempEndY;
                    // The start moves away from the center by the same amounts, keeping it
                    // symmetric to the end so it lines up with the opposite corner. In the example
                    // it goes from (71.13, 100) to about (53.35, 130.8).
                    switch (quadrant) {
                        case 0:
                            startX -= deltaX;
                            startY += deltaY;
                            break;
                        case 1:
                            startX -= deltaX;
                            startY -= deltaY;
                            break;
                        case 2:
                            startX += deltaX;
                            startY -= deltaY;
                            break;
                        case 3:
                            startX += deltaX;
                            startY += deltaY;
                            break;
                    }
                }
                return new LinearGradient(startX, startY, endX, endY, this.colors, this.positions, Shader.TileMode.CLAMP);
            } else {
                // Reached only when the constructor left skewAngle at -1, which happens for an
                // input that reduces to -1, such as -1 itself.
                return null;
            }
        } else if (this.gradientType == 2000) {
            // Same top-to-bottom line as angle 180; ofTwoColorVertical produces this type.
            return new LinearGradient(width / 2.0f, 0.0f, width / 2.0f, height, this.colors, this.positions, Shader.TileMode.CLAMP);
        } else if (this.gradientType == 3000) {
            // Left-to-right line like angle 90, using the stored positions.
            return new LinearGradient(0.0f, height / 2.0f, width, height / 2.0f, this.colors, this.positions, Shader.TileMode.CLAMP);
        } else {
            return null;
        }
    }
}
