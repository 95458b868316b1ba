// Stand-in for the performance SDK's trace annotation (not the real library): it marks a method
// only.
package com.google.firebase.perf.metrics;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
public @interface AddTrace {
    boolean enabled();

    String name();
}
