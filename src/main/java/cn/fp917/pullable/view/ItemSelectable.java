/*
 * Lets a list item report whether it can be selected and whether it is expanded.
 */
package cn.fp917.pullable.view;

public interface ItemSelectable {
    boolean isSelectable();
    boolean isExpanded();
}
