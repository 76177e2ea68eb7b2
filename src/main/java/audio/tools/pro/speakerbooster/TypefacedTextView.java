/*
 * Reads the custom typeface attribute from the layout and, when one is set, loads that assets path
 * as the view's font; without it the TextView keeps its default font.
 */
package audio.tools.pro.speakerbooster;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose font is the assets file named by its "typeface" attribute.
 */
public class TypefacedTextView extends TextView {

    public TypefacedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.TypefacedTextView);
        String typeface = values.getString(R.styleable.TypefacedTextView_typeface);
        // The attributes are recycled once the single string is read, and the font is loaded
        // afterwards.
        values.recycle();
        if (typeface != null)
            setTypeface(Typeface.createFromAsset(context.getAssets(), typeface));
    }
}
