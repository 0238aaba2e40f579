/*
 * Base for one dashboard page. It holds the page's root view, which the pager adapter displays,
 * along with its type, period, end date and unit type, and it has lifecycle and update hooks that
 * do nothing here. The constructor takes the shared DataCenter and profile SettingManager from
 * MyParameters. EnterView copies the unit type from the profile settings when a setting manager
 * exists. sendRefreshDashboardRequest broadcasts a refresh action whose extra carries the import
 * flag.
 */
package com.quanotra.mih.Controllers.Dashboard;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.quanotra.mih.Models.Data.DashboardType;
import com.quanotra.mih.Models.Data.StatisticsResults;
import com.quanotra.mih.Models.Data.StatisticsType;
import com.quanotra.mih.Models.Data.TimePeriodType;
import com.quanotra.mih.Models.DataCenter;
import com.quanotra.mih.Models.SettingManager;
import com.quanotra.mih.Utilities.MyParameters;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DashboardView {
    protected Context context;
    protected Context listener;
    protected View container;
    protected DashboardType boardtype;
    protected int unitType;
    protected StatisticsType statisticsType;
    protected TimePeriodType periodtype;
    protected Date enddate;
    /**
     * Holds three spellings of null plus the empty string, filled once in the constructor.
     */
    protected List<String> nullString;

    protected SettingManager settingManager;
    protected DataCenter dataCenter;

    public DashboardView(Context context, final View container) {
        this.context = context;
        this.container = container;
        nullString = new ArrayList<String>();
        nullString.add("NULL");
        nullString.add("null");
        nullString.add("Null");
        nullString.add("");

        dataCenter = MyParameters.getInstance().getDataCenter();
        settingManager = MyParameters.getInstance().getProfileSettingMgr();
    }

    public View getView()
    {
        return this.container;
    }
    public DashboardType getDashboardType() {
        return this.boardtype;
    }

    public void setDashboardType(DashboardType dashboardType) {
        this.boardtype = dashboardType;
    }

    public StatisticsType getStatisticsType() {
        return this.statisticsType;
    }

    public TimePeriodType getTimePeriodType() {return periodtype;       }
    public void setTimePeriodType(TimePeriodType timeperiod) {this.periodtype = timeperiod; }

    public Date getEndDate() {return enddate;       }
    public void setEndDate(Date end_date) {this.enddate = end_date; }

    /**
     * The base version ignores the data and returns false.
     */
    public boolean updateData(StatisticsResults data){return false;};

    public void setUnitType(int type)
    {
        this.unitType = type;
    }
    /**
     * The argument is ignored here, and this class never sets the listener field.
     */
    public void setListenerContext(Context listener)
    {
    }

    public void EnterView()
    {
        if( settingManager != null)
        {
            // The unit type is read again on every entry, so a changed profile setting applies the
            // next time the page is entered.
            setUnitType(settingManager.getSettingData().unitType);
        }
    }
    public void LeaveView(){}
    public void ResetView(){}
    public void ShowSampleView(){};
    public void RefreshView(){}

    public void sendRefreshDashboardRequest(boolean b_from_import) {
        // The intent names no component, so any receiver registered for the action gets it.
        Intent refreshintent = new Intent();
        refreshintent.setAction( DashboardActivity.ACTION_REFRESH_DASHBOARD_VIEW);
        refreshintent.putExtra(DashboardActivity.EXTRA_NEED_REFRESH, b_from_import );
        context.sendBroadcast(refreshintent);
    }
}
