/* Stand-in for achartengine's point styles: the one FragmentOne uses. */
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE
}
