package com.solvovex.data.mixedlayers;

/**
 * A layer's placement on the target, parsed from its "x,y,z" position, rotation and scale strings.
 * Missing or unreadable values keep the identity (position and rotation 0, scale 1).
 */
public class TransformationParams {
    private final float[] position;
    private final float[] rotation;
    private final float[] scale;

    public TransformationParams(String position, String rotation, String scale) {
        this.position = parse(position, 0);
        this.rotation = parse(rotation, 0);
        this.scale = parse(scale, 1);
    }

    private static float[] parse(String xyz, float identity) {
        float[] v = {identity, identity, identity};
        String[] parts = xyz == null ? new String[0] : xyz.split(",");
        for (int i = 0; i < Math.min(3, parts.length); i++) {
            try {
                v[i] = Float.parseFloat(parts[i].trim());
            } catch (NumberFormatException e) {
                // keeps the identity value
            }
        }
        return v;
    }

    public float[] getPosition() {
        return position;
    }

    public float[] getRotation() {
        return rotation;
    }

    public float[] getScale() {
        return scale;
    }
}
