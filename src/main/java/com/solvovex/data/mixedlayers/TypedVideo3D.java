package com.solvovex.data.mixedlayers;

import com.solvovex.data.Layer;

import java.util.ArrayList;

/** The typed ("video" / "image") layers of one language, bottom layer first. */
public class TypedVideo3D extends ArrayList<Layer> {
}
