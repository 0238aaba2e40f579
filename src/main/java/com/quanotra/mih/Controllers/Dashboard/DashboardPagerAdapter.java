/*
 * Feeds a pager with one page per dashboard type. The order list fixes the page count and what
 * each position shows, and the map supplies the DashboardView whose root view is added for that
 * position. Each page's key object is that view itself, so isViewFromObject compares by identity
 * and destroyItem removes it directly. Both setters copy into lists the adapter owns and ignore
 * null or empty input, which leaves the previous contents in place.
 */
package com.quanotra.mih.Controllers.Dashboard;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.quanotra.mih.Models.Data.DashboardType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pages come from dashboardTypeOrderList; each type in it must have a DashboardView in
 * dashboardTypeViewMap, or instantiateItem throws on the null lookup.
 */
public class DashboardPagerAdapter extends PagerAdapter {

    /**
     * Page order: position N shows the view mapped to element N of this list.
     */
    List<DashboardType>         dashboardTypeOrderList;
    Map<DashboardType, DashboardView> dashboardTypeViewMap;

    public DashboardPagerAdapter()
    {
        dashboardTypeOrderList = new ArrayList<>();
        dashboardTypeViewMap = new HashMap<>();
    }
    public DashboardPagerAdapter(List<DashboardType> type_order_list, Map<DashboardType, DashboardView> type_view_map)
    {
        this();
        setTypeOrderList( type_order_list );
        setTypeViewMap( type_view_map );
    }
    /**
     * Null or empty input leaves the current order untouched, so an empty page list cannot be set
     * through this method. The pager still needs notifyDataSetChanged to see a change.
     */
    public void setTypeOrderList(List<DashboardType> type_order_list)
    {
        if( type_order_list != null && type_order_list.size() > 0 )
        {
            dashboardTypeOrderList.clear();
            dashboardTypeOrderList.addAll(type_order_list);
        }
    }
    public void setTypeViewMap(Map<DashboardType, DashboardView> type_view_map)
    {
        if( type_view_map != null && type_view_map.size() > 0 )
        {
            dashboardTypeViewMap.clear();
            dashboardTypeViewMap.putAll(type_view_map);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // The view comes from the DashboardView each time. When a page is rebuilt after
        // destroyItem, the same view object is added again.
        View v = (dashboardTypeViewMap.get(dashboardTypeOrderList.get(position))).getView();
        // Tagging the view with its type lets code holding only the view tell which dashboard it
        // shows.
        v.setTag(dashboardTypeOrderList.get(position));
        container.addView(v);
        return v;
    }

    @Override
    public int getItemPosition(Object object)
    {
        // The PagerAdapter default keeps every existing page at its position, so changing the
        // order through the setters does not move pages that already exist.
        return super.getItemPosition(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // The page key is the view itself, so it is removed directly rather than looked up by
        // position.
        container.removeView((View) object);
    }

    @Override
    public void startUpdate(ViewGroup container)
    {
        super.startUpdate(container);
    }

    @Override
    public void finishUpdate(ViewGroup container)
    {
        super.finishUpdate(container);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dashboardTypeOrderList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view as its key.
        return view == object;
    }


}
