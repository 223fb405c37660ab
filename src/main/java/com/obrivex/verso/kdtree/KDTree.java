/*
 * Builds a 3-dimensional k-d tree and finds the item nearest a target. Each level sorts on axis
 * depth mod 3, keeps the median at the node, and recurses on copies of the two halves. A search
 * descends on the target's side first, then visits the other side only if the splitting plane is
 * closer than the best match so far.
 */
package com.obrivex.verso.kdtree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class KDTree<T extends KDNodeComparator<T>> {

    private KDNode<T> root;

    /**
     * Sorts the caller's list in place. An empty list leaves root null, so findNearest needs at
     * least one item.
     */
    public KDTree(List<T> points) {
        root = createKDTree(points, 0);
    }

    public T findNearest(T point) {
        return findNearest(root, point, 0).location;
    }

    private KDNode<T> createKDTree(List<T> points, int axis) {
        KDNode<T> node = null;
        if (!points.isEmpty()) {
            int k = 3; /* 3d space */
            Collections.sort(points, points.get(0).getComparator(axis % k));
            // With 5 items, mid is 2: the left side gets 0–1 and the right side 3–4, and the
            // median goes in neither.
            int mid = points.size() / 2;
            KDNode<T> left = createKDTree(new ArrayList<T>(points.subList(0, mid)), axis + 1);
            KDNode<T> right = createKDTree(new ArrayList<T>(points.subList(mid + 1, points.size())), axis + 1);
            node = new KDNode<T>(left, right, points.get(mid));
        }
        return node;
    }

    private KDNode<T> findNearest(KDNode<T> node, T target, int depth) {
        int k = 3; /* 3d space */
        Comparator<T> comparator = target.getComparator(depth % k);
        int compare = comparator.compare(target, node.location);
        // On a tie (compare is 0), the right subtree is searched first.
        KDNode<T> left = compare < 0 ? node.left : node.right;
        KDNode<T> right = compare < 0 ? node.right : node.left;
        KDNode<T> temp = left == null ? node : findNearest(left, target, depth + 1);
        if (node.location.squaredDistance(target) < temp.location.squaredDistance(target)) {
            temp = node;
        }
        if (right != null) {
            // If the plane is nearer than the best match, the far side may hold a closer item.
            if (node.location.axisSquaredDistance(target, depth % k) < temp.location.squaredDistance(target)) {
                KDNode<T> newTemp = findNearest(right, target, depth + 1);
                if (newTemp.location.squaredDistance(target) < temp.location.squaredDistance(target)) {
                    temp = newTemp;
                }
            }
        }
        return temp;
    }

}
