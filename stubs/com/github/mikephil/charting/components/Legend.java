// Stand-in for MPAndroidChart's Legend (not served by any registry here). The app only turns it off, so
// the chart stand-in keeps the switch and draws no legend.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
