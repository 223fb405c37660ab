/*
 * Fills each list row with a MapOptionObject's name, description and drawable image. Recycled row
 * views carry a ViewHolder in their tag, so the child views are looked up only once for each
 * inflated row.
 */
package com.ixvetix.ghanapost.Adapter;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvetix.ghanapost.R;
import com.ixvetix.ghanapost.objects.MapOptionObject;

import java.util.List;

public class MapOptionAdapter extends ArrayAdapter<MapOptionObject> {

    /**
     * The list passed to the constructor. getView reads rows from it directly by position rather
     * than through getItem.
     */
    List<MapOptionObject> newList;
    Context myContext;
    LayoutInflater inflater;

    public MapOptionAdapter(Context context, int resource, List<MapOptionObject> objects) {
        super(context, resource, objects);
        this.myContext = context;
        this.newList = objects;
        inflater = LayoutInflater.from(myContext);
    }

    private class ViewHolder {
        TextView tvSname;
        TextView tvDescriptionName;
        ImageView ivImage;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A null convertView means there is no recycled row to reuse, so a new row is inflated and
        // its three child views are cached in a holder stored as the tag. Otherwise the tag
        // returns that same holder.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.navigator_listview_item, null);
            holder.tvSname = convertView.findViewById(R.id.tvtext_item);
            holder.ivImage = convertView.findViewById(R.id.image_item);
            holder.tvDescriptionName = convertView.findViewById(R.id.tvtext_item_description);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }



        holder.tvSname.setText(newList.get(position).getName());
        holder.tvDescriptionName.setText(newList.get(position).getDescription());
        // getImage() must return a drawable resource id. It is resolved through ResourcesCompat
        // with no theme applied.
        holder.ivImage.setImageDrawable(ResourcesCompat.getDrawable(myContext.getResources(), newList.get(position).getImage(), null));

        return convertView;
    }


}
