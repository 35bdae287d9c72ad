// Stand-in for MPAndroidChart's Description (not served by any registry here). The app only clears it
// (setDescription(null)), so it holds nothing and the chart stand-in draws no description.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
