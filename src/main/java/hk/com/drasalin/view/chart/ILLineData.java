/*
 * Line data whose data set list can be swapped after construction.
 */
package hk.com.drasalin.view.chart;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class ILLineData extends LineData {

    public ILLineData() {
        super();
    }

    public ILLineData(ILineDataSet... dataSets) {
        super(dataSets);
    }

    public ILLineData(List<ILineDataSet> dataSets) {
        super(dataSets);
    }

    /**
     * Stores the given list itself and recomputes nothing here, so later changes to that list show
     * through.
     */
    public void setDataSets(List<ILineDataSet> dataSets) {
        this.mDataSets = dataSets;
    }
}
