/*
 * Binds a list of M_Entity items to rows of a list view, drawing each as a tree node with a title,
 * a dash indent for its level, and folder or paper icons chosen from HasChild and isOpened.
 * getView reuses recycled row views through a ViewHolder kept in each view's tag, then fills it
 * from the item at that position. getCount and getItem read the list passed to the constructor and
 * treat a null list as empty.
 */
package ir.lormevel.resaleh_a_adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ir.lormevel.resaleh.R;
import ir.lormevel.resaleh_a_entity.M_Entity;

import java.util.ArrayList;

public class My_Adapter extends BaseAdapter {

    ArrayList<M_Entity> objects;
    Context contx;
    LayoutInflater layoutInflator;
    View inflatedView = null;
    @SuppressLint("InflateParams")
    public My_Adapter(Context _context, int textViewResourceId, ArrayList<M_Entity> _objects) {
        this.objects = _objects;
        this.contx = _context;

        layoutInflator = LayoutInflater.from(contx);
        inflatedView = layoutInflator.inflate(R.layout.test, null);
    }

    /**
     * Caches the four child views found once per inflated row, so recycled rows skip the
     * findViewById lookups.
     */
    static class ViewHolder {
        TextView txtName;
        TextView tvDummy;
        ImageView btn;
        ImageView point;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        M_Entity entity = getItem(position);
        ViewHolder holder = null;

        try {
            if (convertView == null) {

                convertView = View.inflate(this.contx, R.layout.test, null);
                holder = new ViewHolder();
                holder.txtName = (TextView) convertView
                        .findViewById(R.id.row_cell_text_multilevel);

                holder.tvDummy = (TextView) convertView
                        .findViewById(R.id.row_cell_text_dummy_multilevel);


                holder.btn = (ImageView) convertView
                        .findViewById(R.id.row_cell_btn_multilevel);

                holder.point = (ImageView) convertView
                        .findViewById(R.id.row_cell_point_multilevel);

                convertView.setTag(holder);
            }

            // Read back from the tag on both paths, so new and recycled rows are filled the same
            // way.
            holder = (ViewHolder) convertView.getTag();

            // HasChild is turned into text and compared with "1", so a value of 1 shows the folder
            // icon, open or closed per isOpened.
            if (("" + entity.HasChild).equalsIgnoreCase("1")) {
                holder.btn.setVisibility(View.VISIBLE);

                if (!entity.isOpened) {
                    holder.btn.setImageResource(R.drawable.folder);
                    holder.point.setImageResource(R.drawable.point);
                } else {
                    holder.btn.setImageResource(R.drawable.openfolder);
                    holder.point.setImageResource(R.drawable.point_selected);
                }
                holder.btn.setEnabled(true);

            } else {
                holder.btn.setImageResource(R.drawable.paper);
                holder.point.setImageResource(R.drawable.point);
            }

            // The row index is stored on both views so code that gets these views can find their
            // item.
            holder.btn.setTag(position);
            holder.txtName.setTag(position);
            holder.txtName.setText(entity._Title);
            // For level 2 the loop runs six times, giving "------"; level 0 or below leaves it
            // empty.
            String sDummy = "";
            int level = entity.level;

            // indent the row by three dashes per tree level
            for (int i = 0; i < level * 3; i++) {
                sDummy = sDummy + "-";
            }

            holder.tvDummy.setText("" + sDummy);

        } catch (Exception ex) {
            // Any failure while filling the row is only logged, and the view is still returned,
            // possibly only partly filled.
            Log.d("Exception", "" + ex.getMessage());
        }
        return convertView;
    }





    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return objects == null ? 0 : objects.size();
    }

    @Override
    public M_Entity getItem(int position) {
        return objects == null ? null : objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports the same id, 0.
        return 0;
    }

}
