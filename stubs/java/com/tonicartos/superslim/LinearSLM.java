// Stand-in for SuperSLIM (no registry serves it): only the id of the linear section layout.
package com.tonicartos.superslim;

public class LinearSLM {
    public static final int ID = 1;

    private LinearSLM() {
    }
}
