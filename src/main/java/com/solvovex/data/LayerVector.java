package com.solvovex.data;

import com.solvovex.utils.arutils.Texture;

import java.util.Vector;

/** The image layers of the current content, each Texture knowing its layer index. */
public class LayerVector extends Vector<Texture> {
}
