/*
 * Narrows the combined chart's touch highlighting. A touch pixel is converted to an x value, the
 * base class collects highlights at that x, and the list is then filtered by distance from that
 * value. The threshold and the multi-line flag are plain fields, set through ILCombinedChart and
 * read during filtering.
 */
package hk.com.drasalin.view.chart;

import com.github.mikephil.charting.highlight.CombinedHighlighter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.dataprovider.CombinedDataProvider;
import com.github.mikephil.charting.utils.MPPointD;

import java.util.ArrayList;
import java.util.List;

public class ILCombinedChartHighlighter extends CombinedHighlighter {

    /**
     * Large enough that, by default, no highlight is dropped for distance.
     */
    private static final float DEFAULT_DIST_THRESHOLD = 10000000;

    private float mDistanceThreshold = DEFAULT_DIST_THRESHOLD;

    private boolean enableMarkerOnMultipleLine = false;

    public ILCombinedChartHighlighter(CombinedDataProvider chart, BarDataProvider barChart) {
        super(chart, barChart);
    }

    /**
     * Keeps highlights within mDistanceThreshold of x, measured in x-axis units. Those with
     * dataIndex 0 are all kept when enableMarkerOnMultipleLine is set. Otherwise only the nearest
     * one survives: for x = 5, points at 4.6 then 5.2 give deltas 0.4 and 0.2, so 5.2 replaces
     * 4.6. On a tie the earlier point stays. Any other dataIndex is kept unchanged.
     */
    private List<Highlight> filteredPointsTooFar(List<Highlight> list, float x) {
        List<Highlight> filteredList = new ArrayList<Highlight>();
        Highlight firstLineIndicatorPoint = null;

        for (Highlight h : list) {
            if (Math.abs(h.getX() - x) <= mDistanceThreshold) {
                switch (h.getDataIndex()) {
                    case 0:
                        if (enableMarkerOnMultipleLine) {
                            filteredList.add(h);
                        } else {
                            // keep only the point of the first data closest to x
                            if (firstLineIndicatorPoint != null) {
                                float existingPointDelta = Math.abs(firstLineIndicatorPoint.getX() - x);
                                float newPointDelta = Math.abs(h.getX() - x);
                                if (newPointDelta < existingPointDelta) {
                                    filteredList.remove(firstLineIndicatorPoint);
                                    filteredList.add(h);
                                    firstLineIndicatorPoint = h;
                                }
                            } else {
                                filteredList.add(h);
                                firstLineIndicatorPoint = h;
                            }
                        }
                        break;
                    default:
                        filteredList.add(h);
                        break;
                }
            }
        }
        return filteredList;
    }

    public List<Highlight> getHighlights(float x, float y) {
        // The conversion returns a pooled point, which goes back to the pool once x is read. The
        // filter then measures against this value, not against the touch pixel.
        MPPointD pos = getValsForTouch(x, y);
        float xVal = (float) pos.x;
        MPPointD.recycleInstance(pos);
        return filteredPointsTooFar(getHighlightsAtXValue(xVal, x, y), xVal);
    }

    public void setDistanceThreshold(float distanceThreshold) {
        this.mDistanceThreshold = distanceThreshold;
    }

    public void setEnableMarkerOnMultipleLine(boolean enableMarkerOnMultipleLine) {
        this.enableMarkerOnMultipleLine = enableMarkerOnMultipleLine;
    }
}
