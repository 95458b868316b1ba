package com.solvovex.data;

import java.util.ArrayList;

/** The layers of old-format content. */
public class Video3D extends ArrayList<Layer> {
}
