// Stand-in for android.support.v7.widget.GridLayout (gridlayout-v7 is not served): the framework
// android.widget.GridLayout under the support name. Its nested Spec and LayoutParams and the static
// spec(...) methods are reached through this name by inheritance.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class GridLayout extends android.widget.GridLayout {

    /**
     * Only the XML constructor is here; the support class also has (Context) and a style
     * constructor.
     */
    public GridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
