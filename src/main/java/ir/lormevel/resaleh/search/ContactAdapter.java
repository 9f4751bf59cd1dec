package ir.lormevel.resaleh.search;

import android.content.Context;

import java.util.List;

/**
 * Light-theme adapter for search results: binds and opens entries as ContactAdapterDark does, in
 * light colours.
 */
public class ContactAdapter extends ContactAdapterDark {

    public ContactAdapter(List<StructSearch> structNote, Context context) {
        super(structNote, context);
    }

    @Override
    public void onBindViewHolder(MContactViewHolder contactViewHolder, int i) {
        super.onBindViewHolder(contactViewHolder, i);
        // Even positions get white and odd ones a light grey, with dark text on both.
        contactViewHolder.container.setBackgroundColor(i % 2 == 0 ? 0xffffffff : 0xffeeeeee);
        contactViewHolder.vName.setTextColor(0xff212121);
        contactViewHolder.vSubject.setTextColor(0xff212121);
        contactViewHolder.vComment.setTextColor(0xff212121);
    }
}
