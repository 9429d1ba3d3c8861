/*
 * Builds a hash code that starts at 17 and folds in each value as hash * 37 + value, with int
 * overflow wrapping around.
 */
package net.zenviza.util;

import java.util.Arrays;

/**
 * 辅助生成Hash值的工具
 */
public final class HashBuilder {

    private int hash;

    private HashBuilder(int initOddNumber) {
	this.hash = initOddNumber;
    }

    private HashBuilder() {
	this(17);
    }

    public static HashBuilder create() {
	return new HashBuilder();
    }

    public HashBuilder appendObjects(Object... objects) {
	return appendHash(Arrays.deepHashCode(objects));
    }

    public HashBuilder appendHash(final int valueHash) {
	// Appending 5 to a new builder gives 17 * 37 + 5 = 634.
	hash = hash * 37 + valueHash;
	return this;
    }

    public int build() {
	return hash;
    }
}
