// Stand-in for the download library's network type (not the real library).
package com.tonyodev.fetch2;

public enum NetworkType {
    ALL
}
