// Stand-in for Gelatin UI's DirtyFlag: what about an element must be worked out again.
package io.github.currenj.gelatinui.gui;

public enum DirtyFlag {
    LAYOUT
}
