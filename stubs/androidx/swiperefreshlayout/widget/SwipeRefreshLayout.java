// Stand-in for androidx's SwipeRefreshLayout (androidx is not served here): a pull down on its
// child from the top, while enabled, past the slingshot distance calls the refresh listener; a
// progress indicator shows while refreshing.
package androidx.swiperefreshlayout.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SwipeRefreshLayout extends FrameLayout {
    public interface OnRefreshListener {
        void onRefresh();
    }

    private final ProgressBar indicator;
    private OnRefreshListener listener;
    private int slingshotDistance;
    private float pullStartY = Float.NaN;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicator = new ProgressBar(context);
        indicator.setVisibility(GONE);
        indicator.setTranslationZ(8 * getResources().getDisplayMetrics().density);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.TOP));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        indicator.setVisibility(refreshing ? VISIBLE : GONE);
    }

    /** Colours the indicator with the first colour resource. */
    public void setColorScheme(int... colorResIds) {
        // Only the first colour is used; the library's indicator cycles through all the given
        // colours.
        indicator.setIndeterminateTintList(ColorStateList.valueOf(getContext().getColor(colorResIds[0])));
    }

    public void setSlingshotDistance(int distance) {
        slingshotDistance = distance;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View content = getChildAt(getChildCount() - 1);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pullStartY = content.canScrollVertically(-1) ? Float.NaN : event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Refreshes as soon as a move passes the distance, while the library starts the
                // refresh only when the pull is released.
                if (isEnabled() && event.getY() - pullStartY > slingshotDistance) {
                    pullStartY = Float.NaN;
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                }
                break;
            default:
                pullStartY = Float.NaN;
        }
        return super.dispatchTouchEvent(event);
    }
}
