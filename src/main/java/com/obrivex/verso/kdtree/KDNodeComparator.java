/*
 * Contract for a k-d tree item: full and per-axis squared distances, plus one comparator per axis.
 */
package com.obrivex.verso.kdtree;

import java.util.Comparator;

public abstract class KDNodeComparator<T> {
    protected abstract double squaredDistance(T other);
    protected abstract Comparator getComparator(int axis);
    protected abstract double axisSquaredDistance(T item, int axis);
}
