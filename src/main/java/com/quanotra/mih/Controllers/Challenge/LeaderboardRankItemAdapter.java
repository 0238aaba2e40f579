/*
 * Binds the activity's rank rows to list item views, formatting each value by board type and
 * labelling it with a unit string chosen from the board type and the unit setting. The activity
 * pushes rows through setRankList and unit changes through setUnitType. When a user-centred list
 * is shown, the row whose rank equals the user's rank gets a lighter background. Photos come from
 * cached files named by customer id, with a default image when no file exists.
 */
package com.quanotra.mih.Controllers.Challenge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.Models.Data.LeaderboardType;
import com.quanotra.mih.R;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class LeaderboardRankItemAdapter extends BaseAdapter
{
    class RankItemViewHolder
    {
        TextView tvRankNum;
        ImageView ivPhoto;
        TextView tvUserName;
        TextView tvRecordValue;
        TextView tvRecordUnit;
    }

    /**
     * Holds the row being bound; it is shared across getView calls and reassigned in each one, so
     * it is valid only within a single call.
     */
    RankItemViewHolder viewHolder;
    LeaderboardType boardtype;

    /**
     * The adapter's own copy of the rows; setRankList refills it, so the caller's list can change
     * afterwards without affecting it.
     */
    List<LeaderboardRankListItem> rankList = new ArrayList<>();
    Context context;

    int unitType;
    String UnitString;

    boolean isShowingUserRank = false;
    int userRank = 0;


    public LeaderboardRankItemAdapter(Context context, LeaderboardType _boardtype, int _unittype)
    {
        super();
        this.context = context;
        this.boardtype = _boardtype;
        setUnitType(_unittype);
    }

    /**
     * A null or empty list is ignored, keeping the previous rows and highlight. The highlight is
     * turned on only for a user-centred list whose rank is above 0.
     */
    public void setRankList(List<LeaderboardRankListItem> newlist, boolean _isUserRankList, int _userRank){
        if (null != newlist && newlist.size() > 0){
            rankList.clear();
            rankList.addAll(newlist);

            if (_isUserRankList && _userRank > 0) {
                isShowingUserRank = true;
                userRank = _userRank;
            }
            else{
                isShowingUserRank = false;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Recomputes the unit label: distance uses kilometres only for unitType 0 and miles for any
     * other value.
     */
    public void setUnitType(int _unittype){
        this.unitType = _unittype;
        if (boardtype == LeaderboardType.STEPS){
            UnitString = context.getString(R.string.COMMON_UNIT_STEPS);
        }
        else if (boardtype == LeaderboardType.CALORIES){
            UnitString = context.getString(R.string.DASHBOARD_UNIT_CAL);
        }
        else if (boardtype == LeaderboardType.DISTANCE){
            if (unitType == 0) {
                UnitString = context.getString(R.string.COMMON_UNIT_KM);
            }
            else{
                UnitString = context.getString(R.string.DASHBOARD_UNIT_MI);
            }
        }
    }

    @Override
    public int getCount() {
        return rankList.size();
    }

    @Override
    public Object getItem(int position) {
        return rankList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;

        // Inflates and caches child views only for a new row; a recycled view reuses the holder
        // stored in its tag.
        if (view == null){
            viewHolder = new RankItemViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.listitem_leaderboard_rank_record, parent, false);

            viewHolder.tvRankNum = (TextView) view.findViewById(R.id.rank_record_rank);
            viewHolder.ivPhoto = (ImageView) view.findViewById(R.id.rank_record_user_photo);
            viewHolder.tvUserName = (TextView) view.findViewById(R.id.rank_record_user_name);
            viewHolder.tvRecordValue = (TextView) view.findViewById(R.id.rank_record_value);
            viewHolder.tvRecordUnit = (TextView) view.findViewById(R.id.rank_record_unit);

            view.setTag(viewHolder);
        }
        else{
            viewHolder = (RankItemViewHolder) view.getTag();
        }

        LeaderboardRankListItem item = rankList.get(position);
        viewHolder.tvRankNum.setText(String.valueOf(item.rank));
        viewHolder.tvUserName.setText(item.userName);
        {
            // Distance shows two decimals when positive, so 3.456 becomes "3.46", and no decimals
            // otherwise, so zero shows "0". Steps are cut to an int and grouped by locale, so
            // 12345 becomes "12,345" in English. Other types are rounded to whole numbers.
            if (boardtype == LeaderboardType.DISTANCE) {
                if (item.value > 0){
                    viewHolder.tvRecordValue.setText(String.format("%.2f", item.value));
                }
                else{
                    viewHolder.tvRecordValue.setText(String.format("%.0f", item.value));
                }
            }
            else if (boardtype == LeaderboardType.STEPS){
                viewHolder.tvRecordValue.setText(NumberFormat.getIntegerInstance().format((int)item.value));
            }
            else {
                viewHolder.tvRecordValue.setText(String.format("%.0f", item.value));
            }
            viewHolder.tvRecordUnit.setText(UnitString);

            // Builds the path as the data root plus /TMP/<customerId>.png and decodes the file on
            // every bind.
            String photoFileName = CommonDefine.getDataFileRootPath() + "/TMP/";
            photoFileName += String.valueOf(item.customerId) + ".png";
            File photo = new File(photoFileName);
            if (photo.exists()){
                Bitmap userphoto = BitmapFactory.decodeFile(photoFileName);
                viewHolder.ivPhoto.setImageBitmap(userphoto);
            }
            else {
                viewHolder.ivPhoto.setImageResource(R.drawable.ic_item_default_photo);
            }

            // Both branches set a colour, so a recycled row never keeps an old highlight.
            if (isShowingUserRank && item.rank == userRank){
                view.setBackgroundColor(context.getResources().getColor(R.color.colorMihLightBlack));
            }
            else{
                view.setBackgroundColor(context.getResources().getColor(R.color.colorMihBlack));
            }
        }

        return view;
    }
}
