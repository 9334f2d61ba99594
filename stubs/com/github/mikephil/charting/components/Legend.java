// Plain stand-in for the MPAndroidChart library: the legend (not drawn).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
