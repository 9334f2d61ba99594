// Plain stand-in for the MPAndroidChart library: the description (not drawn).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
