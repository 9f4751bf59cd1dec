/*
 * Shows search results as dark cards in a RecyclerView: each row inflates card_layout, shows an
 * item's title, comment and subject, and alternates two dark backgrounds by position. Tapping a
 * card opens ContentPager with that item's ID, search text and search type. A separate set of
 * selected positions can be toggled, cleared and read back.
 */
package ir.lormevel.resaleh.search;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.lormevel.resaleh.ContentPager;
import ir.lormevel.resaleh.R;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapterDark extends RecyclerView.Adapter<ContactAdapterDark.MContactViewHolder> {

    private Context _context;
    private List<StructSearch> structNote;
    private SparseBooleanArray selectedItems = new SparseBooleanArray();
    /**
     * Highest position already animated; starting at -1 lets position 0 animate first.
     */
    private int lastPosition = -1;

    /**
     * Keeps a reference to the given list, so the adapter shows whatever that list holds when it
     * binds.
     */
    public ContactAdapterDark(List<StructSearch> structNote, Context context) {
        this.structNote = structNote;
        _context = context;
    }

    public static class MContactViewHolder extends RecyclerView.ViewHolder {
        protected TextView vName;
        protected TextView vComment;
        protected TextView vSubject;
        protected CardView card_view;
        RelativeLayout container;

        public MContactViewHolder(View v) {
            super(v);
            vName = (TextView) v.findViewById(R.id.title);
            vComment = (TextView) v.findViewById(R.id.txtName);
            vSubject = (TextView) v.findViewById(R.id.txtSubject);
            card_view = (CardView) v.findViewById(R.id.card_view);
            container = (RelativeLayout) v.findViewById(R.id.item_layout_container);
        }
    }

    @Override
    public int getItemCount() {
        return structNote.size();
    }

    @Override
    public void onBindViewHolder(MContactViewHolder contactViewHolder, int i) {
        final StructSearch item = structNote.get(i);
        contactViewHolder.vName.setText(item.Title);
        contactViewHolder.vComment.setText(item.Comment);
        contactViewHolder.vSubject.setText(item.Subject);

        // Even positions 0, 2, 4 get R.color.dark and odd ones get R.color.black; both branches
        // set the same text color, so only the background alternates.
        if (i % 2 == 0) {
            contactViewHolder.container.setBackgroundColor(_context.getResources().getColor(R.color.dark));
            contactViewHolder.vName.setTextColor(0xffD9D9D9);
            contactViewHolder.vSubject.setTextColor(0xffD9D9D9);
            contactViewHolder.vComment.setTextColor(0xffD9D9D9);
        } else if (i % 2 != 0) {
            contactViewHolder.container.setBackgroundColor(_context.getResources().getColor(R.color.black));
            contactViewHolder.vName.setTextColor(0xffD9D9D9);
            contactViewHolder.vSubject.setTextColor(0xffD9D9D9);
            contactViewHolder.vComment.setTextColor(0xffD9D9D9);
        }

        // A new listener on each bind captures this item, so a recycled card opens the entry it
        // currently shows.
        contactViewHolder.card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_context, ContentPager.class);
                // ID is sent as a String while searchType stays an int.
                intent.putExtra("id", String.valueOf(item.ID));
                intent.putExtra("search", item.searchText);
                intent.putExtra("searchType", item.searchType);

                v.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public MContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_layout, viewGroup, false);
        return new MContactViewHolder(itemView);
    }

    /**
     * Animates only positions past lastPosition: after 0 to 5 have played, scrolling back to 3
     * plays nothing, while 6 plays and raises lastPosition to 6.
     */
    private void setAnimation(View viewToAnimate, int position) {
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(_context, R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * Flips the position in or out of the selection and redraws just that row.
     */
    public void toggleSelection(int pos) {
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
        } else {
            selectedItems.put(pos, true);
        }
        notifyItemChanged(pos);
    }

    public void clearSelections() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * Positions come out in the SparseBooleanArray's key order, which is ascending.
     */
    public List<Integer> getSelectedItems() {
        List<Integer> items = new ArrayList<Integer>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }
}
