// Stand-in for Couchbase Lite 1.x (no registry serves it): the type of Manager.DEFAULT_OPTIONS; it holds no option.
package com.couchbase.lite;

public class ManagerOptions {

    public ManagerOptions() {
    }
}
