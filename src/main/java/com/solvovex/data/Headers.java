package com.solvovex.data;

import java.util.LinkedHashMap;

/**
 * Extra request headers for an upload: header name to value.
 */
public class Headers extends LinkedHashMap<String, String> {
}
