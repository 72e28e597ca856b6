/*
 * Gives screen helpers: grid column counts from the display width and dimension resources, and a
 * package-name check.
 */
package app.update;

import android.content.Context;

import com.quanotec.intro.independent.R;

public class ScreenUtils {
    public static int getGridColumnsWithSidebar(Context context) {
        int dispWidth = context.getResources().getDisplayMetrics().widthPixels;
        int columnWidth = context.getResources().getDimensionPixelSize(R.dimen.gv_column_width);
        int sidebarWidth = context.getResources().getDimensionPixelSize(R.dimen.listView_cat_width);

        // Integer division rounds down: a 1920 px screen with a 400 px sidebar and 300 px columns
        // gives 1520 / 300 = 5. A zero column width throws ArithmeticException, and a sidebar
        // wider than the screen yields zero or a negative count.
        return (dispWidth - sidebarWidth) / columnWidth;
    }

    public static int getGridColumns(Context context) {
        int dispWidth = context.getResources().getDisplayMetrics().widthPixels;
        int columnWidth = context.getResources().getDimensionPixelSize(R.dimen.gv_column_width);

        return dispWidth / columnWidth;
    }

    public static boolean isTvviPackage(Context context) {
        // Case-sensitive substring match anywhere in the package name.
        return context.getPackageName().contains("tvvi");
    }
}
