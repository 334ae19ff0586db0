// Stand-in for the AppNext ad network's SDK entry point, which can't be had here. It does nothing.
package com.appnext.base;

import android.content.Context;

public class Appnext {

    public static void init(Context context) { }
}
