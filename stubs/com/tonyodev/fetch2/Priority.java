// Stand-in for the download library's priority (not the real library).
package com.tonyodev.fetch2;

public enum Priority {
    HIGH
}
