package ir.lormevel.resaleh;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The reader's title: a text view that shrinks its text to fit, as the library's one does.
 */
public class AutofitTextView extends me.grantland.widget.AutofitTextView {

    public AutofitTextView(Context context) {
        super(context);
    }

    public AutofitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutofitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
