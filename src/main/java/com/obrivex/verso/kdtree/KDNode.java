package com.obrivex.verso.kdtree;

/**
 * A node of the k-d tree: a location and its two subtrees.
 */
public class KDNode<T> {
    /**
     * Package-private, so the tree code links nodes directly.
     */
    KDNode<T> left;
    KDNode<T> right;
    T location;

    public KDNode(KDNode<T> left, KDNode<T> right, T location) {
        this.left = left;
        this.right = right;
        this.location = location;
    }
}
