/*
 * Fills a grid of household members for a BaseAdapter-backed view, reusing each cell's ViewHolder
 * through the view tag. Each cell shows the member name and an icon chosen from the member type,
 * with type 10 drawing the add icon through chooseState. While the static showDelete flag is true,
 * delete buttons appear on every cell except the last. A delete tap hands the position to the
 * HomeMemberDeleteView callback. Only the last cell starts ValidateAddPeopleActivity when its
 * button is tapped.
 */
package com.caltenix.cum.liuchixiang.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.activity.ValidateInfoAct.ValidateAddPeopleActivity;
import com.caltenix.cum.liuchixiang.model.HomeMember;
import com.caltenix.cum.liuchixiang.view.HomeMemberDeleteView;

import java.util.List;

public class GridHousePeopleManageAdapter extends BaseAdapter {
    /**
     * This flag is static, so one value is shared by every instance of this adapter. getView reads
     * it on each bind, so cells show a change only after they are redrawn.
     */
    public static Boolean showDelete=false;
    private List<HomeMember.DataBean> list;
    private LayoutInflater inflater;
    private HomeMemberDeleteView mView;
    /**
     * The list is held by reference, and the inflater is built once from the given context for all
     * cells.
     */
    public GridHousePeopleManageAdapter(List<HomeMember.DataBean> list, Context context,HomeMemberDeleteView mView) {
        this.mView=mView;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    class ViewHolder {
        private ImageView alpha50;
        private ImageButton addPeople;
        private ImageButton mDelete;
        private TextView peopleInfo;

        public ViewHolder(View view) {
            alpha50 = view.findViewById(R.id.topImg);
            addPeople = view.findViewById(R.id.addPeople);
            mDelete = view.findViewById(R.id.delete);
            peopleInfo = view.findViewById(R.id.peopleInfo);
        }
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_grid_house_people_manage, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.peopleInfo.setText(list.get(position).getName());
        Context context= viewHolder.addPeople.getContext();
        // Types other than 10, 1, 2 and 3 skip chooseState, so a recycled cell keeps the icon and
        // overlay of the member it showed before.
        switch (list.get(position).getType()){
            case 10:
                // 10 is passed through as the marker value itself, while types 1 to 3 pass
                // drawable ids, which chooseState handles as any value not equal to 10.
                chooseState(viewHolder,context,10);
                break;
            case 1:
                chooseState(viewHolder,context,R.drawable.people_manage_home);
                break;
            case 2:
                chooseState(viewHolder,context,R.drawable.people_manage_qin);
                break;
            case 3:
                chooseState(viewHolder,context,R.drawable.people_manage_zu);
                break;
        }

        if(showDelete){
            if(list.size()!=0){
                // The last cell carries the add listener set below, so it never gets a delete
                // button.
                if(position!=list.size()-1){
                    viewHolder.mDelete.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.mDelete.setVisibility(View.GONE);
                }
            }
        }else{
            viewHolder.mDelete.setVisibility(View.GONE);
        }
        viewHolder.mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback receives the position captured at bind time; this adapter does not
                // remove the item itself. If the list still holds two entries when clicked, this
                // cell's delete button hides at once, without waiting for a redraw.
                mView.homeMemberDelete(position);
                if(list.size()==2){
                    viewHolder.mDelete.setVisibility(View.GONE);
                }
            }
        });



        // Only the last cell gets the add listener. An empty list gets none, and a recycled view
        // bound to a member loses the one it had.
        if (list.size()!=0&& position==list.size()-1) {
            viewHolder.addPeople.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent1 = new Intent(viewHolder.addPeople.getContext(), ValidateAddPeopleActivity.class);
                    viewHolder.addPeople.getContext().startActivity(intent1);
                }
            });
        } else {
            viewHolder.addPeople.setOnClickListener(null);
        }

        return convertView;
    }

    // type 10 marks the "add member" slot; any other value is a drawable resource id
    public void chooseState(ViewHolder viewHolder,Context context,int type){
        // type must be 10 or a valid drawable id. Member icons show the alpha50 overlay, and the
        // add slot hides it.
        if(type!=10) {
            viewHolder.alpha50.setVisibility(View.VISIBLE);
            viewHolder.addPeople.setImageDrawable(context.getResources().getDrawable(type));
        }else{
            viewHolder.alpha50.setVisibility(View.GONE);
            viewHolder.addPeople.setImageDrawable(context.getResources().getDrawable(R.drawable.home_people_add));
        }
    }


}
