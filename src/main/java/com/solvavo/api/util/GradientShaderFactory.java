package com.solvavo.api.util;

import android.graphics.LinearGradient;
import android.graphics.Shader;

/**
 * Helper class to create a gradient Shader. A shader factory object can be
 * prepared using either of the from methods - GradientShaderFactory.ofVertical()
 * or GradientShaderFactory.ofAngle(). Using either of the from methods, a
 * shader can be built by invoking factory.createShader()
 * 
 * For example : ofAngle(30, new int[]{0xFFFF0000, 0xFF00FF00}, new
 * float[]{0.2f, 0.8f}) ofVertical(0xFFFF0000, 0xFF00FF00)
 */
public final class GradientShaderFactory {

	/**
	 * Internal type tags; only the angle and vertical kinds have public factory methods.
	 */
	private static final int KGRADIENT_BY_ANGLE = 1000;
	private static final int KGRADIENT_VERTICAL = 2000;
	private static final int KGRADIENT_HORIZONTAL = 3000;
	private static final int KGRADIENT_ANGLE_MULTIPLE_90 = 4000;

	private int[] colors;
	private float[] positions;
	private int shaderType;
	private int rightAngle = -1;
	private int diagonalAngle = -1;

	/**
	 * Private constructor
	 * 
	 * @param type
	 * @param angle
	 * @param colors
	 * @param positions
	 */
	private GradientShaderFactory(int type, int angle, int[] colors,
			float[] positions) {
		// Multiples of 90 are normalised into the right-angle switch, e.g. 450 becomes 90, while
		// other angles go to the diagonal path, e.g. 405 becomes 45. A negative multiple such as
		// -90 keeps its sign and reaches the default case, which returns null.
		this.rightAngle = (angle % 90 == 0) ? (angle % 360) : -1;
		if (this.rightAngle == -1) {
			this.diagonalAngle = angle % 360;
		}
		this.colors = colors;
		this.positions = positions;
		this.shaderType = type;
	}

	/**
	 * Returns a Factory class for a gradient at the given angle
	 * 
	 * @param angle
	 *            - gradient angle in degrees
	 * @param colors
	 *            - gradient colors
	 * @param positions
	 *            - relative positions of the colors
	 * @return
	 */
	public static GradientShaderFactory ofAngle(int angle, int[] colors,
			float[] positions) {
		return new GradientShaderFactory(KGRADIENT_BY_ANGLE, angle, colors,
				positions);
	}

	/**
	 * Returns a Factory class for vertical gradient (top to bottom)
	 * 
	 * @param startColor
	 *            - top color
	 * @param endColor
	 *            - bottom color
	 * @return
	 */
	public static GradientShaderFactory ofVertical(int startColor, int endColor) {
		// Stops at 0 and 1, so the colours blend evenly from top to bottom.
		return new GradientShaderFactory(KGRADIENT_VERTICAL, -1, new int[] {
				startColor, endColor }, new float[] { 0f, 1f });
	}

