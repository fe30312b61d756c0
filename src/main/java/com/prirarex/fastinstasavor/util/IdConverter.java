/*
 * Casts a long to int, keeping its low 32 bits, then adds 100.
 */
package com.prirarex.fastinstasavor.util;

public class IdConverter {
    public static int toInt(long l) {
        return (int) l + 100;
    }
}
