// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.components.Legend): the chart legend (not drawn).
package com.github.mikephil.charting.components;

/**
 * Empty, while MPAndroidChart's Legend holds positions and entries.
 */
public class Legend extends ComponentBase {
}
