// Stand-in for liboqs' Java binding (org.openquantumsafe): the two values encap_secret returns.
package org.openquantumsafe;

public final class Pair<L, R> {
    private final L left;
    private final R right;

    public Pair(L left, R right) {
        this.left = left;
        this.right = right;
    }

    public L getLeft() {
        return left;
    }

    public R getRight() {
        return right;
    }
}
