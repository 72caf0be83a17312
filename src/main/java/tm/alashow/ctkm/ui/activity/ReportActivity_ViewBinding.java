/*
 * Binds ReportActivity's report container and its start and end buttons after the base binding has
 * run; each lookup is required, so a missing id or a wrong view type throws here in the
 * constructor rather than later.
 */
package tm.alashow.ctkm.ui.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.internal.Utils;

import tm.alashow.ctkm.saztoleg.R;

public class ReportActivity_ViewBinding extends BaseActivity_ViewBinding {
    private ReportActivity target;

    public ReportActivity_ViewBinding(ReportActivity target, View source) {
        super(target, source);
        this.target = target;
        target.reportsViewGroup = (ViewGroup) Utils.findRequiredViewAsType(source, R.id.reports, "field 'reportsViewGroup'", ViewGroup.class);
        target.startDateView = (Button) Utils.findRequiredViewAsType(source, R.id.start, "field 'startDateView'", Button.class);
        target.endDateView = (Button) Utils.findRequiredViewAsType(source, R.id.end, "field 'endDateView'", Button.class);
    }
}
