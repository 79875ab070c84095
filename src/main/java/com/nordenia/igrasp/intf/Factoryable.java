/*
 * Contract for factories that build an object from nothing, from a Context, or from another
 * object.
 */
package com.nordenia.igrasp.intf;

import android.content.Context;

public interface Factoryable {
    Object CreateObj();

    Object CreateObj(Context context);

    Object CreateObj(Object obj);

}