	/***
	 * Creates gradient shader with given angle and color intervals
	 * 
	 * @param width
	 *            - width of the view
	 * @param height
	 *            - height of the view
	 * @return the gradient shader created with the above params
	 */
	public Shader createShader(float width, float height) {
		switch (shaderType) {
		case KGRADIENT_VERTICAL:
			return new LinearGradient(width / 2, 0, width / 2, height,
					colors, positions, Shader.TileMode.CLAMP);
		case KGRADIENT_HORIZONTAL:
			return new LinearGradient(0, height / 2, width, height / 2,
					colors, positions, Shader.TileMode.CLAMP);
		case KGRADIENT_BY_ANGLE:
			if (this.rightAngle != -1) {
				switch (this.rightAngle) {
				// Angle 0 runs from the bottom upward, 90 from left to right, 180 from top to
				// bottom, and 270 from right to left.
				case 0: {
					return new LinearGradient(width / 2, height, width / 2, 0,
							colors, positions, Shader.TileMode.CLAMP);
				}
				case 90: {
					return new LinearGradient(0, height / 2, width, height / 2,
							colors, positions, Shader.TileMode.CLAMP);
				}
				case 180: {
					return new LinearGradient(width / 2, 0, width / 2, height,
							colors, positions, Shader.TileMode.CLAMP);
				}
				case 270: {
					return new LinearGradient(width, height / 2, 0, height / 2,
							colors, positions, Shader.TileMode.CLAMP);
				}
				default:
					return null;
				}
			} else if (this.diagonalAngle != -1) {
				// Splits the angle into a quadrant and an offset within it, e.g. 135 gives
				// quadrant 1 and a rotation of 45.
				int quandrantNo = this.diagonalAngle / 90;
				float startX = 0.0f, startY = 0.0f, endX = 0.0f, endY = 0.0f;
				double rotAngle = (this.diagonalAngle % 90);
				double switchAngle = 0d;
				double referenceAngle = Math.toRadians(rotAngle);
				double complementaryAngle = Math.toRadians(90 - rotAngle);
				// Half sizes, because the gradient line passes through the view centre.
				float paddedHeight = height / 2;
				float paddedWidth = width / 2;

				float factor1 = Math.abs((float) (paddedHeight * Math
						.tan(referenceAngle)));
				float factor2 = Math.abs((float) (paddedWidth * Math
						.tan(complementaryAngle)));
				float factor3 = Math.abs((float) (paddedHeight * Math
						.tan(complementaryAngle)));
				float factor4 = Math.abs((float) (paddedWidth * Math
						.tan(referenceAngle)));

				float orphanPointX1 = 0.0f;
				float orphanPointY1 = 0.0f;
				switch (quandrantNo) {
				case 0: {
					// This is the angle at which the gradient line reaches a corner exactly, e.g.
					// 45 for a square view. Below it the line crosses the top and bottom edges;
					// above it the line crosses the sides.
					switchAngle = Math.toDegrees(Math.atan2(width, height));
					if (rotAngle < switchAngle) {
						startX = paddedWidth - factor1;
						startY = height;
						endX = paddedWidth + factor1;
						endY = 0;
					} else if (rotAngle > switchAngle) {
						startX = 0f;
						startY = paddedHeight + factor2;
						endX = width;
						endY = paddedHeight - factor2;
					} else {
						startX = 0f;
						startY = height;
						endX = width;
						endY = 0f;
					}
					// The corner the edge-to-edge line does not reach. The gradient end is moved
					// level with it so the colours cover the whole view.
					orphanPointX1 = width;
					orphanPointY1 = 0f;
					break;
				}
				case 1: {
					switchAngle = Math.toDegrees(Math.atan2(height, width));
					if (rotAngle < switchAngle) {
						startX = 0;
						startY = paddedHeight - factor4;
						endX = width;
						endY = paddedHeight + factor4;
					} else if (rotAngle > switchAngle) {
						startX = paddedWidth - factor3;
						startY = 0f;
						endX = paddedWidth + factor3;
						endY = height;
					} else {
						startX = 0f;
						startY = 0f;
						endX = width;
						endY = height;
					}
					orphanPointX1 = width;
					orphanPointY1 = height;
					break;
				}
				case 2: {
					switchAngle = Math.toDegrees(Math.atan2(width, height));
					if (rotAngle < switchAngle) {
						startX = paddedWidth + factor1;
						startY = 0f;
						endX = paddedWidth - factor1;
						endY = height;
					} else if (rotAngle > switchAngle) {
						startX = width;
						startY = paddedHeight - factor2;
						endX = 0f;
						endY = paddedHeight + factor2;
					} else {
						startX = width;
						startY = 0f;
						endX = 0f;
						endY = height;
					}
					orphanPointX1 = 0f;
					orphanPointY1 = height;
					break;
				}
				case 3: {
					switchAngle = Math.toDegrees(Math.atan2(height, width));
					if (rotAngle < switchAngle) {
						startX = width;
						startY = paddedHeight + factor4;
						endX = 0f;
						endY = paddedHeight - factor4;
					} else if (rotAngle > switchAngle) {
						startX = paddedWidth + factor3;
						startY = height;
						endX = paddedWidth - factor3;
						endY = 0f;
					} else {
						startX = width;
						startY = height;
						endX = 0f;
						endY = 0f;
					}
					orphanPointX1 = 0f;
					orphanPointY1 = 0f;
					break;
				}
				}
				// When the line already runs corner to corner, no extension is needed.
				if (rotAngle != switchAngle) {
					// Foot of the perpendicular from (orphanPointX1,
					// orphanPointY1) onto the line through the start and end points
					float slope = (endY - startY) / (endX - startX);

					float intersectionX = (slope * slope * endX + orphanPointX1
							+ slope * (orphanPointY1 - endY))
							/ ((slope * slope) + 1);
					float intersectionY = slope * (intersectionX - endX) + endY;
					float deltaIntersectionX = Math.abs(intersectionX - endX);
					float deltaIntersectionY = Math.abs(intersectionY - endY);
					endX = intersectionX;
					endY = intersectionY;
					// The start is pushed out by the same amount in the opposite direction, so the
					// gradient stays centred on the view.
					switch (quandrantNo) {
					case 0:
						startX += -deltaIntersectionX;
						startY += deltaIntersectionY;
						break;
					case 1:
						startX += -deltaIntersectionX;
						startY += -deltaIntersectionY;
						break;
					case 2:
						startX += deltaIntersectionX;
						startY += -deltaIntersectionY;
						break;
					case 3:
						startX += deltaIntersectionX;
						startY += deltaIntersectionY;
						break;
					}
				}

				return new LinearGradient(startX, startY, endX, endY, colors,
						positions, Shader.TileMode.CLAMP);
			}
			return null;
		case KGRADIENT_ANGLE_MULTIPLE_90: {
			return new LinearGradient(0, height / 2, width, height / 2,
					colors[0], colors[1], Shader.TileMode.CLAMP);
		}
		}
		return null;
	}
}
