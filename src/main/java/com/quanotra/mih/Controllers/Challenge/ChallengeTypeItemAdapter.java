/*
 * Feeds the challenge list from an in-memory list of ChallengeTypeListItem, filled by either
 * addItem overload or replaced by setItemList. getView inflates the shared icon, text and arrow
 * row once per recycled view, keeps its child views in a ViewHolder stored as the row's tag, and
 * then binds the item's icon, name string and a fixed right arrow.
 */
package com.quanotra.mih.Controllers.Challenge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotra.mih.Models.Data.LeaderboardType;
import com.quanotra.mih.R;

import java.util.ArrayList;
import java.util.List;

public class ChallengeTypeItemAdapter extends BaseAdapter {
    Context context;
    List<ChallengeTypeListItem> itemList ;

    public ChallengeTypeItemAdapter(Context context){
        this.context =context;
        itemList = new ArrayList<ChallengeTypeListItem>();
    }
    public void addItem(ChallengeTypeListItem typeitem){
        itemList.add(typeitem);
    }
    public void addItem(LeaderboardType typeid ,int iconResId ,int NameStringId){
        ChallengeTypeListItem item = new ChallengeTypeListItem();
        item.typeId = typeid;
        item.iconResId = iconResId;
        item.NameStringId = NameStringId;
        itemList.add(item);
    }
    public void setItemList(List<ChallengeTypeListItem> itemlist){
        if(itemlist!=null) {
            // A null list is ignored and the current items are kept; otherwise the caller's list
            // object itself is used, so its later changes show in the adapter.
            itemList =itemlist;
        }
    }
    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int i) {
        return itemList.get(i);
    }
    @Override
    public long getItemId(int i) {
        long Id=0;
        if(getCount()>0)
        {
            ChallengeTypeListItem item=itemList.get(i);
            // The id is the item's name string resource, so an empty list yields 0 and two items
            // sharing a name share an id.
            Id= item.NameStringId;
        }
        return Id;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        holder = new ViewHolder();
        View itemview = view;
        if(view == null){
            LayoutInflater inflater = (LayoutInflater)context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // shared icon + text + arrow row layout
            itemview = inflater.inflate(R.layout.activity_others_item_func, viewGroup, false);
            holder.icon = (ImageView) itemview.findViewById(R.id.func_icon);
            holder.typeName = (TextView) itemview.findViewById(R.id.func_desc);
            holder.rightArrow =(ImageView) itemview.findViewById(R.id.transition_icon);
            itemview.setTag(holder);
        }else {
            // A recycled row already carries its holder as its tag, so the lookups by id are not
            // repeated.
            holder = (ViewHolder)view.getTag();
        }

        ChallengeTypeListItem typeitem= itemList.get(i);
        holder.icon.setImageResource(typeitem.iconResId);
        holder.typeName.setText(typeitem.NameStringId);
        holder.rightArrow.setImageResource(R.drawable.btn_right_arrow);
        return itemview;
    }
    ViewHolder holder;
    public class ViewHolder{
        ImageView icon;
        TextView typeName;
        ImageView rightArrow;

    }
}
